/*
 * Wraps ConnectivityManager queries for connection state and builds GET URLs with encoded query
 * strings. The connection checks look up the system service on every call. They report true only
 * when a NetworkInfo exists and says it is connected. createURL drops parameters whose value is
 * null or empty, then appends the rest after a '?' as UTF-8 form pairs.
 */
package com.welberex.f2p.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class NetworkUtils {

    /**
     * Check network connection
     *
     * @param aContext Context
     * @return Does it got a network connection
     */
    public static boolean isNetworkConnected(Context aContext) {
        ConnectivityManager aConnMan = getConnectivityManager(aContext);
        NetworkInfo aNetInfo = aConnMan.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so that case gives
        // false rather than a NullPointerException.
        return aNetInfo != null && aNetInfo.isConnected();
    }

    public static boolean isConnected(Context c, int type) {
        ConnectivityManager aConnMan = getConnectivityManager(c);
        NetworkInfo aNetInfo = aConnMan.getNetworkInfo(type);
        return aNetInfo != null && aNetInfo.isConnected();
    }

    public static boolean isWiFiConnected(Context c) {
        return isConnected(c, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context c) {
        return isConnected(c, ConnectivityManager.TYPE_MOBILE);
    }

    private static ConnectivityManager getConnectivityManager(Context aContext) {
        return (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static URL createURL(String url, ArrayList<BasicNameValuePair> params) {
        Iterator<BasicNameValuePair> iterator = params.iterator();
        while (iterator.hasNext()) {
            BasicNameValuePair param = iterator.next();
            // Empty values are removed from the caller's own list. The iterator is recreated after
            // each removal to avoid ConcurrentModificationException, then restarts from the first
            // element. Example: [action=save, uid=""] becomes [action=save], giving
            // "base?action=save".
            if (TextUtils.isEmpty(param.getValue())) {
                params.remove(param);
                iterator = params.iterator();
            }
        }
        try {
            // If every parameter was dropped, the query is empty and the URL ends in a bare '?'.
            return new URL(String.format("%s?%s", url, URLEncodedUtils.format(params, "utf-8")));
        } catch (MalformedURLException e) {
            // A malformed base URL surfaces as an unchecked exception, so callers need not declare
            // MalformedURLException.
            throw new RuntimeException(e);
        }
    }

}
