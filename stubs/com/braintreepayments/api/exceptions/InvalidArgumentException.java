/*
 * Stand-in for the Braintree SDK class InvalidArgumentException, written for this project from its
 * callers. The stand-in never throws it.
 */
package com.braintreepayments.api.exceptions;

public class InvalidArgumentException extends Exception {

    public InvalidArgumentException(String message) {
        super(message);
    }
}
