/*
 * Describes a JSON GET request with action=get_balance and the game id. getResult pulls
 * response.hash and response.url out of the reply into a two-element array, with the hash first
 * and the URL second.
 */
package com.welberex.f2p.data;

import com.welberex.f2p.common.NetworkUtils;
import com.welberex.f2p.network.JsonResponseProcessor;
import com.welberex.f2p.network.LibException;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceSaveUrlRequestData extends RequestData<JSONObject, String[]>
{
    public BalanceSaveUrlRequestData(String aUrl,String aGameId)
    {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("action", "get_balance"));
        // An empty or null game id is dropped from the query by createURL rather than sent as an
        // empty value.
        params.add(new BasicNameValuePair("game_id", aGameId));
        setData(NetworkUtils.createURL(aUrl, params), null, Method.GET, new JsonResponseProcessor());
    }

    @Override
    public String[] getResult(JSONObject aJsonObject) throws LibException {
        JSONObject jResponse ;
        try {
            jResponse = aJsonObject.getJSONObject("response");
            String url= jResponse.getString("url");

            return new String[]{
                    jResponse.getString("hash"),
                    url,
                    };
        }  catch (JSONException e) {
            // A missing response object, hash or url key becomes a LibException with code 303.
            throw new LibException(e, 303);
        }
    }
}
