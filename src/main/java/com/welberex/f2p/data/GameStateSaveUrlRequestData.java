/*
 * Describes a JSON GET request with action=get_save, the game id, uid and save id. Empty values
 * are dropped from the query. getResult returns response.url from the reply as a URL object.
 */
package com.welberex.f2p.data;

import com.welberex.f2p.common.NetworkUtils;
import com.welberex.f2p.network.JsonResponseProcessor;
import com.welberex.f2p.network.LibException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GameStateSaveUrlRequestData extends RequestData<JSONObject, URL>
{
    public GameStateSaveUrlRequestData(String aUrl, String aGameId,String aUId,String aSaveId)
    {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("action", "get_save"));
        params.add(new BasicNameValuePair("game_id", aGameId));
        params.add(new BasicNameValuePair("uid", aUId));
        params.add(new BasicNameValuePair("save_id", aSaveId));

        setData(NetworkUtils.createURL(aUrl, params), null, Method.GET, new JsonResponseProcessor());
    }

    @Override
    public URL getResult(JSONObject aJsonObject) throws LibException {
        JSONObject jResponse ;
        try {
            jResponse = aJsonObject.getJSONObject("response");
            // Parsing the string into a URL can fail separately from the JSON lookup, so the two
            // catches below tell the cases apart.
            return new URL(jResponse.getString("url"));

        } catch (MalformedURLException e) {
            // An unparseable url string is reported with code -1000, distinct from the 303 used
            // when JSON keys are missing.
            throw new LibException(e, -1000);
        } catch (JSONException e) {
            throw new LibException(e, 303);
        }
    }
}
