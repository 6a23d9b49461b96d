/*
 * Stand-in for Play Games' Player: a signed-in player's id and icon image URL (null when the
 * player has no icon).
 */
package com.google.android.gms.games;

public final class Player {

    private final String mPlayerId;
    private final String mIconImageUrl;

    public Player(String playerId, String iconImageUrl) {
        mPlayerId = playerId;
        mIconImageUrl = iconImageUrl;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public boolean hasIconImage() {
        return mIconImageUrl != null;
    }

    public String getIconImageUrl() {
        return mIconImageUrl;
    }
}
