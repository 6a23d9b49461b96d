/*
 * Sends one HTTP request described by a RequestData object and returns its final value. It checks
 * connectivity, builds a GET or a JSON POST, runs it on a new DefaultHttpClient and, unless told
 * not to, rejects status codes of 300 or more. The body stream goes to the request's
 * ResponseProcessor, whose result the request data turns into the returned value. Failures surface
 * as LibException with a code for each kind of failure, and the finally block closes the body
 * stream, if opened, and shuts the client down.
 */
package com.welberex.f2p.network;

import android.content.Context;
import android.util.Log;

import com.welberex.f2p.common.NetworkUtils;
import com.welberex.f2p.data.RequestData;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class RequestProcessor {
	
	private static final String TAG = RequestProcessor.class.getSimpleName();

	/**
	 * RequestResult is what the response processor yields from the body; ParseResult is what the
	 * request data makes of it.
	 */
	public static <RequestResult, ParseResult> ParseResult sendRequest(Context context, 
			RequestData<RequestResult, ParseResult> requestData)
			throws LibException {
		
		InputStream stream = null;
		
		// Checked before any client exists, so an offline call fails at once with code -1009.
		if (!NetworkUtils.isNetworkConnected(context)) {
			Log.d(TAG, "No network");
			throw new LibException(-1009);
		}
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		
		try {
			
			HttpRequestBase httpRequest = null;
			if (requestData.getConnectionType() == RequestData.Method.GET) {
				httpRequest = new HttpGet(requestData.getUrl().toURI());
			} else {
				HttpPost httpPost = new HttpPost(requestData.getUrl().toURI());
                // The StringEntity constructor declares UnsupportedEncodingException, which is
                // caught below and mapped to code 303.
                httpPost.setEntity(new StringEntity(requestData.getRequest()));
                httpPost.addHeader("Accept", "application/json");
                httpPost.addHeader("Content-Type", "application/json");
                httpRequest = httpPost;
			}
			
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			
			// When the check is skipped, bodies sent with statuses of 300 or more are parsed like
			// successful ones.
			if (!requestData.isIgnoreResponseCode()) {
				checkResponseCode(httpResponse);
			}

			// Held in a variable outside the try so the finally block can close it even if parsing
			// throws.
			stream = httpResponse.getEntity().getContent();
			
            readHeaders(httpResponse.getAllHeaders());
			ResponseProcessor<RequestResult> responseProcessor = requestData.getResponseProcessor();
			RequestResult requestResult = responseProcessor.getResponse(stream);
			return requestData.getResult(requestResult);
			
		} catch (UnsupportedEncodingException e) {
			throw new LibException(e, 303);
		} catch (ClientProtocolException e) {
			throw new LibException(e, -1002);
		} catch (URISyntaxException e) {
			throw new LibException(e, -1000);
		} catch (IOException e) {
			throw new LibException(e, -3001);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					Log.e(TAG, "Could not close httpResponse.entity.content stream");
				}
			}
			// The client is made for this request alone: its connections go with it, a
			// response left unread after a bad status included.
			httpclient.getConnectionManager().shutdown();
		}
	
	}

	/**
	 * The LibException's code is the HTTP status itself: a 404 with reason "Not Found" gives code
	 * 404 and message "Bad response code 404 : Not Found".
	 */
	private static void checkResponseCode(HttpResponse httpResponse) throws IOException, LibException {
		int responseCode = httpResponse.getStatusLine().getStatusCode();
		if (responseCode >= 300) {
			String message = "Bad response code " + responseCode + " : " + httpResponse.getStatusLine().getReasonPhrase();
			LibException exception = new LibException(message, responseCode);
            Log.e(TAG, "Could not connect", exception);
			throw exception;
		}
	}

    /**
     * Logs every header on one debug line, each followed by " | ".
     */
    private static void readHeaders(Header[] headers) {
        StringBuilder responseBuilder = new StringBuilder();
        responseBuilder.append("Headers for response: \n");
        for (int i = 0; i < headers.length; i++) {
            responseBuilder.append(String.valueOf(headers[i])).append(" | ");
        }
        Log.d(TAG, responseBuilder.toString());
    }
}
