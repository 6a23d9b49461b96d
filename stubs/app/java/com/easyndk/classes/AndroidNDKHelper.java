/*
 * Stand-in for the engine's messaging glue between Java and the native game
 * (com.easyndk.classes.AndroidNDKHelper). Messages to the native side go through a native method
 * (recorded by the native game's stand-in); the native side has a message run through
 * receiveMessage: the registered receiver's public method of that name is called with the
 * message's JSONObject (or with nothing, where the method takes no parameters) on the UI thread.
 */
package com.easyndk.classes;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class AndroidNDKHelper {

    private static final String TAG = "AndroidNDKHelper";

    private static Object sReceiver;

    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    private static native void nativeReceiveMessage(String name, String params);

    /** Registers the object whose methods the native side's messages call. */
    public static void setReceiver(Object receiver) {
        sReceiver = receiver;
    }

    /** Sends a message to the native side; params may be null. */
    public static void SendMessageWithParameters(String name, JSONObject params) {
        nativeReceiveMessage(name, params == null ? null : params.toString());
    }

    /** Entry for the native side: runs the receiver's method of that name on the UI thread. */
    public static void receiveMessage(final String name, final JSONObject params) {
        sUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sReceiver == null) {
                    Log.e(TAG, "No receiver for " + name);
                    return;
                }
                try {
                    Method method;
                    try {
                        method = sReceiver.getClass().getMethod(name, JSONObject.class);
                    } catch (NoSuchMethodException e) {
                        // a method that takes no parameters (relogin) is run without them
                        sReceiver.getClass().getMethod(name).invoke(sReceiver);
                        return;
                    }
                    method.invoke(sReceiver, params);
                } catch (Exception e) {
                    Log.e(TAG, "Could not run " + name, e);
                }
            }
        });
    }
}
