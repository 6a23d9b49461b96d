/*
 * Base for request descriptions. A subclass calls setData in its constructor to fix the URL, an
 * optional body, the HTTP method and the ResponseProcessor that turns the reply into
 * RequestResult. It also implements getResult to convert that RequestResult into the ParseResult
 * its caller wants. The getters expose these settings to whatever performs the request. Every
 * field stays null until setData runs.
 */
package com.welberex.f2p.data;

import com.welberex.f2p.network.LibException;
import com.welberex.f2p.network.ResponseProcessor;

import java.net.URL;

public abstract class RequestData<RequestResult, ParseResult> {

    public static enum Method {

        GET("GET"), POST("POST");
        private final String mMethod;

        private Method(String aMethod) {
            mMethod = aMethod;
        }

        @Override
        public String toString() {
            // Returns the text stored for the constant, e.g. "POST" for POST.
            return mMethod;
        }
    }

    private URL mUrl;

    /**
     * Body text to send. In the shown subclasses it is null for GET and a Base64 string for POST.
     */
    private String mRequest;

    private Method mConnectionType;

    private ResponseProcessor<RequestResult> mResponseProcessor;
    /**
     * False unless the five-argument setData is used; none of the shown subclasses call that
     * overload.
     */
    private boolean mIgnoreResponseCode = false;

    public URL getUrl() {
        return mUrl;
    }

    public String getRequest() {
        return mRequest;
    }

    public boolean isIgnoreResponseCode() {
        return mIgnoreResponseCode;
    }

    public Method getConnectionType() {
        return mConnectionType;
    }

    public ResponseProcessor<RequestResult> getResponseProcessor() {
        return mResponseProcessor;
    }

    protected void setData(final URL aUrl, final String aRequest,
                           final Method aConnectionType,
                           final ResponseProcessor<RequestResult> aResponseProcessor) {
        mUrl = aUrl;
        mRequest = aRequest;
        mConnectionType = aConnectionType;
        mResponseProcessor = aResponseProcessor;
    }

    protected void setData(final URL aUrl, final String aRequest,
                           final Method aConnectionType,
                           final ResponseProcessor<RequestResult> aResponseProcessor,
                           final boolean aIgnoreResponseCode) {
        // Sets the four shared fields first, then records the flag, so both overloads leave the
        // object set up the same way apart from mIgnoreResponseCode.
        setData(aUrl, aRequest, aConnectionType, aResponseProcessor);
        mIgnoreResponseCode = aIgnoreResponseCode;
    }

    public abstract ParseResult getResult(RequestResult aRequestResult) throws LibException;
}
