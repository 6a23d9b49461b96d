/*
 * Tests that AlaStatWrapper keeps each logged event in storage and sends the kept events again
 * when the next session starts. It runs one session in which the network goes offline for a single
 * event, then reads the saved events back through EventSavesManager and counts log lines under the
 * network tag. The next session start is expected to log the resend and to add one more saved
 * event.
 */
package com.welberex.statwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welberex.statistics.Event;
import com.welberex.statistics.EventSavesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AlaStatWrapperTest {

    /**
     * The saved events, read back from their files, once `count` are there and `sends` sendings
     * have failed (bounded wait).
     */
    private static Map<String, Event> awaitSaved(Context context, int count, int sends) throws InterruptedException {
        // Reloaded from storage on every pass and keyed by MD5 hash, so the map holds only the
        // latest listing.
        final Map<String, Event> saved = new HashMap<String, Event>();
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms and stops once both counts are reached, after 200 passes or after 10
        // s, whichever comes first; the asserts then demand the exact counts.
        for (int i = 0; i < 200 && (saved.size() < count || failedSends() < sends) && System.currentTimeMillis() < end; i++) {
            Thread.sleep(50);
            EventSavesManager.loadEvents(context, new EventSavesManager.EventsLoadingListener() {
                @Override
                public void onEventsLoaded(ArrayList<Event> events) {
                    saved.clear();
                    for (Event event : events) {
                        saved.put(event.getMd5Hash(), event);
                    }
                }
            });
        }
        assertEquals(count, saved.size());
        assertEquals(sends, failedSends());
        return saved;
    }

    private static int failedSends() {
        // Counts every log line under this tag, whatever its level.
        return ShadowLog.getLogsForTag("WelberexStat.NetworkUtils").size();
    }

    private static Event named(Map<String, Event> events, String name) {
        for (Event event : events.values()) {
            if (event.getName().equals(name)) {
                return event;
            }
        }
        throw new AssertionError(name + " not saved");
    }

    @Test
    public void unsentEventsAreKeptAndSentAgainAtTheNextSessionStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric starts with a connected network, which is kept so it can be restored after
        // the offline event.
        NetworkInfo online = cm.getActiveNetworkInfo();
        assertTrue(online.isConnected());
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        AlaStatWrapper.onApplicationStarted(app);
        AlaStatWrapper.setEventLoggingEnabled(true);
        AlaStatWrapper.onStartSession(activity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("st1", "forest");
        params.put("v", "3");
        AlaStatWrapper.logEvent("LEVEL_WON", params);
        // With no active network, the revenue event is saved with networkStatus OFFLINE, while
        // LEVEL_WON, logged before it, has ONLINE.
        shadowOf(cm).setActiveNetworkInfo(null);
        AlaStatWrapper.revenueTracking("USD", 499);
        shadowOf(cm).setActiveNetworkInfo(online);
        AlaStatWrapper.onEndSession(activity);

        // Four saved events (session start, level won, revenue and session end) and three lines
        // under the network tag.
        Map<String, Event> saved = awaitSaved(app, 4, 3);
        assertEquals("1.0(1)", named(saved, "START_SESSION").getParams().get("ver"));
        Event won = named(saved, "LEVEL_WON");
        assertEquals("forest", won.getParams().get("st1"));
        assertEquals("3", won.getParams().get("v"));
        assertEquals("ONLINE", won.getParams().get("networkStatus"));
        Event revenue = named(saved, "REVENUE");
        assertEquals("USD", revenue.getParams().get("CurrencyCode"));
        // The amount 499 is passed as a number and stored as the text "499.0".
        assertEquals("499.0", revenue.getParams().get("Amount"));
        assertEquals("OFFLINE", revenue.getParams().get("networkStatus"));
        named(saved, "END_SESSION");

        AlaStatWrapper.onStartSession(activity);
        // The new session starts by logging how many saved events it sends, here all four.
        assertEquals("Sending saved events: 4", ShadowLog.getLogsForTag("WelberexStat").get(0).msg);
        // The new START_SESSION brings the saved events to five, and the tag's lines grow from 3
        // to 8.
        awaitSaved(app, 5, 8);
    }
}
