package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Firebase Analytics (an analytics service): it keeps and logs each event it is given.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** Each event as {name, parameters}. */
    public final List<Object[]> events = new CopyOnWriteArrayList<Object[]>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Keeps a copy of the Bundle in this stub's public list rather than uploading it, so later
        // changes to the caller's Bundle don't alter what was recorded.
        events.add(new Object[] { name, params == null ? null : new Bundle(params) });
        Log.i("FirebaseAnalytics", name + " " + params);
    }

    public static class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String JOIN_GROUP = "join_group";
        public static final String LEVEL_UP = "level_up";
        public static final String POST_SCORE = "post_score";
        public static final String SELECT_CONTENT = "select_content";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
        public static final String TUTORIAL_BEGIN = "tutorial_begin";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";
    }

    public static class Param {
        public static final String SIGN_UP_METHOD = "method";
        public static final String GROUP_ID = "group_id";
        public static final String CHARACTER = "character";
        public static final String LEVEL = "level";
        public static final String SCORE = "score";
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
        public static final String VALUE = "value";
        public static final String ACHIEVEMENT_ID = "achievement_id";
    }
}
