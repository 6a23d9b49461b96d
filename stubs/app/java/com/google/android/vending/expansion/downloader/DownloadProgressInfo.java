/*
 * Stand-in for the expansion-file downloader library's DownloadProgressInfo: one progress report
 * from the download service.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {

    /** Bytes in all, and bytes done. */
    public long mOverallTotal;
    public long mOverallProgress;
    /** Milliseconds left. */
    public long mTimeRemaining;
    /** Kilobytes per second. */
    public float mCurrentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining,
            float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }
}
