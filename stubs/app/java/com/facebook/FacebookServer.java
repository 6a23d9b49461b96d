/*
 * Stand-in for the Facebook service behind the SDK's stand-in (its login screen, the Graph API and
 * the game-request screen): the one place the stand-in's state lives. It starts with no account,
 * no friends, no permissions and signed out; only a test's (or a run's) own calls give it a user,
 * friends, permissions and the request screen's answer. Graph requests are answered only from that
 * data (/me from the user setUser gives, /me/friends, /me/permissions, the deletion of a request
 * the request screen sent); anything else (no current or an expired token, no user, an unknown
 * path or object) is an error response.
 */
package com.facebook;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookServer {

    private static String sUserId;
    private static String sUserName;
    private static boolean sUserCancels;
    private static String sRequestAnswer;
    private static AccessToken sCurrentToken;
    private static final Map<String, String> sFriends = new LinkedHashMap<String, String>();
    private static final Map<String, Boolean> sPermissions = new LinkedHashMap<String, Boolean>();
    private static final Set<String> sRequests = new HashSet<String>();

    private FacebookServer() {}

    // What a test (or a run) gives.

    /**
     * The account the login screen signs in with, and the user /me answers; a null id: none (a
     * login reports an error, /me answers an error).
     */
    public static void setUser(String id, String name) {
        sUserId = id;
        sUserName = name;
    }

    /** Whether the user cancels the login screen. */
    public static void setUserCancels(boolean cancels) {
        sUserCancels = cancels;
    }

    public static void addFriend(String id, String name) {
        sFriends.put(id, name);
    }

    /** A permission the user granted (or declined), as /me/permissions lists it. */
    public static void setPermission(String permission, boolean granted) {
        sPermissions.put(permission, granted);
    }

    /** The request id the game-request screen answers with; null: the user cancels it. */
    public static void setRequestAnswer(String requestId) {
        sRequestAnswer = requestId;
    }

    /** Expires the current token, if any. */
    public static void expireToken() {
        if (sCurrentToken != null) {
            sCurrentToken.expire();
        }
    }

    /** Back to the start: no account, no data, signed out. */
    public static void reset() {
        sUserId = null;
        sUserName = null;
        sUserCancels = false;
        sRequestAnswer = null;
        sCurrentToken = null;
        sFriends.clear();
        sPermissions.clear();
        sRequests.clear();
    }

    // What the stand-in's SDK side uses.

    public static AccessToken currentToken() {
        return sCurrentToken;
    }

    public static boolean userCancels() {
        return sUserCancels;
    }

    /** Signs the account in and makes its token current; null when there is no account. */
    public static AccessToken signIn() {
        if (sUserId == null) {
            return null;
        }
        sCurrentToken = new AccessToken(sUserId);
        return sCurrentToken;
    }

    public static void signOut() {
        sCurrentToken = null;
    }

    /** The request screen's answer: the request id (kept as a sent request), or null for a cancel. */
    public static String sendRequest() {
        if (sRequestAnswer != null) {
            sRequests.add(sRequestAnswer);
        }
        return sRequestAnswer;
    }

    static GraphResponse answer(AccessToken token, String method, String graphPath) {
        if (token == null || token != sCurrentToken || token.isExpired()) {
            return error("Invalid access token");
        }
        String path = graphPath.replaceAll("^/+|/+$", "");
        try {
            if (method.equals("DELETE")) {
                return sRequests.remove(path) ? ok(new JSONObject().put("success", true))
                        : error("Unknown object " + path);
            }
            if (path.equals("me")) {
                return token.getUserId().equals(sUserId)
                        ? ok(new JSONObject().put("id", sUserId).put("name", sUserName)) : error("Unknown user");
            }
            JSONArray data = new JSONArray();
            if (path.equals("me/friends")) {
                for (Map.Entry<String, String> friend : sFriends.entrySet()) {
                    data.put(new JSONObject().put("id", friend.getKey()).put("name", friend.getValue()));
                }
            } else if (path.equals("me/permissions")) {
                for (Map.Entry<String, Boolean> permission : sPermissions.entrySet()) {
                    data.put(new JSONObject().put("permission", permission.getKey())
                            .put("status", permission.getValue() ? "granted" : "declined"));
                }
            } else {
                return error("Unknown path " + graphPath);
            }
            return ok(new JSONObject().put("data", data));
        } catch (JSONException e) {
            return error(e.getMessage());
        }
    }

    private static GraphResponse ok(JSONObject object) {
        return new GraphResponse(object, null);
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(null, new FacebookException(message));
    }
}
