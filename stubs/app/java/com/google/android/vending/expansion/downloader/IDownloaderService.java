/*
 * Stand-in for the expansion-file downloader library's service interface: the one call a client
 * makes on the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {

    /** From now on the service sends its state and progress to clientMessenger. */
    void onClientUpdated(Messenger clientMessenger);
}
