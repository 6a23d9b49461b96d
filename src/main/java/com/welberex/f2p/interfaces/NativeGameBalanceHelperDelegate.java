/*
 * Declares every callback of the balance helper's delegate as a native method, so config lookups
 * and version or error notifications from the helper all run in native code through JNI.
 */
package com.welberex.f2p.interfaces;

import com.welberex.f2p.network.LibException;

public class NativeGameBalanceHelperDelegate implements GameBalanceHelperDelegate {

	/**
	 * Long value that Java only stores and returns through the accessors below.
	 */
	private long mHandler;
	
	public long getHandler() {
		return mHandler;
	}

	public void setHandler(long hndl) {
	    this.mHandler = hndl;
	}

	@Override
	public native String baseUrl();

	@Override
	public native String gameId();

	@Override
	public native void currentVersionUpToDate();

	@Override
	public native void errorConfiguration(LibException exc);

	@Override
	public native void errorOccured(LibException exc);

	@Override
	public native void newVersionAvailable(String version);

	@Override
	public native void newVersionDownloaded(byte[] balance);

}
