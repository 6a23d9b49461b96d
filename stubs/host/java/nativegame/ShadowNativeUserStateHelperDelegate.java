/*
 * Stand-in for the native side of com.welberex.f2p.interfaces.NativeUserStateHelperDelegate:
 * each call is recorded in NativeGame.
 */
package nativegame;

import com.welberex.f2p.data.UserState;
import com.welberex.f2p.interfaces.NativeUserStateHelperDelegate;
import com.welberex.f2p.network.LibException;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native methods here only append their calls to NativeGame's record, and no native code runs.
 * baseUrl and gameId answer with NativeGame's settings, which stay empty until a test or run sets
 * them.
 */
@Implements(NativeUserStateHelperDelegate.class)
public class ShadowNativeUserStateHelperDelegate {

    @Implementation
    protected String baseUrl() {
        NativeGame.record("baseUrl");
        return NativeGame.baseUrl;
    }

    @Implementation
    protected String gameId() {
        NativeGame.record("gameId");
        return NativeGame.gameId;
    }

    @Implementation
    protected void errorConfiguration(LibException exc) {
        NativeGame.record("errorConfiguration", exc);
    }

    @Implementation
    protected void successSaveUserState() {
        NativeGame.record("successSaveUserState");
    }

    @Implementation
    protected void errorSaveUserState(LibException exc) {
        NativeGame.record("errorSaveUserState", exc);
    }

    @Implementation
    protected void successGetUserStateList(ArrayList<UserState> stateList) {
        NativeGame.record("successGetUserStateList", stateList);
    }

    @Implementation
    protected void errorGetUserStateList(LibException exc) {
        NativeGame.record("errorGetUserStateList", exc);
    }

    @Implementation
    protected void successGetUserState(byte[] data) {
        NativeGame.record("successGetUserState", (Object) data);
    }

    @Implementation
    protected void errorGetUserState(LibException exc) {
        NativeGame.record("errorGetUserState", exc);
    }
}
