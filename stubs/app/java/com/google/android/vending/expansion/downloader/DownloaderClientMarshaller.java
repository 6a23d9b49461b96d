/*
 * Stand-in for the expansion-file downloader library's DownloaderClientMarshaller: starts the
 * download service, and carries its reports to the client as Messages on the main looper.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 1;

    static final int MSG_STATE = 1;
    static final int MSG_PROGRESS = 2;

    /** The client's end: binds serviceClass and hands the client's Messages to client. */
    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private Context mContext;
            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_STATE) {
                        client.onDownloadStateChanged(msg.arg1);
                    } else if (msg.what == MSG_PROGRESS) {
                        Bundle b = msg.getData();
                        client.onDownloadProgress(new DownloadProgressInfo(
                                b.getLong("total"), b.getLong("progress"),
                                b.getLong("timeRemaining"), b.getFloat("speed")));
                    }
                }
            });
            private final ServiceConnection mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    if (binder != null) {
                        client.onServiceConnected(new Messenger(binder));
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override
            public void connect(Context c) {
                if (mContext == null && c.bindService(new Intent(c, serviceClass), mConnection,
                        Context.BIND_AUTO_CREATE)) {
                    mContext = c;
                }
            }

            @Override
            public void disconnect(Context c) {
                if (mContext != null) {
                    mContext.unbindService(mConnection);
                    mContext = null;
                }
            }

            @Override
            public Messenger getMessenger() {
                return mMessenger;
            }
        };
    }

    /** The service's end: what it calls on the client turns into Messages to client. */
    public static IDownloaderClient CreateProxy(final Messenger client) {
        return new IDownloaderClient() {
            @Override
            public void onServiceConnected(Messenger m) {
            }

            @Override
            public void onDownloadStateChanged(int newState) {
                send(Message.obtain(null, MSG_STATE, newState, 0));
            }

            @Override
            public void onDownloadProgress(DownloadProgressInfo progress) {
                Message msg = Message.obtain(null, MSG_PROGRESS);
                // The progress goes as four separate Bundle values, read back by the same keys in
                // handleMessage above, whereas the library's own marshaller puts the whole
                // DownloadProgressInfo into the Bundle as one Parcelable.
                Bundle b = msg.getData();
                b.putLong("total", progress.mOverallTotal);
                b.putLong("progress", progress.mOverallProgress);
                b.putLong("timeRemaining", progress.mTimeRemaining);
                b.putFloat("speed", progress.mCurrentSpeed);
                send(msg);
            }

            private void send(Message msg) {
                try {
                    client.send(msg);
                } catch (RemoteException e) {
                    Log.w("DownloaderService", "client gone", e);
                }
            }
        };
    }

    /**
     * Starts serviceClass, which must be declared in the manifest. The stand-in keeps no record of
     * finished downloads, so a download is always required. The notification intent is not used:
     * the stand-in shows no notification.
     */
    public static int startDownloadServiceIfRequired(Context context,
            PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException {
        ComponentName service = new ComponentName(context, serviceClass);
        context.getPackageManager().getServiceInfo(service, 0);
        context.startService(new Intent().setComponent(service));
        return DOWNLOAD_REQUIRED;
    }
}
