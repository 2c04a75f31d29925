/*
 * Stand-in for Google Play Games, not the real service: achievements keep their steps and
 * unlocks in memory and log each change under the tag "Achievements".
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final Api<Object> API = new Api<Object>("Games.API");

    public static final Achievements Achievements = new Achievements();

    public static final class Achievements {
        private static final String TAG = "Achievements";

        private final Map<String, Integer> steps = new HashMap<String, Integer>();
        private final Set<String> unlocked = new HashSet<String>();

        public void increment(GoogleApiClient client, String id, int numSteps) {
            Integer total = steps.get(id);
            // Steps add up without a cap and never unlock the achievement, unlike Play Games,
            // which unlocks an incremental achievement once its total steps are reached.
            total = (total == null ? 0 : total) + numSteps;
            steps.put(id, total);
            Log.i(TAG, "increment " + id + " " + numSteps + " = " + total);
        }

        public void unlock(GoogleApiClient client, String id) {
            unlocked.add(id);
            Log.i(TAG, "unlock " + id);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
