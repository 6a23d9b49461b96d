package com.welberex.statistics;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeps the events that could not be sent, one file each (named by the event's md5 hash) in the
 * app's own files, so that they outlive the process and are sent at the next session start.
 */
public class EventSavesManager
{
	private static final String TAG = "WelberexStat.EventSavesManager";
	private static final String EVENTS_DIR = "welberex_events";

	public interface EventsLoadingListener
	{
		void onEventsLoaded(final ArrayList<Event> events);
	}

	private static File getEventsDir(final Context context)
	{
		File dir = new File(context.getFilesDir(), EVENTS_DIR);
		dir.mkdirs();
		return dir;
	}

	public static synchronized void saveEvent(final Context context, final Event event)
	{
		// The hash is fixed before saving, so the file keeps its name when it is loaded again
		event.setMd5Hash(event.getMd5Hash());
		try
		{
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getEventsDir(context), event.getMd5Hash())));
			out.writeObject(event);
			out.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, "Could not save event " + event.getName());
		}
	}

	public static synchronized void removeEvent(final Context context, final Event event)
	{
		new File(getEventsDir(context), event.getMd5Hash()).delete();
	}

	public static synchronized void loadEvents(final Context context, final EventsLoadingListener listener)
	{
		ArrayList<Event> events = new ArrayList<Event>();
		File[] files = getEventsDir(context).listFiles();

		for (File file : files)
		{
			try
			{
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				events.add((Event) in.readObject());
				in.close();
			}
			catch (Exception e)
			{
				Log.e(TAG, "Could not load saved event " + file.getName());
				file.delete();
			}
		}

		listener.onEventsLoaded(events);
	}
}
