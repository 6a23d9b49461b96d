/*
 * Stand-in for the Facebook SDK's GameRequestDialog. show() starts the game-request screen for a
 * result, the content in the intent's extras ("title", "message", "filters", "to", "data"); under
 * Robolectric the start is only recorded, and the host, playing the screen, gives the activity its
 * result, which comes back through the activity's onActivityResult to the CallbackManager the
 * callback was registered with. The outcome is FacebookServer's when the result comes back: the
 * request id it answers (onSuccess), or a cancel (no answer set, or a result other than RESULT_OK).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookServer;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;

public class GameRequestDialog {

    /** The game-request screen's action and request code. */
    public static final String REQUEST_ACTION = "com.facebook.share.GAME_REQUEST";
    public static final int REQUEST_CODE = 0xFB02;

    public static final class Result {

        private final String mRequestId;

        Result(String requestId) {
            mRequestId = requestId;
        }

        public String getRequestId() {
            return mRequestId;
        }
    }

    private final Activity mActivity;

    public GameRequestDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String requestId = resultCode == Activity.RESULT_OK ? FacebookServer.sendRequest() : null;
                if (requestId == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new Result(requestId));
                }
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(REQUEST_ACTION)
                .putExtra("title", content.getTitle())
                .putExtra("message", content.getMessage())
                .putExtra("data", content.getData());
        if (content.getFilters() != null) {
            intent.putExtra("filters", content.getFilters().name());
        }
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra("to", new ArrayList<String>(content.getRecipients()));
        }
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }
}
