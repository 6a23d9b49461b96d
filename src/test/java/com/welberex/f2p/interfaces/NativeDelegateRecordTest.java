/*
 * Checks that NativeGameBalanceHelperDelegate passes its calls to the NativeGame record and that
 * gameId returns the value set on NativeGame.
 */
package com.welberex.f2p.interfaces;

import static org.junit.Assert.assertEquals;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeDelegateRecordTest {

    @Before
    public void clearRecord() {
        NativeGame.clear();
    }

    @Test
    public void delegateCallsReachTheNativeRecord() {
        NativeGame.gameId = "gd2";
        NativeGameBalanceHelperDelegate delegate = new NativeGameBalanceHelperDelegate();
        assertEquals("gd2", delegate.gameId());
        delegate.newVersionAvailable("7");
        // Reading gameId is itself recorded, so it appears before newVersionAvailable.
        assertEquals("[gameId[], newVersionAvailable[7]]", NativeGame.calls().toString());
    }
}
