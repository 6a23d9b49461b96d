/*
 * Stand-in for the expansion-file downloader library's IStub: the client's end of the connection
 * to the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {

    /** Binds the download service; the client then gets onServiceConnected. */
    void connect(Context c);

    void disconnect(Context c);

    /** The messenger the service sends the client's messages to. */
    Messenger getMessenger();
}
