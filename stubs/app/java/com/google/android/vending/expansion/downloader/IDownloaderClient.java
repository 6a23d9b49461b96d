/*
 * Stand-in for the expansion-file downloader library's IDownloaderClient: what an activity
 * implements to hear from the download service, and the state ids the service reports.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {

    int STATE_IDLE = 1;
    int STATE_DOWNLOADING = 4;
    int STATE_COMPLETED = 5;
    int STATE_FAILED_FETCHING_URL = 16;

    /** The service is bound; m is its messenger (see DownloaderServiceMarshaller.CreateProxy). */
    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
