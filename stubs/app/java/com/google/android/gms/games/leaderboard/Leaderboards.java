/*
 * Stand-in for Play Games' Leaderboards: scores are kept by the stand-in service (GamesServer);
 * the screens are plain Intents with this stand-in's own actions, which nothing answers.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesServer;

public final class Leaderboards {

    public static final String ACTION_SHOW_ALL = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        GamesServer.requireConnected(client);
        GamesServer.record("Leaderboards.submitScore", leaderboardId, score);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        GamesServer.requireConnected(client);
        return new Intent(ACTION_SHOW_ALL);
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        GamesServer.requireConnected(client);
        return new Intent(ACTION_SHOW).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }
}
