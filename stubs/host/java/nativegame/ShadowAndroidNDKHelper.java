/*
 * Stand-in for the native side of com.easyndk.classes.AndroidNDKHelper: each message the Java side
 * sends is recorded in NativeGame (its name, and its parameters as JSON text or null).
 */
package nativegame;

import com.easyndk.classes.AndroidNDKHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidNDKHelper.class)
public class ShadowAndroidNDKHelper {

    @Implementation
    protected static void nativeReceiveMessage(String name, String params) {
        NativeGame.record("nativeReceiveMessage", name, params);
    }
}
