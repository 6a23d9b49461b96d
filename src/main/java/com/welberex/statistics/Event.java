/*
 * Holds one analytics event (name, time stamp, session id and string parameters) as a serializable
 * value whose toString joins those fields; getMd5Hash returns a set hash or else hashes that
 * string.
 */
package com.welberex.statistics;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Event implements Serializable
{
	private static final long serialVersionUID = -4203147168010325416L;

	private String name = "";
	private long timeStamp = 0;
	private Map<String, String> params = new HashMap<String, String>();
	private String sessionID = "";

	private String md5hash = "";

	public Event(final String eventName, final long eventTimeStamp, final String sessionID, final Map<String, String> eventParams)
	{
		this.name = eventName;
		this.timeStamp = eventTimeStamp;
		this.sessionID = sessionID;

		// Null keeps the empty map; otherwise the caller's map is kept by reference, not copied.
		if (eventParams != null)
			this.params = eventParams;
	}

	public String getName()
	{
		return name;
	}

	public Map<String, String> getParams()
	{
		// Проверяем что мап параметров инициализирован
		if (params == null)
			params = new HashMap<String, String>();

		return params;
	}

	public long getTimeStamp()
	{
		return timeStamp;
	}

	@Override
	public String toString()
	{
		return getName() + ", " + getTimeStamp() + ", " + getSessionID() + ", " +  getParams().toString();
	}

	public String getSessionID()
	{
		return sessionID;
	}

	public String getMd5Hash()
	{
		// An unset hash is recomputed from toString on each call and not stored.
		if (md5hash.isEmpty())
			return TextUtils.getMD5(this.toString());
		
		return md5hash;
	}

	public void setMd5Hash(String md5hash)
	{
		this.md5hash = md5hash;
	}
}
