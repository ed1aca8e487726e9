/*
 * Stand-in for the Google Play services class ConnectionResult, written for this project from its
 * callers. The stand-in services never fail, so only SUCCESS is used.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
