/*
 * Base for body parsers: a subclass turns a stream into a typed result and records a text form
 * through setResponse, read back later with the no-argument getResponse.
 */
package com.welberex.f2p.network;

import java.io.IOException;
import java.io.InputStream;

public abstract  class ResponseProcessor<RequestResult> {

    private String mResponse;

	public abstract RequestResult getResponse(InputStream stream) throws IOException, LibException;

    public void setResponse(String response) {
        mResponse = response;
    }

    public String getResponse() {
        return mResponse;
    }

}
