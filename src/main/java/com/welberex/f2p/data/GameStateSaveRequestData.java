/*
 * Describes a POST request whose query carries action=save, the game id, the uid and the save id.
 * The body is the state bytes encoded as Base64. getResult reports success only when the JSON
 * reply's response.status equals 1.
 */
package com.welberex.f2p.data;

import android.util.Base64;

import com.welberex.f2p.common.NetworkUtils;
import com.welberex.f2p.network.JsonResponseProcessor;
import com.welberex.f2p.network.LibException;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GameStateSaveRequestData extends RequestData<JSONObject, Boolean>
{
    public GameStateSaveRequestData(String aUrl, String aGameId, String aUid, String aSaveId, byte[] aData)
    {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("action", "save"));
        params.add(new BasicNameValuePair("game_id", aGameId));
        params.add(new BasicNameValuePair("uid", aUid));
        params.add(new BasicNameValuePair("save_id", aSaveId));
        // Base64.DEFAULT inserts line breaks into the encoded body, so the text sent is multi-line
        // for longer data. aData must not be null.
        setData(NetworkUtils.createURL(aUrl, params), Base64.encodeToString(aData,Base64.DEFAULT), Method.POST, new JsonResponseProcessor());
    }

    @Override
    public Boolean getResult(JSONObject aJsonObject) throws LibException {
        int status ;
        try {
            status = aJsonObject.getJSONObject("response").getInt("status");

            // Any other integer status, such as 0 or 2, gives false; a missing or non-integer
            // status falls through to the 303 exception instead.
            return status == 1;

        }  catch (JSONException e) {
            throw new LibException(e, 303);
        }
    }
}
