/*
 * Stand-in for the expansion-file downloader library's Helpers: the expansion file's name and
 * place in the app's OBB folder, its size check, and the texts for the download's progress.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class Helpers {

    /** "main." or "patch." + version + "." + package name + ".obb" */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /**
     * True when the file is in the app's OBB folder with exactly fileSize bytes; else deletes it
     * if asked. No OBB folder (shared storage not there) means no file.
     */
    public static boolean doesFileExist(Context c, String fileName, long fileSize,
            boolean deleteFileOnMismatch) {
        File obbDir = c.getObbDir();
        if (obbDir == null) {
            return false;
        }
        File file = new File(obbDir, fileName);
        if (!file.exists()) {
            return false;
        }
        if (file.length() == fileSize) {
            return true;
        }
        if (deleteFileOnMismatch) {
            file.delete();
        }
        return false;
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case IDownloaderClient.STATE_IDLE:
                return R.string.state_idle;
            case IDownloaderClient.STATE_DOWNLOADING:
                return R.string.state_downloading;
            case IDownloaderClient.STATE_COMPLETED:
                return R.string.state_completed;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                return R.string.state_failed_fetching_url;
            default:
                return R.string.state_unknown;
        }
    }

    /** Kilobytes per second, two decimals: "512.50". */
    public static String getSpeedString(float kilobytesPerSecond) {
        return String.format(Locale.getDefault(), "%.2f", kilobytesPerSecond);
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from an hour up. */
    public static String getTimeRemaining(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d",
                    hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Bytes done and in all as "12.34MB/75.93MB" (1 MB = 1,000,000 bytes). */
    public static String getDownloadProgressString(long progress, long total) {
        return String.format(Locale.getDefault(), "%.2fMB/%.2fMB",
                progress / 1000000.0, total / 1000000.0);
    }
}
