package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's entry point (a sign-in, sharing and analytics service). */
public final class FacebookSdk {
    private static Context applicationContext;

    /**
     * Only keeps the application context.
     */
    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
