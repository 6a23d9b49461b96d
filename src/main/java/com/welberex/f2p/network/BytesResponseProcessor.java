/*
 * Reads a response body fully into a byte array and returns those bytes, keeping a UTF-8 decoding
 * of them as the stored response text.
 */
package com.welberex.f2p.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BytesResponseProcessor extends ResponseProcessor<byte[]> {

	@Override
	public byte[] getResponse(InputStream stream) throws IOException, LibException {
		
		byte[] byteArray = readByteArray(stream);
		// Decoding happens only after the whole body is read; bytes that are not valid UTF-8
		// become replacement characters instead of failing.
		String response = new String(byteArray, "UTF-8");
		setResponse(response);
		return byteArray;
		
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1; any exception, IOException included, is
	 * rethrown as a LibException with code -1004.
	 */
	private byte[] readByteArray(InputStream stream) throws IOException, LibException {
		
		try {
			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int len = 0;
			while ((len = stream.read(buffer)) != -1) {
				byteBuffer.write(buffer, 0, len);
			}
			
			return byteBuffer.toByteArray();
			
		} catch (Exception e) {
			throw new LibException(e, -1004);
		}
	}

}
