/*
 * Describes a GET request to a URL supplied by the caller, with no body. The reply is fetched as
 * raw bytes, and getResult passes them back untouched.
 */
package com.welberex.f2p.data;

import com.welberex.f2p.network.BytesResponseProcessor;
import com.welberex.f2p.network.LibException;

import java.net.URL;

public class GameUserStateRequestData extends RequestData<byte[], byte[]>
{
    public GameUserStateRequestData(URL aUrl) throws LibException
    {
        setData(aUrl, null, Method.GET, new BytesResponseProcessor());
    }

    @Override
    public byte[] getResult(byte[] aBytes) throws LibException {
        return aBytes;
    }

}
