/*
 * Routes every delegate callback of the save helper to native code through JNI. The helper calls
 * baseUrl, gameId and errorConfiguration directly from its constructor, on the constructing
 * thread. Save, list and load results arrive later on the main looper through the helper's
 * Handler.
 */
package com.welberex.f2p.interfaces;

import com.welberex.f2p.data.UserState;
import com.welberex.f2p.network.LibException;

import java.util.ArrayList;

public class NativeUserStateHelperDelegate implements UserStateHelperDelegate {
	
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
	public native void errorConfiguration(LibException exc);

	@Override
	public native void successSaveUserState();

	@Override
	public native void errorSaveUserState(LibException exc);

	@Override
	public native void successGetUserStateList(ArrayList<UserState> stateList);

	@Override
	public native void errorGetUserStateList(LibException exc);

	@Override
	public native void successGetUserState(byte[] data);

	@Override
	public native void errorGetUserState(LibException exc);

}
