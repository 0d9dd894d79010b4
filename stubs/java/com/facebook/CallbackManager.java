package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's callback manager (see FacebookSdk). A dialog registers its
 * callback under its request code; the result the game forwards from onActivityResult goes to it:
 * RESULT_OK to onSuccess, RESULT_CANCELED to onCancel, any other code to onError.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /**
     * Dialogs register here; the newest callback for a request code replaces the older one.
     */
    class Impl implements CallbackManager {
        private final Map<Integer, FacebookCallback<Intent>> callbacks = new HashMap<>();

        public void registerCallback(int requestCode, FacebookCallback<Intent> callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            FacebookCallback<Intent> callback = callbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(data);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Facebook dialog failed with result code " + resultCode));
            }
            return true;
        }
    }
}
