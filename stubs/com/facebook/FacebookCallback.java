/*
 * Stand-in for the Facebook SDK interface FacebookCallback, written for this project from its
 * callers.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
