/*
 * Drives the static GD2Helper calls the native game makes: dialogs, links, mail, device facts,
 * store and metadata flags, permissions, analytics, ads and picture downloads. startGame launches
 * the game before each test and clears the NativeGame record, so NativeGame.calls() lists only
 * this test's native calls, in order. click(), back(), lastStarted() and answerPermissions() act
 * as the player or the system and idle the main looper around each step, so posted work has run
 * before the next check. Picture downloads come from a local HttpServer, and statistics events are
 * read back from the files EventSavesManager saves.
 */
package com.alletra.gd2utils;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.KeyEvent;

import com.alletra.goblindefenders2.GoblinDefenders;
import com.alletra.goblindefenders2.R;
import com.crashlytics.android.Crashlytics;
import com.ironsource.mediationsdk.IronSource;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welberex.statistics.Event;
import com.welberex.statistics.EventSavesManager;

import host.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nativegame.NativeGame;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GD2HelperTest {

    /**
     * Extra keys of the platform's permission request intent: the names are read from the game's
     * request, and the reply carries both keys.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private GoblinDefenders game;

    @Before
    public void startGame() throws Exception {
        // static: a test account marks purchases for the process's life; the stand-in keeps its video
        ReflectionHelpers.setStaticField(GD2Helper.class, "testPurchase", false);
        IronSource.makeRewardedVideoAvailable(false);
        // The activity instance from the controller, which the shadows and helpers below work on.
        game = Device.startGame().get();
        // Cleared after the start, so calls made while launching do not appear in any test's
        // record.
        NativeGame.clear();
    }

    @Test
    public void dialogChoicesReachTheNativeGameInOrder() {
        GD2Helper.showReview("Rate?", "Y", "L", "N");
        click(AlertDialog.BUTTON_POSITIVE);
        // The positive choice also starts an activity whose data URI has the market scheme.
        assertEquals("market", lastStarted().getData().getScheme());
        GD2Helper.showReview("Rate?", "Y", "L", "N");
        click(AlertDialog.BUTTON_NEUTRAL);
        GD2Helper.showReview("Rate?", "Y", "L", "N");
        click(AlertDialog.BUTTON_NEGATIVE);
        GD2Helper.showAlertProfile("P", "Sync?", "C", "S");
        click(AlertDialog.BUTTON_POSITIVE);
        GD2Helper.showAlertProfile("P", "Sync?", "C", "S");
        click(AlertDialog.BUTTON_NEGATIVE);
        GD2Helper.showAlert(7, "E", "Go?", "N", "Y");
        click(AlertDialog.BUTTON_POSITIVE);
        // The negative button of showAlert sends nothing, so only event 7 appears in the record.
        GD2Helper.showAlert(8, "E", "Go?", "N", "Y");
        click(AlertDialog.BUTTON_NEGATIVE);
        GD2Helper.showExitAlert("X", "Quit?", "Y", "N");
        // Only the positive click on the exit dialog reaches the native game, as exitGame.
        click(AlertDialog.BUTTON_NEGATIVE);
        GD2Helper.showExitAlert("X", "Quit?", "Y", "N");
        click(AlertDialog.BUTTON_POSITIVE);
        // The record traced click by click: positive, neutral and negative on the rating dialog
        // give 1, 0 and 2; the profile dialog gives syncProgress or requestCleanProfile; the two
        // showAlert calls and two exit dialogs add one call each.
        assertEquals("[reviewResult[1], reviewResult[0], reviewResult[2], syncProgress[], requestCleanProfile[],"
                + " sendEvent[7], exitGame[]]", NativeGame.calls().toString());
    }

    @Test
    public void backDismissesSilentlyButNotOnEvent182AndCancelCleansTheProfile() {
        GD2Helper.showReview("Rate?", "Y", "L", "N");
        // Back closes the rating dialog and the ordinary alert without any native call, as the
        // record at the end shows.
        assertFalse(back().isShowing());
        GD2Helper.showAlert(5, "E", "Go?", "N", "Y");
        assertFalse(back().isShowing());
        GD2Helper.showAlert(182, "E", "Go?", "N", "Y");
        // For event 182 back is ignored: the dialog stays open until a button is pressed, and its
        // positive click sends sendEvent[182].
        assertTrue(back().isShowing());
        click(AlertDialog.BUTTON_POSITIVE);
        GD2Helper.showAlertProfile("P", "Sync?", "C", "S");
        Device.idle();
        // Cancelling the profile dialog gives the same requestCleanProfile call as its negative
        // button.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Device.idle();
        assertEquals("[sendEvent[182], requestCleanProfile[]]", NativeGame.calls().toString());
    }

    @Test
    public void linksOpenTheirPages() {
        // An http link is opened unchanged.
        GD2Helper.openUrl("http://game.example/news");
        assertEquals("http://game.example/news", lastStarted().getDataString());
        // The vk scheme is replaced by http, keeping host and path.
        GD2Helper.openUrl("vk://vk.com/goblins");
        assertEquals("http://vk.com/goblins", lastStarted().getDataString());
        // With no Facebook app installed, an fb profile link becomes the web page of that profile
        // id.
        GD2Helper.openUrl("fb://profile/1234");
        assertEquals("https://www.facebook.com/1234", lastStarted().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once the package com.facebook.katana is installed, the same link opens through the app's
        // facewebmodal form instead.
        shadowOf(game.getPackageManager()).installPackage(facebook);
        GD2Helper.openUrl("fb://profile/1234");
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/1234", lastStarted().getDataString());

        // updateGame opens the store URL it is given as it is.
        GD2Helper.updateGame("market://details?id=gd2");
        assertEquals("market://details?id=gd2", lastStarted().getDataString());
        GD2Helper.openSettings();
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, lastStarted().getAction());
        // hideMainActivity moves the game's task to the back instead of finishing it.
        GD2Helper.hideMainActivity();
        assertTrue(shadowOf(game).isTaskMovedToBack());
    }

    @Test
    public void mailCarriesTheSupportAddressTheSubjectAndTheCopiedAttachment() throws Exception {
        // These build values make up the subject; the manufacturer is expected with its first
        // letter capitalised.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G930F");
        ShadowBuild.setVersionRelease("7.0");
        // The attachment is written to internal storage; showMail is expected to copy it to the
        // external files dir and attach the copy.
        write(new File(game.getFilesDir(), "log.txt"), "battle log".getBytes("UTF-8"));
        GD2Helper.showMail("<b>Help</b>", "log.txt");
        Intent chooser = lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Arrays.asList("support@mail.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals(game.getString(R.string.app_mail) + " ver:1.0(1) device:Samsung SM-G930F firmware:7.0",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is given as HTML; the mail text is expected with the tags removed.
        assertEquals("Help", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
        File copy = new File(game.getExternalFilesDir(null), "log.txt");
        assertEquals(Uri.fromFile(copy), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("battle log", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        // as a device starts it: a file:// attachment may leave the app only below target 24
        if (game.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            StrictMode.enableDeathOnFileUriExposure();
        }
        chooser.migrateExtraStreamToClipData(game);
        chooser.prepareToLeaveProcess(game);

        // An empty file name attaches no stream at all.
        GD2Helper.showMail("Hi", "");
        assertNull(((Intent) lastStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        // With this on, startActivity fails when nothing resolves the intent, as with no mail app;
        // the helper then shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        GD2Helper.showMail("Hi", null);
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceFactsComeFromTheDevice() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile connected and Wi-Fi not: there is internet, but isWifi is false.
        shadowOf(cm).setNetworkInfo(TYPE_MOBILE, network(TYPE_MOBILE, true));
        shadowOf(cm).setNetworkInfo(TYPE_WIFI, network(TYPE_WIFI, false));
        assertTrue(GD2Helper.checkInternets());
        assertFalse(GD2Helper.isWifi());
        // Wi-Fi connected and no mobile network: both checks are true.
        shadowOf(cm).setNetworkInfo(TYPE_WIFI, network(TYPE_WIFI, true));
        shadowOf(cm).setNetworkInfo(TYPE_MOBILE, null);
        assertTrue(GD2Helper.checkInternets());
        assertTrue(GD2Helper.isWifi());
        // Neither network exists: both checks are false.
        shadowOf(cm).setNetworkInfo(TYPE_WIFI, null);
        assertFalse(GD2Helper.checkInternets());
        assertFalse(GD2Helper.isWifi());

        // Registers 2000000 blocks, 1500000 free and 1000000 available; ShadowStatFs uses
        // 4096-byte blocks, so the expected 4096 × 1000000 = 4096000000 bytes shows getFreeSpace
        // counts available blocks, not free ones.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 1500000, 1000000);
        assertEquals(4096L * 1000000, GD2Helper.getFreeSpace());
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // getDeviceID returns ANDROID_ID exactly as stored.
        assertEquals("9774d56d682e549c", GD2Helper.getDeviceID());
        assertEquals(game.getPackageName(), GD2Helper.bundleID());
        // MD5 of the signature Device.launch() gives the app
        assertEquals("A1:CD:1D:1F:C6:49:10:68:D9:10:07:28:3E:D8:44:89", GD2Helper.getFigerprint());
        assertEquals("1.0", GD2Helper.buildNumber());
        // Defaults when there is no store installer and no metadata; the next test sets both.
        assertEquals("facebook", GD2Helper.SocialNetwork());
        assertFalse(GD2Helper.isSmallTextures());
        assertFalse(GD2Helper.google());
        // A model that already begins with the manufacturer gives "Motorola one", not the
        // manufacturer twice; the mail test's "Samsung SM-G930F" shows the other case,
        // manufacturer followed by model.
        ShadowBuild.setManufacturer("motorola");
        ShadowBuild.setModel("motorola one");
        assertEquals("Motorola one", GD2Helper.getDeviceName());

        AccountManager accounts = AccountManager.get(game);
        shadowOf(accounts).addAccount(new Account("player@mail.example", "com.google"));
        // Google account names come back as a JSON array, in the order the accounts were added.
        assertEquals("[\"player@mail.example\"]", GD2Helper.googleAccounts());
        assertTrue(GD2Helper.isDistributionBuildValue());
        shadowOf(accounts).addAccount(new Account("tester3@mail.example", "com.google"));
        assertEquals("[\"player@mail.example\",\"tester3@mail.example\"]", GD2Helper.googleAccounts());
        // Adding the second account turns isDistributionBuildValue from true to false.
        assertFalse(GD2Helper.isDistributionBuildValue());
    }

    @Test
    public void storeInstallAndSmallTexturesAreReadAtTheStart() throws Exception {
        PackageManager pm = game.getPackageManager();
        pm.setInstallerPackageName(game.getPackageName(), "com.android.vending");
        shadowOf(pm).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData
                .putBoolean("isSmallTextures", true);
        // A second start is needed: the installer and the isSmallTextures metadata are set only
        // after the game in startGame has launched.
        Device.startGame();
        assertTrue(GD2Helper.google());
        assertTrue(GD2Helper.isSmallTextures());
    }

    @Test
    public void permissionsAreAskedForAndTheirResultsReachTheNativeGame() throws Exception {
        // An explanation dialog with the permissions_info text comes first; the system request
        // starts only after its positive click.
        GD2Helper.RequestDangerPermissions(Arrays.asList(CAMERA));
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.permissions_info), shadowOf(info).getMessage().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        List<String> asked = answerPermissions(PERMISSION_DENIED);
        // The danger request asks for coarse location and accounts first, then the permission
        // passed in.
        assertEquals(Arrays.asList(ACCESS_COARSE_LOCATION, GET_ACCOUNTS, CAMERA), asked);
        // a device refuses, without asking, what the manifest does not declare
        List<String> declared = Arrays.asList(game.getPackageManager()
                .getPackageInfo(game.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(declared.containsAll(asked.subList(0, 2))); // the two it always asks for

        // The denied answer leaves the camera permission missing.
        assertFalse(GD2Helper.HasAndroidPermission(CAMERA));
        // an interrupted request comes back with no results: nothing reaches the native game
        GD2Helper.RequestAndroidPermission(CAMERA);
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Device.idle();
        GD2Helper.RequestAndroidPermission(CAMERA);
        // Granted before answering, so HasAndroidPermission reads true afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        assertEquals(Arrays.asList(CAMERA), answerPermissions(PERMISSION_GRANTED));
        assertTrue(GD2Helper.HasAndroidPermission(CAMERA));
        // The denied danger request and the cancelled single request added nothing; the one
        // answered single request reports its permission with 1 for granted.
        assertEquals("[nativeOnRequestAndroidPermissionsResult[" + CAMERA + ", 1]]",
                NativeGame.calls().toString());
    }

    @Test
    public void noDialogWhenNothingIsMissingAndOnlySingleRequestsAnswer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION,
                GET_ACCOUNTS, CAMERA);
        int shown = ShadowDialog.getShownDialogs().size();
        GD2Helper.RequestDangerPermissions(Arrays.asList(CAMERA));
        // With all three permissions held, no dialog is shown at all.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        GD2Helper.RequestAndroidPermission(RECORD_AUDIO);
        // A denied single request reports 0, which is the only native call in this test.
        answerPermissions(PERMISSION_DENIED);
        GD2Helper.RequestDangerPermissions(Arrays.asList(RECORD_AUDIO));
        click(AlertDialog.BUTTON_POSITIVE);
        // The granted danger request for the same permission reaches the native game with nothing.
        answerPermissions(PERMISSION_GRANTED);
        assertEquals("[nativeOnRequestAndroidPermissionsResult[" + RECORD_AUDIO + ", 0]]",
                NativeGame.calls().toString());
    }

    @Test
    public void analyticsReachTheTrackerCrashlyticsAndTheStatistics() throws Exception {
        GD2Helper.GoogleAnalyticsTrackEvent("battle", "won", "forest");
        GD2Helper.GoogleAnalyticsSetCustomDimension(2, "knight");
        // The event gives one hit; the custom dimension gives a second one, a screen view of "Game
        // Screen" carrying cd2 for index 2.
        List<Map<String, String>> hits = GD2Helper.GetGATracker().getHits();
        assertEquals(2, hits.size());
        assertEquals(Arrays.asList("event", "battle", "won", "forest"), Arrays.asList(hits.get(0).get("type"),
                hits.get(0).get("category"), hits.get(0).get("action"), hits.get(0).get("label")));
        assertEquals(Arrays.asList("screenview", "Game Screen", "knight"),
                Arrays.asList(hits.get(1).get("type"), hits.get(1).get("screen"), hits.get(1).get("cd2")));

        GD2Helper.CALog("boss fight");
        GD2Helper.setUserID("u42");
        GD2Helper.setCheckpoint("level 3");
        GD2Helper.setCAString("hero", "archer");
        List<String> log = Crashlytics.getLog();
        assertEquals("boss fight", log.get(log.size() - 1));
        assertEquals("u42", Crashlytics.getUserIdentifier());
        // setCheckpoint stores its text under the Crashlytics key "CheckPoint"; setCAString uses
        // the key it is given.
        assertEquals("level 3", Crashlytics.getKeys().get("CheckPoint"));
        assertEquals("archer", Crashlytics.getKeys().get("hero"));

        // The three strings become st1 to st3, the two numbers v and l as decimal text, and the
        // last argument data.
        GD2Helper.logEventWelberex("LEVEL_WON", "forest", "boss", "hard", 3, 12, "{}");
        Map<String, String> params = savedEvent("LEVEL_WON").getParams();
        assertEquals(Arrays.asList("forest", "boss", "hard", "3", "12", "{}"), Arrays.asList(params.get("st1"),
                params.get("st2"), params.get("st3"), params.get("v"), params.get("l"), params.get("data")));
    }

    @Test
    public void adsGoThroughTheWrapperAndItsOutcomesReachTheNativeGame() {
        GD2Helper.initializeSponsorPayVideo(true);
        assertTrue(IronSource.isInitialized());
        GD2Helper.requestsAvalibleSponsorPayVideo();
        // Before any video is available, a request leaves availability false and showing gives
        // videoError.
        assertFalse(GD2Helper.isSponsorPayVideoAvalible());
        GD2Helper.showSponsorPayVideo();
        Device.idle();
        // Availability is reported as onRewardedVideoAvailable; the next request reports it again,
        // and showing gives videoRewarded.
        IronSource.makeRewardedVideoAvailable(true);
        Device.idle();
        assertTrue(GD2Helper.isSponsorPayVideoAvalible());
        GD2Helper.requestsAvalibleSponsorPayVideo();
        GD2Helper.showSponsorPayVideo();
        Device.idle();
        GD2Helper.showOfferWall();
        // The offer wall and the gear calls add nothing to the native record.
        GD2Helper.gotGear();
        GD2Helper.queryGear();
        List<String> shown = IronSource.getShownInterstitials();
        // With no interstitial available this call is expected to show nothing; after
        // makeInterstitialAvailable one entry, DefaultInterstitial, is expected even though "Shop"
        // is passed.
        GD2Helper.showInterstitial("Shop");
        Device.idle();
        IronSource.makeInterstitialAvailable();
        GD2Helper.showInterstitial("Shop");
        Device.idle();
        shown.add("DefaultInterstitial");
        assertEquals(shown, IronSource.getShownInterstitials());
        assertEquals("[videoError[], onRewardedVideoAvailable[], onRewardedVideoAvailable[], videoRewarded[]]",
                NativeGame.calls().toString());

        // With the wrapper removed, video reads as unavailable and none of the calls below reach
        // the native game.
        GD2Helper.SetAdsWrapper(null);
        IronSource.makeRewardedVideoAvailable(true);
        Device.idle();
        // Cleared after the idle, so whatever the availability change posted is dropped and the
        // final count covers only the three calls that follow.
        NativeGame.clear();
        assertFalse(GD2Helper.isSponsorPayVideoAvalible());
        GD2Helper.requestsAvalibleSponsorPayVideo();
        GD2Helper.showSponsorPayVideo();
        GD2Helper.showInterstitial("Shop");
        Device.idle();
        assertEquals(0, NativeGame.calls().size());
    }

    @Test
    public void picturesComeFromTheCacheOrTheServerAndAFailedOneSendsNothing() throws Exception {
        final byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        final List<String> asked = new ArrayList<String>();
        // Port 0 lets the system pick a free port, read back below for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                asked.add(path);
                // Only /boss.png is found: it answers 200 with the bytes of png, every other path
                // 404 with no body.
                boolean found = path.equals("/boss.png");
                exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
                if (found) {
                    exchange.getResponseBody().write(png);
                }
                exchange.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            File pictures = game.getExternalFilesDir("");
            // The cache file for hero.png is put in place before the request.
            write(new File(pictures, "hero"), png);
            GD2Helper.getPictureFromUrl("hero-tag", base + "/hero.png", "hero.png");
            // A cached picture is answered at once with its path, and the server is never asked
            // for it, as the asked list shows.
            assertEquals(new File(pictures, "hero").getAbsolutePath(), reply(0, "hero-tag"));

            GD2Helper.getPictureFromUrl("gone-tag", base + "/gone.png", "gone.png");
            GD2Helper.getPictureFromUrl("boss-tag", base + "/boss.png", "boss.png");
            // AsyncTask's background thread, one download after another; replies on the main looper
            Device.awaitCalls(2, 5000);
            File boss = new File(pictures, "boss");
            assertEquals(boss.getAbsolutePath(), reply(1, "boss-tag"));
            assertTrue(Arrays.equals(png, Files.readAllBytes(boss.toPath())));
            // Only two replies in all, hero and boss: the failed download of gone.png sends
            // nothing and leaves no file.
            assertEquals(2, NativeGame.calls().size());
            assertFalse(new File(pictures, "gone").exists());
            assertEquals(Arrays.asList("/gone.png", "/boss.png"), asked);
        } finally {
            server.stop(0);
        }
    }

    /** The path of the i-th picture reply in the native record, once its tag is checked. */
    private static String reply(int i, String tag) throws Exception {
        NativeGame.Call call = NativeGame.calls().get(i);
        assertEquals("onGetPictureFromUrl", call.args[0]);
        JSONObject params = new JSONObject((String) call.args[1]);
        assertEquals(tag, params.getString("tag"));
        return params.getString("icon_path");
    }

    /**
     * Idles before, so the dialog just asked for is shown, and after, so the click's work has run.
     */
    private static void click(int which) {
        Device.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        Device.idle();
    }

    private static AlertDialog back() {
        Device.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back is sent as a key down and a key up, as a device delivers it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Device.idle();
        return dialog;
    }

    /** The activity started last (those started before it are passed over). */
    private static Intent lastStarted() {
        Intent last = null;
        // Drains the queue of started activities, keeping the last; returns null if none was
        // started.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /**
     * The system's permission screen answers the game's last request, as a device delivers it:
     * through the activity's result, then its onRequestPermissionsResult. Returns what was asked.
     */
    private List<String> answerPermissions(int result) {
        Intent request = null;
        // Keeps the last activity started for a result that carries permission names, skipping any
        // others; with no such request, request stays null and the lookup below fails.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(game).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.hasExtra(PERMISSION_NAMES)) {
                request = next.intent;
            }
        }
        String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[names.length];
        // Every asked permission gets the same answer.
        Arrays.fill(results, result);
        shadowOf(game).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
        Device.idle();
        return Arrays.asList(names);
    }

    private static NetworkInfo network(int type, boolean connected) {
        // ShadowNetworkInfo.newInstance takes the detailed state, type, subtype, availability and
        // connected flag; a connected network is also given the CONNECTED state.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    private static void write(File file, byte[] bytes) throws Exception {
        OutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    /** The statistics event of that name once saved (the stats server is out of reach; bounded wait). */
    private static Event savedEvent(final String name) throws Exception {
        // A one-element array lets the anonymous listener hand back the event it found.
        final Event[] found = new Event[1];
        // Polls up to 200 times every 50 ms, about 10 seconds, since the event is saved from
        // another thread; when several events have the name, the last one listed wins.
        for (int i = 0; i < 200 && found[0] == null; i++) {
            Thread.sleep(50);
            EventSavesManager.loadEvents(RuntimeEnvironment.getApplication(), new EventSavesManager.EventsLoadingListener() {
                @Override
                public void onEventsLoaded(ArrayList<Event> events) {
                    for (Event event : events) {
                        if (event.getName().equals(name)) {
                            found[0] = event;
                        }
                    }
                }
            });
        }
        assertTrue(name + " saved", found[0] != null);
        return found[0];
    }
}
