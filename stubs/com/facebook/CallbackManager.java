/*
 * Stand-in for the Facebook SDK interface CallbackManager, written for this project from its
 * callers. The stand-in LoginButton delivers its result without a login screen, so no activity
 * result belongs to the manager and onActivityResult always returns false.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
