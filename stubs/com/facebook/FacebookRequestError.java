/*
 * Stand-in for the Facebook SDK class FacebookRequestError, written for this project from its
 * callers: the error of a failed Graph request.
 */
package com.facebook;

public final class FacebookRequestError {

    private final String mErrorMessage;

    FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError{" + mErrorMessage + "}";
    }
}
