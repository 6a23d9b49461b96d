package com.welberex.f2p.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class EncodeUtils {

	/**
	 * Decodes Base64 text (as the values of f2p_config are written) into a UTF-8 string.
	 */
	public static String decodeBase64(String aText) {
		try {
			return new String(Base64.decode(aText.trim(), Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

}
