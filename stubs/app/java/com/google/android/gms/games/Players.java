/*
 * Stand-in for Play Games' Players: the player a connected client signed in as.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {

    public String getCurrentPlayerId(GoogleApiClient client) {
        return getCurrentPlayer(client).getPlayerId();
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        GamesServer.requireConnected(client);
        return client.getPlayer();
    }
}
