/*
 * Stand-in for the Facebook SDK class FacebookException, written for this project from its callers.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
