/*
 * Stand-in for the native game library (libgame.so, cocos2d-x), which is not rebuilt here.
 * Under Robolectric the classes that declare `native` methods are shadowed (see
 * src/test/resources/robolectric.properties); each shadow records its call here, in order, with
 * its arguments. The few native methods that return a value answer from the settings below, which
 * a test or a run gives.
 */
package nativegame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeGame {

    /** One call into the native side: the method's name and its arguments. */
    public static final class Call {
        public final String method;
        public final Object[] args;

        Call(String method, Object[] args) {
            this.method = method;
            this.args = args;
        }

        @Override
        public String toString() {
            return method + Arrays.deepToString(args);
        }
    }

    private static final List<Call> sCalls = new ArrayList<Call>();

    /** What the delegates' baseUrl() and gameId() answer; empty when none is given. */
    public static volatile String baseUrl = "";
    public static volatile String gameId = "";

    private NativeGame() {}

    public static void record(String method, Object... args) {
        synchronized (sCalls) {
            sCalls.add(new Call(method, args));
        }
    }

    /** The calls so far, oldest first. */
    public static List<Call> calls() {
        synchronized (sCalls) {
            return new ArrayList<Call>(sCalls);
        }
    }

    /** Forgets the calls and the settings. */
    public static void clear() {
        synchronized (sCalls) {
            sCalls.clear();
        }
        baseUrl = "";
        gameId = "";
    }
}
