/*
 * Stand-in for the native side of com.welberex.f2p.interfaces.NativeGameBalanceHelperDelegate:
 * each call is recorded in NativeGame.
 */
package nativegame;

import com.welberex.f2p.interfaces.NativeGameBalanceHelperDelegate;
import com.welberex.f2p.network.LibException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native methods here only append their calls to NativeGame's record. baseUrl and gameId
 * answer with NativeGame's settings, which stay empty until a test sets them.
 */
@Implements(NativeGameBalanceHelperDelegate.class)
public class ShadowNativeGameBalanceHelperDelegate {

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
    protected void currentVersionUpToDate() {
        NativeGame.record("currentVersionUpToDate");
    }

    @Implementation
    protected void errorConfiguration(LibException exc) {
        NativeGame.record("errorConfiguration", exc);
    }

    @Implementation
    protected void errorOccured(LibException exc) {
        NativeGame.record("errorOccured", exc);
    }

    @Implementation
    protected void newVersionAvailable(String version) {
        NativeGame.record("newVersionAvailable", version);
    }

    @Implementation
    protected void newVersionDownloaded(byte[] balance) {
        NativeGame.record("newVersionDownloaded", (Object) balance);
    }
}
