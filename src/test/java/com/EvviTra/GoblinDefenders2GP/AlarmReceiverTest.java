/*
 * Runs AlarmReceiver through real broadcasts in a Robolectric run of the game and checks, through
 * the shadowed NotificationManager, what it posts. alarm() sends the text, id and sound extras and
 * idles the main looper, so the receiver has finished before any assertion. The first test puts
 * the game in the background and checks text, title, icon, sound, replacement by id and where a
 * tap leads. The second expects nothing posted while the game is resumed, nor for an id that is
 * not a number.
 */
package com.EvviTra.GoblinDefenders2GP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.alletra.goblindefenders2.GoblinDefenders;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private ActivityController<GoblinDefenders> game;
    private ShadowNotificationManager notifications;

    @Before
    public void startGame() throws Exception {
        game = Device.startGame();
        // Read from the application's NotificationManager, so it holds only what the receiver
        // posted in this test.
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void alarmShowsItsTextWhileTheGameIsAwayAndOpensTheGame() throws Exception {
        // Pausing and then stopping puts the activity in the background, the state in which this
        // test expects alarms to be shown.
        game.pause().stop();
        alarm("Your goblins are rested", "7", null);
        // The id extra "7" is expected to become the notification id.
        Notification shown = notifications.getNotification(7);
        assertEquals("Your goblins are rested", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.ic_notification_bomb, shown.getSmallIcon().getResId());
        // A null sound extra is expected to give the system's default notification sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, shown.sound);

        // The same id again: the count stays at 1, so the new alarm replaces the earlier
        // notification, and its sound is the URI given.
        alarm("New gear in the shop", "7", "content://media/internal/audio/media/12");
        assertEquals(1, notifications.size());
        shown = notifications.getNotification(7);
        assertEquals("New gear in the shop", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Uri.parse("content://media/internal/audio/media/12"), shown.sound);
        // A different id adds a second notification, so the count becomes 2.
        alarm("A quest is waiting", "8", null);
        assertEquals(2, notifications.size());

        Application app = RuntimeEnvironment.getApplication();
        // Nothing has been started yet, so whatever is read after send() comes from tapping the
        // notification.
        assertNull(shadowOf(app).peekNextStartedActivity());
        shown.contentIntent.send();
        Device.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(GoblinDefenders.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void nothingShowsWhileTheGameIsVisibleOrForANonNumericId() {
        alarm("Your goblins are rested", "7", null);
        assertEquals(0, notifications.size());
        game.pause();
        // After only a pause, the id "soon" cannot be read as a number: nothing is posted and the
        // receiver logs under the tag "error".
        alarm("Your goblins are rested", "soon", null);
        assertEquals(0, notifications.size());
        assertEquals("error creating notification", ShadowLog.getLogsForTag("error").get(0).msg);
    }

    /**
     * Every extra is sent as a string, the id too; the sound may be null.
     */
    private static void alarm(String text, String id, String sound) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("str", text).putExtra("id", id)
                .putExtra("sound", sound));
        Device.idle();
    }
}
