/*
 * Stamps each event with the current session and either sends it on a cached thread pool or saves
 * it when offline or when sending fails. startSession must come first: it stores the app id and
 * secret, builds a session id, configures the HTTP client and keeps the application context, and
 * logEvent drops events while that context is null. On start, if a network is available, it also
 * resends saved events, removing each one the server accepts and saving again each failure, then
 * logs START_SESSION with device and version parameters.
 */
package com.welberex.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WelberexStat
{
	private static final String TAG = "WelberexStat";
	private static final String START_SESSION_EVENT_NAME = "START_SESSION";
	private static final String END_SESSION_EVENT_NAME = "END_SESSION";
	/**
	 * Null until startSession; logEvent treats null as no session and drops the event.
	 */
	private static Context applicationContext;

	private static String AppID = "";
	private static String AppSecret = "";

	private static String SessionID = "";
	private static String UserID = "";

	/**
	 * A cached pool gives each queued send an idle or new thread, so sends run side by side and
	 * may finish in any order.
	 */
	private static final ExecutorService service = Executors.newCachedThreadPool();

	/**
	 * Its callbacks run on the pool thread that made the send.
	 */
	private interface OnEventSentListener
	{
		void onEventSentFailed(final Event event);
		void onEventSentSucceeded(final Event event);
	}

	public static void startSession(final Context context, final String appID, final String appSecret)
	{
		Map<String, String> params = new HashMap<String, String>();

		AppID = appID;
		AppSecret = appSecret;

		// For app id a1 started at time 1000 this hashes the string a11000; two starts in the same
		// millisecond get the same id.
		SessionID = TextUtils.getMD5(appID + getTimeStamp());

		// The client and the application context must be set before sendSavedEvents and logEvent
		// below, which both depend on them.
		NetworkUtils.configureHttpClientManager();

		applicationContext = context.getApplicationContext();

		if (NetworkUtils.isNetworkAvailable(applicationContext))
			sendSavedEvents();

		// Собираем информацию об устройстве и записываем в параметры
		String OSVersion = System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")" ;
		params.put("sw", OSVersion);
		
		String deviceName = android.os.Build.DEVICE;
		params.put("hw", deviceName);
		String versionName = "";
		String versionCode = "";
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = String.valueOf(packageInfo.versionCode);
			params.put("ver", versionName + "(" + versionCode + ")");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(TAG, "Self packageName not found: something really weird has happened.");
			e.printStackTrace();
		}

		// START_SESSION passes through logEvent, so it also gets networkStatus and is sent or
		// saved like any other event.
		logEvent(START_SESSION_EVENT_NAME, params);
	}

	private static void sendSavedEvents()
	{
		EventSavesManager.loadEvents(applicationContext, new EventSavesManager.EventsLoadingListener()
		{
			@Override
			public void onEventsLoaded(final ArrayList<Event> events)
			{
				// One listener serves the whole batch, and its callbacks may run at the same time
				// on different pool threads.
				if (!events.isEmpty())
				{
					Log.d(TAG, "Sending saved events: " + events.size());

					// Создаем слушатель результата отсылания событий
					final OnEventSentListener onEventSentListener = new OnEventSentListener()
					{
						@Override
						public void onEventSentSucceeded(Event event)
						{
							EventSavesManager.removeEvent(applicationContext, event);
						}

						@Override
						public void onEventSentFailed(Event event)
						{
							EventSavesManager.saveEvent(applicationContext, event);
						}
					};

					for (Event event : events)
					{
						asyncReportEventToServer(event, onEventSentListener);
					}
				}
			}
		});
	}

	public static void stopSession()
	{
		logEvent(END_SESSION_EVENT_NAME, null);
	}

	public static void logEvent(String name)
	{
		logEvent(name, null);
	}

	public static void logEvent(String name, Map<String, String> params)
	{
		if (applicationContext != null)
		{
			// A caller's map is changed in place, since networkStatus is put into it.
			if (params == null)
				params = new HashMap<String, String>();

			// Добавляем информацию о состоянии сети
			params.put(NetworkUtils.NETWORK_STATUS_KEY, NetworkUtils.getNetworkStatus(applicationContext).toString());

			// Создаем событие
			final Event event = new Event(name, getTimeStamp(), SessionID, params);

			// Если есть интернет-соединение отсылаем на сервер
			if (NetworkUtils.isNetworkAvailable(applicationContext))
			{
				// Создаем слушатель результата отсылания событий
				final OnEventSentListener onEventSentListener = new OnEventSentListener()
				{
					@Override
					public void onEventSentSucceeded(Event event) {}

					@Override
					public void onEventSentFailed(Event event)
					{
						EventSavesManager.saveEvent(applicationContext, event);
					}
				};

				// Returns at once; a failed send is saved so a later startSession with a network
				// can resend it.
				asyncReportEventToServer(event, onEventSentListener);
			}
			else
				EventSavesManager.saveEvent(applicationContext, event);
		}
		else
			Log.e(TAG, "Session has not been started! Ignoring event");
	}

	private static void asyncReportEventToServer(final Event event, final OnEventSentListener onEventSentListener)
	{
		service.execute(new Runnable()
		{
			@Override
			public void run()
			{
				reportEventToServer(event, onEventSentListener);
			}
		});
	}

	private static void reportEventToServer(final Event event, final OnEventSentListener onEventSentListener)
	{
		// The user id is read when the send happens, so a resent saved event carries the current
		// user id, not the one from when it was logged.
		boolean eventSentSucceeded = NetworkUtils.sendEvent(applicationContext, AppID, AppSecret, getUserId(applicationContext), event);
		if (eventSentSucceeded)
			onEventSentListener.onEventSentSucceeded(event);
		else
			onEventSentListener.onEventSentFailed(event);
	}

	private static long getTimeStamp()
	{
		Date date = new Date();
		return date.getTime();		
	}

	private static String getAnroidID(final Context context)
	{
		return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	public static void setUserId(final String userID)
	{
		UserID = userID;
	}

	/**
	 * A null or empty id is replaced by ANDROID_ID and kept; a later setUserId still overrides it.
	 */
	public static String getUserId(final Context context)
	{
		if (UserID == null || UserID.length() == 0)
			setUserId(getAnroidID(context));

		return UserID;
	}
}
