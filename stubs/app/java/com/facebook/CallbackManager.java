/*
 * Stand-in for the Facebook SDK's CallbackManager: the activity's results are handed to it, and it
 * gives each to what was registered with it for that request code (the login, the game-request
 * dialog). A result for a code nothing is registered for is left alone.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManager {

    /** What a login or a dialog registers for its request code. */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    public static final class Factory {

        private Factory() {}

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, ResultHandler> mHandlers = new HashMap<Integer, ResultHandler>();

    private CallbackManager() {}

    public void register(int requestCode, ResultHandler handler) {
        mHandlers.put(requestCode, handler);
    }

    public void unregister(int requestCode) {
        mHandlers.remove(requestCode);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = mHandlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
