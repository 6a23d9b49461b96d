package com.alletra.goblindefenders2;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The service that fetches the expansion file (OBB) for SplashActivityBase.
 * All of its work is in the downloader library's DownloaderService.
 */
public class SampleDownloaderService extends DownloaderService
{
}
