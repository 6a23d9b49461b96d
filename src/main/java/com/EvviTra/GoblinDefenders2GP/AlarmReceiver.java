/*
 * Turns an alarm broadcast into a status-bar notification, but only while the game's activity is
 * not visible; otherwise the broadcast is ignored. The intent supplies the text ("str"), a numeric
 * "id" that serves as both notification id and group key, and an optional "sound" URI. Tapping the
 * notification opens the GoblinDefenders activity, and auto-cancel then removes it.
 */
package com.EvviTra.GoblinDefenders2GP;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alletra.goblindefenders2.GoblinDefenders;

// Когда запускается оповещение,
// создаем уведомление с нужным текстом в строке состояния,
// если игра закрыта.
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * The system creates the receiver from the manifest, so it needs a public no-argument
     * constructor.
     */
    public AlarmReceiver() {
    }

    @Override
	public void onReceive(Context context, Intent intent)
	{
		// Any failure is logged under the tag "error" and swallowed, so the receiver never
		// propagates an exception. For example, a missing or non-numeric "id" makes
		// Integer.parseInt throw, and no notification is shown.
		try
		{
            // показать уведомление если запущен фоновый процесс
			if (!GoblinDefendersApplication.isActivityVisible())
			{
				// параметры для нотификации
				String text = intent.getStringExtra("str");
				String id = intent.getStringExtra("id");
                String sound = intent.getStringExtra("sound");

                // A missing "sound" extra falls back to the device's default notification sound.
                Uri alarmSound;
                if(sound != null) {
                    alarmSound = Uri.parse(sound);
                }else{
                    alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification_bomb)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(text)
                        .setSound(alarmSound)
                        .setTicker(text)
                        .setAutoCancel(true)
                        .setGroup(id);

				Intent resultIntent = new Intent(context, GoblinDefenders.class);

                // The intent is started from a receiver context rather than an activity, so
                // FLAG_ACTIVITY_NEW_TASK is required to launch the activity.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

                mBuilder.setContentIntent(resultPendingIntent);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // убираем старое уведомление
                mNotificationManager.cancel(Integer.parseInt(id));

				mNotificationManager.notify(Integer.parseInt(id), mBuilder.build());
			}
		} catch (Exception e) {
			Log.d("error", "error creating notification");
			e.printStackTrace();
		}
	}
}
