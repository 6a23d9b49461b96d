/*
 * Receives broadcasts sent to this receiver; onReceive has an empty body, so each delivered intent
 * is ignored.
 */
package com.welberex.biglib.utils.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
