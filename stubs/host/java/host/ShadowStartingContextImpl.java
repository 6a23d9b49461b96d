/*
 * Part of the host stand-in: Robolectric's own ContextImpl shadow, which also keeps each
 * startService for Device. Robolectric records binds and starts alike and calls no
 * onStartCommand; Device delivers what was queued here, and only that, as a device does.
 */
package host;

import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowStartingContextImpl extends ShadowContextImpl {

    private static final List<Intent> sStarts = new ArrayList<>();

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        synchronized (sStarts) {
            sStarts.add(new Intent(service));
        }
        return super.startService(service);
    }

    /** The oldest start not yet delivered, or null. */
    static Intent nextStart() {
        synchronized (sStarts) {
            return sStarts.isEmpty() ? null : sStarts.remove(0);
        }
    }

    /** Forgets the starts of an earlier run (Robolectric keeps a shadow's statics). */
    static void clearStarts() {
        synchronized (sStarts) {
            sStarts.clear();
        }
    }
}
