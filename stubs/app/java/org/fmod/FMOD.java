/*
 * Stand-in for the FMOD sound engine's Java glue (org.fmod.FMOD): the native sound engine is not
 * part of this build, so init and close only keep the context.
 */
package org.fmod;

import android.content.Context;

public class FMOD {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void close() {
        sContext = null;
    }
}
