package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Google Play games services: it keeps the achievements unlocked through it. */
public final class Games {
    public static final Api<Void> API = new Api<Void>();
    public static final Scope SCOPE_GAMES = new Scope();
    public static final AchievementsApi Achievements = new AchievementsApi();

    public static final class AchievementsApi {
        public final List<String> unlocked = new CopyOnWriteArrayList<String>();

        public void unlock(GoogleApiClient client, String id) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            // Records the id here instead of sending the unlock to Play games services; unlocking
            // the same id twice lists it twice.
            unlocked.add(id);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
