/*
 * Stand-in for the Facebook SDK's GraphRequest: a request to a Graph path with a token, answered
 * by FacebookServer from what a test (or a run) gave it. executeAsync delivers the answer to the
 * callback on the main looper (posted); under Robolectric it runs when the main looper is idled.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken mToken;
    private final String mMethod;
    private final String mGraphPath;
    private final Callback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken token, String method, String graphPath, Callback callback) {
        mToken = token;
        mMethod = method;
        mGraphPath = graphPath;
        mCallback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, "GET", graphPath, callback);
    }

    /** The user's friends; the callback gets the answer's "data" array (null on an error). */
    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "GET", "/me/friends", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject object = response.getJSONObject();
                callback.onCompleted(object == null ? null : object.optJSONArray("data"), response);
            }
        });
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
        return new GraphRequest(accessToken, "DELETE", id, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(FacebookServer.answer(mToken, mMethod, mGraphPath));
            }
        });
    }
}
