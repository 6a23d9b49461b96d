/*
 * Stand-in for Play Games' GamesActivityResultCodes: the result code its screens give when the
 * connection must be made again. The value is this stand-in's own.
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {

    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {}
}
