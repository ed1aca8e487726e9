/*
 * Part of the stand-in for the Facebook SDK (login and Graph "me"), written for this project; not
 * an SDK class. The one account the stand-in LoginButton logs in and the Graph "me" request
 * describes. Tests may use these values.
 */
package com.facebook;

public final class StandInAccount {

    public static final String ID = "1000000001";
    public static final String NAME = "Erika Mustermann";
    public static final String EMAIL = "erika.facebook@example.com";
    public static final String TOKEN = "fb-token-1000000001";
    public static final String PICTURE_URL = "http://localhost:8089/static/avatar.png";

    private StandInAccount() {
    }
}
