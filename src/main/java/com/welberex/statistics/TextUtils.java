package com.welberex.statistics;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TextUtils
{
	/**
	 * MD5 of the UTF-8 bytes of the string, as 32 lower-case hex digits.
	 */
	public static String getMD5(final String string)
	{
		byte[] digest = getPHPBinaryMD5(string);
		StringBuilder sb = new StringBuilder();

		for (byte b : digest)
			sb.append(String.format("%02x", b & 0xff));

		return sb.toString();
	}

	/**
	 * The raw 16-byte MD5, as PHP's md5($string, true) gives it.
	 */
	public static byte[] getPHPBinaryMD5(final String string)
	{
		try
		{
			return MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Base64 in one line, as PHP's base64_encode gives it.
	 */
	public static String getPHPBase64String(final byte[] data)
	{
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
