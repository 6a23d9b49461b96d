/*
 * Runs GameBalanceHelper against a local F2pServer and checks what it reports about a balance
 * version, through the NativeGame record that the native delegate writes to. A new server is
 * started and the record cleared before each test, and the server is stopped after it. Results
 * arrive from background work, so tests wait with UserStateHelperTest.awaitCalls.
 */
package com.welberex.f2p.facades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.welberex.f2p.interfaces.NativeGameBalanceHelperDelegate;

import f2pserver.F2pServer;

import host.Device;

import java.util.List;

import nativegame.NativeGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameBalanceHelperTest {

    private F2pServer server;
    private GameBalanceHelper helper;

    @Before
    public void setUp() throws Exception {
        NativeGame.clear();
        server = F2pServer.start();
        helper = new GameBalanceHelper(RuntimeEnvironment.getApplication(), new NativeGameBalanceHelperDelegate());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void upToDateOrNewVersionDownloaded() throws Exception {
        byte[] balance = "<balance gold=\"5\"/>".getBytes("UTF-8");
        // The server holds version 7 of this app's balance.
        server.putBalance("goblindefenders2", "7", balance);
        // Asking with the current version 7 gives only currentVersionUpToDate.
        helper.updateBalance("7");
        assertEquals("[currentVersionUpToDate[]]", UserStateHelperTest.awaitCalls(1).toString());
        // With the older version 6, two more calls follow: newVersionAvailable with 7, then
        // newVersionDownloaded with the stored bytes; the record isn't cleared in between, so the
        // count to wait for is 3.
        helper.updateBalance("6");
        List<NativeGame.Call> calls = UserStateHelperTest.awaitCalls(3);
        assertEquals("newVersionAvailable[7]", calls.get(1).toString());
        assertEquals("newVersionDownloaded", calls.get(2).method);
        assertArrayEquals(balance, (byte[]) calls.get(2).args[0]);
    }

    @Test
    public void withoutADelegateAnUpdateTellsNoOne() throws Exception {
        server.putBalance("goblindefenders2", "7", "<balance/>".getBytes("UTF-8"));
        // With a null delegate, both the up-to-date case and the outdated case must run without
        // any call or error.
        final GameBalanceHelper silent = new GameBalanceHelper(RuntimeEnvironment.getApplication(), null);
        Thread update = new Thread(new Runnable() {
            @Override
            public void run() {
                silent.updateBalance("7");
                silent.updateBalance("6");
            }
        });
        // The updates run on their own thread and are joined, then Device.idle runs anything
        // posted to the main thread before the empty record is checked.
        update.start();
        update.join();
        Device.idle();
        assertEquals("[]", NativeGame.calls().toString());
    }

    @Test
    public void serverWithoutABalanceAnswersAnError() throws Exception {
        // No balance is stored, so the server answers 404, which is reported as errorOccured.
        helper.updateBalance("7");
        UserStateHelperTest.assertError(UserStateHelperTest.awaitCalls(1).get(0), "errorOccured", 404);
    }
}
