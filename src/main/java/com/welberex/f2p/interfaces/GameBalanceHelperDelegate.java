package com.welberex.f2p.interfaces;

import com.welberex.f2p.network.LibException;

/**
 * Receives the results of GameBalanceHelper, and gives the service address when the config can't
 * be read.
 */
public interface GameBalanceHelperDelegate {

	String baseUrl();

	String gameId();

	void currentVersionUpToDate();

	void errorConfiguration(LibException exc);

	void errorOccured(LibException exc);

	void newVersionAvailable(String version);

	void newVersionDownloaded(byte[] balance);

}
