package com.welberex.f2p.interfaces;

import com.welberex.f2p.data.UserState;
import com.welberex.f2p.network.LibException;

import java.util.ArrayList;

/**
 * Receives the results of UserStateHelper, and gives the service address when the config can't
 * be read.
 */
public interface UserStateHelperDelegate {

	String baseUrl();

	String gameId();

	void errorConfiguration(LibException exc);

	void successSaveUserState();

	void errorSaveUserState(LibException exc);

	void successGetUserStateList(ArrayList<UserState> stateList);

	void errorGetUserStateList(LibException exc);

	void successGetUserState(byte[] data);

	void errorGetUserState(LibException exc);

}
