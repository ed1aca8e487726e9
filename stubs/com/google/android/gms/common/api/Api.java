/*
 * Stand-in for the Google Play services class Api, written for this project from its callers: the
 * name of an API a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
