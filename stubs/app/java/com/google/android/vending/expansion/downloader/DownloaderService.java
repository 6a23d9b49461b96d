/*
 * Stand-in for the expansion-file downloader library's DownloaderService (Play's download
 * service). Play's licence server can't be reached here, so its licence stand-in always refuses:
 * a started service reports STATE_FAILED_FETCHING_URL. Other states and progress come only from
 * reportState / reportProgress, called by a test or a run as the host would.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public abstract class DownloaderService extends Service implements IDownloaderService {

    private static DownloaderService sRunning;

    private int mState = IDownloaderClient.STATE_IDLE;
    private DownloadProgressInfo mProgress;
    private IDownloaderClient mClient;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED) {
                onClientUpdated(msg.replyTo);
            }
        }
    });

    /** Makes the running service report newState to its client; false when none is running. */
    public static synchronized boolean reportState(int newState) {
        if (sRunning == null) {
            return false;
        }
        sRunning.setState(newState);
        return true;
    }

    /** Makes the running service report progress to its client; false when none is running. */
    public static synchronized boolean reportProgress(DownloadProgressInfo progress) {
        if (sRunning == null) {
            return false;
        }
        sRunning.setProgress(progress);
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (DownloaderService.class) {
            sRunning = this;
        }
    }

    @Override
    public void onDestroy() {
        synchronized (DownloaderService.class) {
            if (sRunning == this) {
                sRunning = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!licenceAllows()) {
            setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
        }
        return START_NOT_STICKY;
    }

    /** The licence stand-in: no licence server, so no download URL is ever granted. */
    private boolean licenceAllows() {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public synchronized void onClientUpdated(Messenger clientMessenger) {
        mClient = DownloaderClientMarshaller.CreateProxy(clientMessenger);
        mClient.onDownloadStateChanged(mState);
        if (mProgress != null) {
            mClient.onDownloadProgress(mProgress);
        }
    }

    private synchronized void setState(int newState) {
        mState = newState;
        if (mClient != null) {
            mClient.onDownloadStateChanged(newState);
        }
    }

    private synchronized void setProgress(DownloadProgressInfo progress) {
        mProgress = progress;
        if (mClient != null) {
            mClient.onDownloadProgress(progress);
        }
    }
}
