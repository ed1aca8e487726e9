/*
 * Groups permission name strings as constants in a nested class; each value begins with the app's
 * package name.
 */
package de.talraro.talraro;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "de.talraro.talraro.permission.C2D_MESSAGE";
        public final static String RECEIVE_ADM_MESSAGE = "de.talraro.talraro.permission.RECEIVE_ADM_MESSAGE";
        public final static String UA_DATA = "de.talraro.talraro.permission.UA_DATA";
    }
}
