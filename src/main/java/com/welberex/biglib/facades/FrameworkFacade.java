/*
 * Opens the newsletter signup screen by starting SubscriberActivity from the given context with an
 * explicit intent; it keeps no state.
 */
package com.welberex.biglib.facades;

import android.content.Context;
import android.content.Intent;

import com.welberex.subscriber.SubscriberActivity;

public class FrameworkFacade {
    public static void showNewsLetter(Context context) {
        Intent subscribeIntent = new Intent(context, SubscriberActivity.class);
        context.startActivity(subscribeIntent);
    }
}
