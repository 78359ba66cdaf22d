package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManager: the Facebook screens (login, share, request)
 * answer through the host activity's onActivityResult, which hands the result here; it goes to
 * the callback registered for that request code.
 */
public class CallbackManager {
    public interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

    public void registerRequest(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onResult(resultCode, data);
        return true;
    }

    /** Routes a screen's answer: RESULT_OK with data succeeds, RESULT_CANCELED cancels, anything else fails. */
    public static <T> void dispatch(int resultCode, Intent data, FacebookCallback<T> callback, T success) {
        if (resultCode == Activity.RESULT_OK && success != null) {
            callback.onSuccess(success);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("the Facebook screen failed: " + resultCode));
        }
    }

    public static class Factory {
        /**
         * Returns this plain class; the real Factory returns an implementation of a
         * CallbackManager interface.
         */
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
