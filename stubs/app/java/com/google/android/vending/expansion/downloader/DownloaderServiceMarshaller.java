/*
 * Stand-in for the expansion-file downloader library's DownloaderServiceMarshaller: the client's
 * proxy for the download service, sending it Messages.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {

    static final int MSG_CLIENT_UPDATED = 101;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message msg = Message.obtain(null, MSG_CLIENT_UPDATED);
                // Unlike the library, which puts the client messenger in the message's Bundle,
                // this stub sends it as replyTo.
                msg.replyTo = clientMessenger;
                try {
                    service.send(msg);
                } catch (RemoteException e) {
                    Log.w("DownloaderService", "service gone", e);
                }
            }
        };
    }
}
