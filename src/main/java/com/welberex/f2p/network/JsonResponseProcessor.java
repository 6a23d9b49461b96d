/*
 * Reads a response body line by line, parses it as one JSON object and returns it, keeping the
 * object's re-serialized text as the stored response.
 */
package com.welberex.f2p.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseProcessor extends ResponseProcessor<JSONObject> {
	
	@Override
	public JSONObject getResponse(InputStream stream) throws IOException,
			LibException {
		
		JSONObject jsonResponse = null;
		
		BufferedReader rd = new BufferedReader(new InputStreamReader(stream));
	    String line = "";
	    StringBuilder stringBuilder = new StringBuilder();

	    while ((line = rd.readLine()) != null) {
	     // readLine drops line endings, so each line is rejoined with '\r'; an empty body leaves
	     // an empty string.
	     stringBuilder.append(line).append('\r');
	    }
	    
	    rd.close();
	    
	    try {
			jsonResponse = new JSONObject(stringBuilder.toString());
		} catch (JSONException e) {
			// Any parse failure, an empty body included, becomes a LibException with code 303.
			throw new LibException(e, 303);
		}

        // Stores the serialized object rather than the raw body, so spacing can differ from what
        // was received.
        setResponse(jsonResponse.toString());

		return jsonResponse;
	}

}
