package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Facebook app events (an analytics service): it keeps and logs each event. */
public class AppEventsLogger {
    /** Each event as {name, value or parameters}. */
    public static final List<Object[]> events = new CopyOnWriteArrayList<Object[]>();

    public static void activateApp(Application application) {
        log("fb_mobile_activate_app", null);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        log(eventName, null);
    }

    public void logEvent(String eventName, double valueToSum) {
        log(eventName, valueToSum);
    }

    public void logEvent(String eventName, Bundle parameters) {
        // A null bundle throws here; the real logger accepts null.
        log(eventName, new Bundle(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        log("fb_mobile_purchase", purchaseAmount + " " + currency.getCurrencyCode());
    }

    /**
     * Only keeps and logs; the real logger sends events to Facebook.
     */
    private static void log(String eventName, Object value) {
        events.add(new Object[] { eventName, value });
        Log.i("AppEventsLogger", eventName + " " + value);
    }
}
