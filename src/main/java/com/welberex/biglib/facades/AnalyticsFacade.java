/*
 * Forwards every call unchanged to the static method of the same purpose on AlaStatWrapper, so the
 * rest of the library reaches analytics only through this class. It keeps no state of its own, so
 * any order needed between loading the config, session calls and logging is left to
 * AlaStatWrapper.
 */
package com.welberex.biglib.facades;

import android.app.Activity;
import android.content.Context;

import com.welberex.statwrapper.AlaStatWrapper;

import java.io.File;
import java.util.Map;

public class AnalyticsFacade {
    public static void loadConfigFromPropertiesFile(File propertiesFile) {
        AlaStatWrapper.loadConfigFromPropertiesFile(propertiesFile);
    }

    public static void setEventLoggingEnabled(boolean enabled) {
        AlaStatWrapper.setEventLoggingEnabled(enabled);
    }

    public static void onApplicationStarted(Context context){
        AlaStatWrapper.onApplicationStarted(context);
    }

    public static void onStartSession(Activity activity){
        AlaStatWrapper.onStartSession(activity);
    }

    public static void onEndSession(Activity activity){
        AlaStatWrapper.onEndSession(activity);
    }

    public static void setAppVersion(String appVersion){
        AlaStatWrapper.setAppVersion(appVersion);
    }

    public static void setUserId(String userId){
        AlaStatWrapper.setUserId(userId);
    }

    /**
     * The wrapper names this call revenueTracking; the currency and amount pass through as given.
     */
    public static void trackRevenue(String currency, float amount){
        AlaStatWrapper.revenueTracking(currency, amount);
    }

    public static void logEvent(String event){
        AlaStatWrapper.logEvent(event);
    }

    public static void logEvent(String event, Map<String, String> parameters){
        AlaStatWrapper.logEvent(event, parameters);
    }

    public static void logError(String eventId, String message, String stackTrace) {
        AlaStatWrapper.logError(eventId, message, stackTrace);
    }

    /**
     * Same event id and message as the String overload, but the Throwable itself is handed over.
     */
    public static void logError(String eventId, String message, Throwable throwable) {
        AlaStatWrapper.logError(eventId, message, throwable);
    }
}
