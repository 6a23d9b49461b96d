/*
 * Stand-in for Google Play services' GoogleApiClient, the connection to Play Games. connect()
 * ends at once: it connects as the player the stand-in service holds (GamesServer), or fails when
 * it holds none or the user signed out, and tells its listener either way. disconnect() drops the
 * connection.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.Player;

public class GoogleApiClient {

    /** Told how each connect() ended. */
    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed();
    }

    private final ConnectionListener mListener;
    private Player mPlayer;

    public GoogleApiClient(ConnectionListener listener) {
        mListener = listener;
    }

    public void connect() {
        if (mPlayer != null) {
            return;
        }
        mPlayer = GamesServer.player();
        if (mPlayer != null) {
            mListener.onConnected();
        } else {
            mListener.onConnectionFailed();
        }
    }

    public void disconnect() {
        mPlayer = null;
    }

    public boolean isConnected() {
        return mPlayer != null;
    }

    /** The player this client signed in as; null when not connected. */
    public Player getPlayer() {
        return mPlayer;
    }
}
