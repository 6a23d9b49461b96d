/*
 * Stand-in for the Facebook SDK's GraphResponse: the answer's JSON object, or an error (and then
 * no object).
 */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {

    private final JSONObject mObject;
    private final FacebookException mError;

    GraphResponse(JSONObject object, FacebookException error) {
        mObject = object;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mObject;
    }

    public FacebookException getError() {
        return mError;
    }
}
