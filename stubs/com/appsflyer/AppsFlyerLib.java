package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the AppsFlyer SDK (an analytics service): it keeps and logs each event it is given.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Each event as {name, values}. */
    public final List<Object[]> events = new CopyOnWriteArrayList<Object[]>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Only keeps and logs the event; the real SDK sends it to AppsFlyer.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Object[] { eventName, new HashMap<String, Object>(eventValues) });
        Log.i("AppsFlyer", eventName + " " + eventValues);
    }
}
