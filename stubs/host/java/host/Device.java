/*
 * The host's part of starting the game under Robolectric, as a device would: the expansion file
 * in the app's OBB folder (or not), the storage permission granted (or refused), the launcher
 * built and given focus, each started activity followed, and each startService run on the
 * running service (Robolectric only records it, beside each bind). Also describes what is on screen.
 * Used by the README's start command (StartGame) and by the tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alletra.goblindefenders2.GoblinDefenders;
import com.alletra.goblindefenders2.SplashActivityBase;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

import nativegame.NativeGame;

import playstore.BillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public final class Device {

    private static int sStartId;

    private Device() {}

    /** Puts (or removes) the main expansion file, of the size the splash expects, in the OBB folder. */
    public static void setExpansionFile(boolean present) throws IOException {
        SplashActivityBase.XAPKFile xf = SplashActivityBase.xAPKS[0];
        if (RuntimeEnvironment.getApplication().getObbDir() == null) {
            // the device's shared storage, where the OBB folder lives
            ShadowEnvironment.addExternalDir("sdcard");
        }
        File obb = new File(RuntimeEnvironment.getApplication().getObbDir(),
                "main." + xf.mFileVersion + "." + RuntimeEnvironment.getApplication().getPackageName() + ".obb");
        if (!present) {
            obb.delete();
            return;
        }
        obb.getParentFile().mkdirs();
        RandomAccessFile file = new RandomAccessFile(obb, "rw");
        file.setLength(xf.mFileSize);
        file.close();
    }

    public static void setStoragePermission(boolean granted) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        if (granted) {
            app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            app.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Answers the activity's last permission request as the system does (through its result
     * dispatch, which ends the request), granting or refusing the storage permission; a refusal
     * leaves the user free to be asked again.
     */
    public static void answerStoragePermission(Activity activity, boolean granted) {
        answerStoragePermission(activity, granted, true);
    }

    /**
     * As above; a refusal with askAgain false is the user's "don't ask again": the system then
     * shows no rationale and refuses every later request at once.
     */
    public static void answerStoragePermission(Activity activity, boolean granted, boolean askAgain) {
        setStoragePermission(granted);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, !granted && askAgain);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {
                        granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, result);
        idle();
    }

    /** Starts the launcher as the home screen does, and gives it focus. The installed app is signed. */
    public static ActivityController<SplashActivityBase> launch() {
        ShadowStartingContextImpl.clearStarts();
        BillingService.register(); // Play's billing service answers the game's bind
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[] {new Signature("0123456789abcdef")};
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivityBase.class);
        ActivityController<SplashActivityBase> splash = Robolectric.buildActivity(SplashActivityBase.class, main).setup();
        splash.windowFocusChanged(true);
        idle();
        return splash;
    }

    /** Starts the game activity if the given one asked for it (other started activities are passed over); null if it did not. */
    public static ActivityController<GoblinDefenders> follow(Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
            if (next == null) {
                return null;
            }
        } while (next.getComponent() == null
                || !GoblinDefenders.class.getName().equals(next.getComponent().getClassName()));
        ActivityController<GoblinDefenders> game = Robolectric.buildActivity(GoblinDefenders.class, next).setup();
        game.windowFocusChanged(true);
        idle();
        return game;
    }

    /** The whole start with the expansion file in place and the permission granted. */
    public static ActivityController<GoblinDefenders> startGame() throws IOException {
        setExpansionFile(true);
        setStoragePermission(true);
        return follow(launch().get());
    }

    /**
     * Runs what is queued on the main looper (the UI thread, and the GL thread's stand-in), and
     * each startService (never a bind) on the running service of its component (the one bound),
     * as a device delivers onStartCommand.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent start; (start = ShadowStartingContextImpl.nextStart()) != null; ) {
            Service service = runningService(start.getComponent());
            if (service != null) {
                service.onStartCommand(start, 0, ++sStartId);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The service instance Robolectric created when the component was bound; null when none runs. */
    private static Service runningService(ComponentName component) {
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Map<?, ?> records = ReflectionHelpers.getField(ReflectionHelpers.getField(instrumentation, "realBoundServices"), "records");
        Object record = records.get(component);
        return record == null ? null : (Service) ReflectionHelpers.getField(record, "service");
    }

    /**
     * Runs the main looper until the native record holds count calls (work on other threads posts
     * them there) or millis have passed; then the record.
     */
    public static List<NativeGame.Call> awaitCalls(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        idle();
        while (NativeGame.calls().size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        return NativeGame.calls();
    }

    /** What is on screen: the activity's views, the dialogs showing, the toasts shown. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : "") + "\n");
        describeView(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ", sb);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            sb.append("  dialog:");
            if (dialog instanceof AlertDialog) {
                CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
                if (title != null && title.length() > 0) {
                    sb.append(" title \"").append(title).append('"');
                }
                sb.append(" message \"").append(shadowOf((AlertDialog) dialog).getMessage()).append('"');
                for (int which = AlertDialog.BUTTON_NEUTRAL; which <= AlertDialog.BUTTON_POSITIVE; which++) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE) {
                        sb.append(" [").append(button.getText()).append(']');
                    }
                }
            }
            sb.append('\n');
        }
        // Toast texts are not printed: one of the game's toasts is a message the code keeps hidden.
        sb.append("  toasts shown: ").append(ShadowToast.shownToastCount()).append('\n');
        return sb.toString();
    }

    private static void describeView(View view, String indent, StringBuilder sb) {
        sb.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                sb.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            sb.append(view.getVisibility() == View.INVISIBLE ? " (invisible)" : " (gone)");
        }
        sb.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describeView(group.getChildAt(i), indent + "  ", sb);
            }
        }
    }

    /** The native game stand-in's record, a call a line. */
    public static String nativeRecord() {
        StringBuilder sb = new StringBuilder("== native game record\n");
        for (NativeGame.Call call : NativeGame.calls()) {
            sb.append("  ").append(call).append('\n');
        }
        return sb.toString();
    }
}
