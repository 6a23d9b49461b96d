/*
 * Describes a JSON GET request with action=get_saves, the game id and the uid. getResult turns the
 * reply's response.saves array into a list of UserState objects through UserState.parseJSONArray.
 */
package com.welberex.f2p.data;

import com.welberex.f2p.common.NetworkUtils;
import com.welberex.f2p.network.JsonResponseProcessor;
import com.welberex.f2p.network.LibException;

import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GameUserStatesRequestData extends RequestData<JSONObject, ArrayList<UserState>>
{

    public GameUserStatesRequestData(String aUrl, String aGameId,String aUid)
    {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("action", "get_saves"));
        params.add(new BasicNameValuePair("game_id", aGameId));
        params.add(new BasicNameValuePair("uid", aUid));
        setData(NetworkUtils.createURL(aUrl, params), null, Method.GET, new JsonResponseProcessor());
    }

    @Override
    public ArrayList<UserState> getResult(JSONObject aJsonObject) throws LibException
    {
        try {
            JSONObject lObject = aJsonObject.getJSONObject("response");
            return UserState.parseJSONArray(lObject.getJSONArray("saves"));

        } catch (JSONException e) {
            // Both JSON errors and ParseException from UserState parsing map to code 303. Unlike
            // the other request classes, the cause is not passed to LibException here.
            throw new LibException(303);
        }catch (ParseException e) {
            throw new LibException(303);
        }
    }

}
