/*
 * Sends one event to the statistics server as an HTTP GET and reports whether the server answered
 * 204 No Content. configureHttpClientManager has to run before sendEvent, because httpGet uses the
 * static client it builds; WelberexStat calls it on each session start. The event fields and
 * parameters go into the query string as URI-encoded key:value; pairs, followed by an md5 field
 * that signs the app id with the secret. A bad URI, a timeout, an I/O error or any other status
 * all give false, so callers can keep the event.
 */
package com.welberex.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class NetworkUtils
{
	private static final String TAG = "WelberexStat.NetworkUtils";

	private static final String BASE_URL = "http://logevent.stats.example/";
	private static final String PLATFORM_KEY = "plfm";
	private static final String PLATFORM_AMAZON = "amazon";
	private static final String PLATFORM_ANDROID = "android";
	private static final String EVENT_NAME_KEY = "event";
	private static final String TIMESTAMP_KEY = "timestamp";
	private static final String SESSION_ID_KEY = "sessionId";
	private static final String USER_ID_KEY = "userId";
	private static final String MD5_KEY = "md5";
	public static final String NETWORK_STATUS_KEY = "networkStatus";

	public enum NetworkStatus
	{
		ONLINE,
		OFFLINE
	}

	/**
	 * Shared by every sending thread; null until configureHttpClientManager runs.
	 */
	private static HttpClient threadSafeHttpClient;

	/**
	 * Both in milliseconds: 5 seconds to connect, and 5 seconds without data before a socket read
	 * times out.
	 */
	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int SOCKET_TIMEOUT = 5000;

	public static NetworkStatus getNetworkStatus(final Context context)
	{
		if (isNetworkAvailable(context))
			return NetworkStatus.ONLINE;
		else
			return NetworkStatus.OFFLINE;
	}

	public static boolean isNetworkAvailable(final Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// No active network gives null and counts as unavailable; a network that is still
		// connecting already counts as available.
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}

	/**
	 * Synchronized so that two threads starting sessions at once cannot both see null and build
	 * two clients.
	 */
	public static synchronized void configureHttpClientManager()
	{
		// Built once: a later session start keeps the client (and the pooled connections) in use.
		if (threadSafeHttpClient != null)
			return;

		final BasicHttpParams params = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(params, 100);
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// The pooling manager lets sends running at once on WelberexStat's pool share the one
		// client and its pool of up to 100 connections.
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
		threadSafeHttpClient = new DefaultHttpClient(manager, params);
	}

	public static boolean sendEvent(final Context context, final String appId, final String appSecret, final String userId, final Event event)
	{
		String url = getUrlForEvent(context, appId, appSecret, userId, event);
		HttpResponse response = httpGet(url);
		return isResponseOK(response);
	}

	/**
	 * For appId a1, event LEVEL at time 1000, user u, session s and one parameter lvl=3 on a
	 * non-Amazon device, the result is BASE_URL followed by
	 * a1.log?event:LEVEL;plfm:android;timestamp:1000;userId:u;sessionId:s;lvl:3;&md5= and the
	 * hash. Parameters follow the map's iteration order, so for a HashMap their order is not
	 * fixed.
	 */
	private static String getUrlForEvent(final Context context, final String appId, final String appSecret, final String userId, final Event event)
	{
		StringBuilder sb = new StringBuilder("");

		// Добавляем в запрос константы
		sb.append(BASE_URL);
		sb.append(appId);
		sb.append(".log?");

		sb.append(EVENT_NAME_KEY + ":" + Uri.encode(event.getName()) + ";"); // event:<NAME>;

		sb.append(PLATFORM_KEY + ":" + Uri.encode(getPlatformToReport()) + ";"); // plfm:android;

		sb.append(TIMESTAMP_KEY + ":" + Uri.encode(String.valueOf(event.getTimeStamp())) + ";");

		sb.append(USER_ID_KEY + ":" + Uri.encode(userId) + ";");

		sb.append(SESSION_ID_KEY + ":" + Uri.encode(event.getSessionID()) + ";");

		// Добавляем в запрос параметры события если таковы имеются
		if (event.getParams() != null)
		{
			for (Map.Entry<String, String> entry : event.getParams().entrySet())
				sb.append(Uri.encode(entry.getKey()) + ":" + Uri.encode(entry.getValue()) + ";");
		}

		// Так же добавляем md5 хэш от секрета и идентификатора приложения
		sb.append("&" + MD5_KEY + "=" + getHash(appSecret + "/" + appId + ".log"));

		return sb.toString();
	}

	/**
	 * Rewrites the Base64 of the raw digest for use in a URL: a 16-byte MD5 gives 24 Base64
	 * characters ending in ==, and after '+' becomes '-', '/' becomes '_' and the padding goes, 22
	 * remain.
	 */
	private static String getHash(final String string)
	{
		byte[] binaryMD5 = TextUtils.getPHPBinaryMD5(string);
		String base64 = TextUtils.getPHPBase64String(binaryMD5);
		String hash = base64.replace("+", "-");
		hash = hash.replace("/", "_");
		hash = hash.replace("=", "");

		return hash;
	}

	/**
	 * Returns null when the request fails; the two timeout catches must stay above IOException,
	 * since both types extend it and the compiler rejects them below it.
	 */
	private static HttpResponse httpGet(final String url)
	{
		HttpResponse response = null;
		try
		{
			HttpGet httpGet = new HttpGet(url);
			response = threadSafeHttpClient.execute(httpGet);
		}
		catch (IllegalArgumentException e)
		{
			Log.e(TAG, "Could not send create request to server: uri is invalid");
		}
		catch (ConnectTimeoutException e)
		{
			Log.e(TAG, "Could not get response from server: connection timed out");
		}
		catch (SocketTimeoutException e)
		{
			Log.e(TAG, "Could not get response from server: socket timed out");
		}
		catch (IOException e)
		{
			Log.e(TAG, "Could not get response from server");
		}
		return response;
	}

	/**
	 * Only 204 counts as success, so even 200 returns false, as does a null response from a failed
	 * request.
	 */
	private static boolean isResponseOK(HttpResponse response)
	{
		if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT)
			return true;
		else
		{
			if (response != null)
			{
				StatusLine statusLine = response.getStatusLine();
				Log.e(TAG, "Got bad response from server. Status: " + statusLine.getStatusCode() + ", reason: " + statusLine.getReasonPhrase());
				// The body is read to its end, which gives the pooled connection back.
				try
				{
					if (response.getEntity() != null)
						response.getEntity().consumeContent();
				}
				catch (IOException e)
				{
					Log.e(TAG, "Could not release the connection");
				}
			}

			return false;
		}
	}

	private static String getPlatformToReport()
	{
		if (Build.MANUFACTURER.equalsIgnoreCase("amazon"))
			return PLATFORM_AMAZON;
	
		return PLATFORM_ANDROID;
	}
}
