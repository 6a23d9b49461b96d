package com.welberex.f2p.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One save in the list the save service gives: its id and the time it was stored.
 */
public class UserState {

	/** Format of the save time in the service's answer */
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final String mId;

	private final Date mTime;

	public UserState(String id, Date time) {
		mId = id;
		mTime = time;
	}

	public String getId() {
		return mId;
	}

	public Date getTime() {
		return mTime;
	}

	/**
	 * Reads [{"id":..., "time":"yyyy-MM-dd HH:mm:ss"}, ...]; an element without these fields or a
	 * time in another form throws ParseException.
	 */
	public static ArrayList<UserState> parseJSONArray(JSONArray array) throws ParseException {
		ArrayList<UserState> states = new ArrayList<UserState>();
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject item = array.getJSONObject(i);
				states.add(new UserState(item.getString("id"), format.parse(item.getString("time"))));
			} catch (JSONException e) {
				throw new ParseException(e.getMessage(), i);
			}
		}
		return states;
	}

}
