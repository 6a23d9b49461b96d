/*
 * Stand-in for Play Games' Achievements: unlocks and increments are kept by the stand-in service
 * (GamesServer); the screen is a plain Intent with this stand-in's own action.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesServer;

public final class Achievements {

    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public void unlock(GoogleApiClient client, String achievementId) {
        GamesServer.requireConnected(client);
        GamesServer.record("Achievements.unlock", achievementId);
    }

    public void increment(GoogleApiClient client, String achievementId, int numSteps) {
        GamesServer.requireConnected(client);
        GamesServer.record("Achievements.increment", achievementId, numSteps);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        GamesServer.requireConnected(client);
        return new Intent(ACTION_SHOW);
    }
}
