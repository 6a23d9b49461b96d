/*
 * Checked exception that carries an integer code beside the usual message and cause; the shown
 * callers pass negative codes, 303 or an HTTP status.
 */
package com.welberex.f2p.network;

public class LibException extends Exception {
	
	private static final long serialVersionUID = 5077717041243029400L;
	
	private int mCode;
	
	/**
	 * Sets only the code, so the message and cause stay null.
	 */
	public LibException(int code) {
		mCode = code;
	}
	
	public LibException(String detailMessage, Throwable throwable, int code) {
		super(detailMessage, throwable);
		mCode = code;
	}
	
	public LibException(String detailMessage, int code) {
		super(detailMessage);
		mCode = code;
	}
	
	public LibException(Throwable throwable, int code) {
		super(throwable);
		mCode = code;
	}
	
	public int getCode() {
		return mCode;
	}

}
