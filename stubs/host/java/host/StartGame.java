/*
 * The README's start command: starts the game under Robolectric as a device would and prints the
 * screens it passes through and the native game stand-in's record. Run it with
 *   mvn -B -q test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false [-Dobb=missing] [-Dpermission=refuse]
 * (the expansion file is present and the storage permission granted unless told otherwise).
 */
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        Device.setExpansionFile(!"missing".equals(System.getProperty("obb")));
        Device.setStoragePermission(!"refuse".equals(System.getProperty("permission")));
        Activity splash = Device.launch().get();
        System.out.print(Device.describe(splash));
        ActivityController<?> game = Device.follow(splash);
        if (game != null) {
            System.out.print(Device.describe(game.get()));
        }
        System.out.print(Device.nativeRecord());
    }
}
