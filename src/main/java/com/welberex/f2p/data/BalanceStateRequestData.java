/*
 * Describes a GET request to a URL supplied by the caller, with no body. The reply is read as raw
 * bytes, and getResult returns them unchanged.
 */
package com.welberex.f2p.data;

import com.welberex.f2p.network.BytesResponseProcessor;
import com.welberex.f2p.network.LibException;

import java.net.URL;

public class BalanceStateRequestData extends RequestData<byte[], byte[]>
{
    public BalanceStateRequestData(URL aUrl) {
        setData(aUrl, null, Method.GET, new BytesResponseProcessor());
    }

    @Override
    public byte[] getResult(byte[] aBytes) throws LibException {
        return aBytes;
    }

}
