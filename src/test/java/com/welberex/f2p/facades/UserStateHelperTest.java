/*
 * Tests how UserStateHelper saves, lists and loads per-player state slots against a local
 * F2pServer, with results reported through the native delegate into the NativeGame record. The
 * work runs in the background, so after each step awaitCalls waits for the record to reach a
 * running total; the total is never reset inside a test. awaitCalls, assertError and noConfig are
 * also used by GameBalanceHelperTest.
 */
package com.welberex.f2p.facades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.welberex.f2p.data.UserState;
import com.welberex.f2p.interfaces.NativeGameBalanceHelperDelegate;
import com.welberex.f2p.interfaces.NativeUserStateHelperDelegate;
import com.welberex.f2p.network.LibException;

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
public class UserStateHelperTest {

    private F2pServer server;
    private UserStateHelper helper;

    @Before
    public void setUp() throws Exception {
        NativeGame.clear();
        server = F2pServer.start();
        helper = new UserStateHelper(RuntimeEnvironment.getApplication(), "player1", new NativeUserStateHelperDelegate());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits (bounded) until the background work has posted `count` calls, running the main looper. */
    static List<NativeGame.Call> awaitCalls(int count) throws InterruptedException {
        List<NativeGame.Call> calls = Device.awaitCalls(count, 10000);
        // Requiring the exact size catches extra calls as well as missing ones.
        assertEquals(count, calls.size());
        return calls;
    }

    /**
     * An error report carries a LibException as its first argument; its code is either the HTTP
     * status, such as 404, or one of the negative codes seen below.
     */
    static void assertError(NativeGame.Call call, String method, int code) {
        assertEquals(method, call.method);
        assertEquals(code, ((LibException) call.args[0]).getCode());
    }

    /** A context whose resources can't be had, so f2p_config can't be read. */
    static Context noConfig() {
        // getApplicationContext returns the wrapper itself, so a helper that switches to the
        // application context still meets the failing getResources.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Resources getResources() {
                throw new Resources.NotFoundException("no resources");
            }
        };
    }

    @Test
    public void savesTwoStatesListsThemAndLoadsOneBack() throws Exception {
        // Zero, negative, CR and LF bytes check that binary state comes back unchanged.
        byte[] second = {0, 1, -1, 10, 13, 'g', 'd'};
        helper.saveUserState("slot1", "first".getBytes("UTF-8"));
        awaitCalls(1);
        helper.saveUserState("slot2", second);
        awaitCalls(2);
        helper.getUserStates();
        awaitCalls(3);
        helper.getUserState("slot2");
        List<NativeGame.Call> calls = awaitCalls(4);
        assertEquals("[successSaveUserState[], successSaveUserState[]]", calls.subList(0, 2).toString());
        assertEquals("successGetUserStateList", calls.get(2).method);
        @SuppressWarnings("unchecked")
        List<UserState> states = (List<UserState>) calls.get(2).args[0];
        // Slots come back in the order they were saved, and each has a save time near now; the 60
        // s margin allows for the delays of the round trip.
        assertEquals(2, states.size());
        assertEquals("slot1", states.get(0).getId());
        assertEquals("slot2", states.get(1).getId());
        assertTrue(Math.abs(states.get(1).getTime().getTime() - System.currentTimeMillis()) < 60000);
        NativeGame.Call state = calls.get(3);
        assertEquals("successGetUserState", state.method);
        assertArrayEquals(second, (byte[]) state.args[0]);
    }

    @Test
    public void errorsReachTheDelegateAndBadCallsAreRefused() throws Exception {
        helper.getUserState("unknown");
        assertError(awaitCalls(1).get(0), "errorGetUserState", 404);
        try {
            // An empty slot id is refused on the calling thread with IllegalArgumentException and
            // records nothing, so the next error is the second call.
            helper.getUserState("");
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // With the server stopped, a save and a listing both fail with code -3001.
        server.stop();
        helper.saveUserState("slot1", new byte[] {1});
        assertError(awaitCalls(2).get(1), "errorSaveUserState", -3001);
        helper.getUserStates();
        assertError(awaitCalls(3).get(2), "errorGetUserStateList", -3001);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a load fails with -1009.
        shadowOf(cm).setActiveNetworkInfo(null);
        helper.getUserState("slot1");
        assertError(awaitCalls(4).get(3), "errorGetUserState", -1009);

        // Once disabled, the helper ignores calls without throwing or calling the delegate, even
        // for an empty id; idling the main looper shows nothing was posted, since the count stays
        // at 4.
        helper.setEnable(false);
        helper.saveUserState("slot1", null);
        helper.getUserState("");
        helper.getUserStates();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, NativeGame.calls().size());
    }

    @Test
    public void unreadableConfigFallsBackToTheDelegateOrReportsIt() throws Exception {
        // With the config unreadable, the helper asks the delegate for the base URL and game id,
        // which NativeGame answers with these values, then lists the slots; none are stored, so
        // the list is empty.
        NativeGame.baseUrl = "http://127.0.0.1:47913/save";
        NativeGame.gameId = "goblindefenders2";
        helper = new UserStateHelper(noConfig(), "player1", new NativeUserStateHelperDelegate());
        helper.getUserStates();
        assertEquals("[baseUrl[], gameId[], successGetUserStateList[[]]]", awaitCalls(3).toString());

        NativeGame.clear();
        helper = new UserStateHelper(noConfig(), "player1", new NativeUserStateHelperDelegate());
        assertFalse(helper.isEnable());
        GameBalanceHelper balance = new GameBalanceHelper(noConfig(), new NativeGameBalanceHelperDelegate());
        assertFalse(balance.isEnable());
        // Here each helper ends up disabled and records three calls, the third an
        // errorConfiguration with code 88, so six in all.
        List<NativeGame.Call> calls = NativeGame.calls();
        assertEquals(6, calls.size());
        assertError(calls.get(2), "errorConfiguration", 88);
        assertError(calls.get(5), "errorConfiguration", 88);
    }
}
