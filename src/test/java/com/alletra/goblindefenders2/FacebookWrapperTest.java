/*
 * Drives the game's Facebook bridge as the native side would under Robolectric: each test posts a
 * named message with JSON params through AndroidNDKHelper.receiveMessage, idles the device, then
 * reads back what the bridge sent to the native game. FacebookServer is a controllable fake for
 * the user, permissions, friends, token and request answers, and any Facebook screen the game
 * starts is answered through answerScreen. The setup order matters: server and picture queue are
 * reset and the AsyncTask executor is swapped before the game starts, and the native call record
 * is cleared after start so start-up calls never show up in messages().
 */
package com.alletra.goblindefenders2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easyndk.classes.AndroidNDKHelper;
import com.facebook.FacebookServer;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;

import host.Device;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import nativegame.NativeGame;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FacebookWrapperTest {

    /**
     * Login success message for user 100, "Ann", as messages() renders it; tests reuse it with the
     * name swapped to onGotUserInfo.
     */
    private static final String USER = "onLoginSuccessful {\"id\":\"100\",\"name\":\"Ann\",\"userSex\":\"0\","
            + "\"photoUrl\":\"http:\\/\\/graph.facebook.com\\/100\\/picture?width=168&height=168\"}";

    private GoblinDefenders game;
    /** Picture downloads handed to the AsyncTask executor; kept, never run: no test reaches Facebook. */
    private final List<Runnable> downloads = Collections.synchronizedList(new ArrayList<Runnable>());

    @Before
    public void startGame() throws Exception {
        FacebookServer.reset();
        PictureManager.clear();
        // Every AsyncTask the game executes lands in downloads instead of running, so tests can
        // count scheduled picture downloads without any network work.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                downloads.add(task);
            }
        });
        game = Device.startGame().get();
        // Drops activities started during start-up, so answerScreen only ever sees screens started
        // by the test itself.
        shadowOf(game).clearNextStartedActivities();
        NativeGame.clear();
    }

    @After
    public void emptyPictureQueue() {
        // PictureManager state is static, so queued uids would otherwise carry over into the next
        // test.
        PictureManager.clear();
    }

    @Test
    public void loginSignedOutRunsTheLoginFlowThenSendsUserInfoAndGrantedPermissions() throws Exception {
        FacebookServer.setUser("100", "Ann");
        FacebookServer.setPermission("public_profile", true);
        FacebookServer.setPermission("user_friends", false);
        send("LoginSN", "{}");
        // With no token, nothing reaches the native side until the login screen is answered.
        assertEquals("[]", messages().toString());

        Intent screen = answerScreen(Activity.RESULT_OK);
        assertEquals(LoginManager.LOGIN_ACTION, screen.getAction());
        // The login screen asks for both permissions, even though the fake grants only
        // public_profile.
        assertEquals(Arrays.asList("public_profile", "user_friends"), screen.getStringArrayListExtra("permissions"));
        List<String> sent = messages();
        assertEquals("OnStartLoginSN null", sent.get(0));
        assertEquals(USER, sent.get(1));
        assertEquals(USER.replace("onLoginSuccessful", "onGotUserInfo"), sent.get(2));
        // The file path depends on the device's storage directory, so only the message prefix is
        // checked.
        assertTrue(sent.get(3).startsWith("deletePicFromCache {\"file\":"));
        assertEquals("onGetPermissions {\"granted\":[\"public_profile\"]}", sent.get(4));
        assertEquals(5, sent.size());
        // The one scheduled download is the one reported by the login flow.
        assertEquals(1, downloads.size());
    }

    @Test
    public void loginCancelOrNoAccountSendsLoginErrorAndALiveTokenNeedsNoLoginFlow() throws Exception {
        FacebookServer.setUser("100", "Ann");
        FacebookServer.setUserCancels(true);
        send("LoginSN", "{}");
        answerScreen(Activity.RESULT_OK);
        // A cancelled login and a login with no account both end in a single onLoginError.
        assertEquals("[onLoginError null]", messages().toString());

        FacebookServer.setUserCancels(false);
        FacebookServer.setUser(null, null);
        send("LoginSN", "{}");
        answerScreen(Activity.RESULT_OK);
        assertEquals("[onLoginError null]", messages().toString());

        login();
        send("LoginSN", "{}");
        // With a live token, LoginSN starts no screen and goes straight to OnStartLoginSN and the
        // user info.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("OnStartLoginSN null", USER), messages().subList(0, 2));

        FacebookServer.expireToken();
        send("LoginSN", "{}");
        assertEquals("[]", messages().toString());
        // Once the token has expired, LoginSN needs the screen again, and a cancelled result gives
        // onLoginError.
        answerScreen(Activity.RESULT_CANCELED);
        assertEquals("[onLoginError null]", messages().toString());
    }

    @Test
    public void graphErrorsShowTheErrorDialogAndSendLoginErrorButNoPermissions() throws Exception {
        login();
        FacebookServer.setUser(null, null);
        send("CheckIfLoggedInSN", "{}");
        // A failed user lookup with a live token sends the login error and an empty granted list,
        // and shows the error dialog.
        assertEquals("[OnStartLoginSN null, onLoginError null, onGetPermissions {\"granted\":[]}]", messages().toString());
        assertErrorDialog();

        // the token expires while both requests are on their way: both answers are errors
        AndroidNDKHelper.receiveMessage("CheckIfLoggedInSN", new JSONObject("{}"));
        // The request is posted without idling, so expiring the token on the main looper runs
        // before either answer arrives; the result is a login error and no onGetPermissions at
        // all.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookServer.expireToken();
            }
        });
        Device.idle();
        assertEquals("[OnStartLoginSN null, onLoginError null]", messages().toString());
    }

    @Test
    public void checkLogoutAndPermissionRequestsNeedALiveToken() throws Exception {
        send("CheckIfLoggedInSN", "{}");
        send("RequestPermissionSN", "{\"permission\":\"user_friends\"}");
        send("RequestPublishPermissionFB", "{}");
        // Without a token, the three requests together produce a single onLoginError.
        assertEquals("[onLoginError null]", messages().toString());

        login();
        send("CheckIfLoggedInSN", "{}");
        assertEquals(Arrays.asList("OnStartLoginSN null", USER), messages().subList(0, 2));
        send("RequestPermissionSN", "{}");
        // RequestPermissionSN with no permission key sends nothing.
        assertEquals("[]", messages().toString());
        send("RequestPermissionSN", "{\"permission\":\"user_friends\"}");
        assertEquals(Arrays.asList("OnStartLoginSN null", USER), messages().subList(0, 2));
        send("RequestPublishPermissionFB", "{}");
        assertEquals(Arrays.asList("OnStartLoginSN null", USER), messages().subList(0, 2));
        // With a live token, none of the checks or permission requests start a login screen.
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        send("LogoutSN", "{}");
        send("CheckIfLoggedInSN", "{}");
        send("RequestPermissionSN", "{\"permission\":\"user_friends\"}");
        // After LogoutSN, the token counts as gone again, and the two requests together give one
        // onLoginError.
        assertEquals("[onLoginError null]", messages().toString());
    }

    @Test
    public void reloginRestartsTheUserInfoFlowOnce() throws Exception {
        // Passing null makes receiveMessage get no params object; without a token, relogin sends
        // nothing.
        send("relogin", null);
        assertEquals("[]", messages().toString());
        login();
        FacebookServer.setPermission("user_friends", true);
        send("relogin", null);
        List<String> sent = messages();
        // Relogin reports the granted permissions first, then runs the user info flow.
        assertEquals(Arrays.asList("onGetPermissions {\"granted\":[\"user_friends\"]}", "OnStartLoginSN null", USER),
                sent.subList(0, 3));

        send("CheckIfLoggedInSN", "{}");
        sent = messages();
        // The CheckIfLoggedInSN answer carries each message exactly once, so relogin left no extra
        // run of the flow pending.
        assertEquals(1, Collections.frequency(sent, "OnStartLoginSN null"));
        assertEquals(1, Collections.frequency(sent, USER));
    }

    @Test
    public void friendsMapUidsToNamesOneRequestAtATime() throws Exception {
        send("GetFriendsSN", "{\"invite\":\"0\"}");
        assertEquals("[]", messages().toString());
        login();
        FacebookServer.addFriend("111", "Bob");
        FacebookServer.addFriend("222", "Cid");
        // The first request is not idled, so the second arrives while it is still pending, and
        // only one onGotFriends comes back.
        AndroidNDKHelper.receiveMessage("GetFriendsSN", new JSONObject("{\"invite\":\"0\"}"));
        send("GetFriendsSN", "{\"invite\":\"0\"}");
        // Friend uids map to names, and the invite value is echoed in the same object.
        assertEquals("[onGotFriends {\"111\":\"Bob\",\"222\":\"Cid\",\"invite\":\"0\"}]", messages().toString());

        send("GetFriendsSN", "{\"invite\":\"1\"}");
        send("GetFriendsSN", "{\"invite\":\"yes\"}");
        send("GetFriendsSN", "{}");
        // Only invite "1" gets an answer, and it has no friends in it; "yes" and a missing invite
        // send nothing.
        assertEquals("[onGotFriends {\"invite\":\"1\"}]", messages().toString());

        FacebookServer.expireToken();
        send("GetFriendsSN", "{\"invite\":\"0\"}");
        assertEquals("[]", messages().toString());
        // An expired token sends nothing to the native side but shows the error dialog.
        assertErrorDialog();
    }

    @Test
    public void friendsInfoHasJustTheFriendsAskedFor() throws Exception {
        login();
        FacebookServer.addFriend("111", "Bob");
        FacebookServer.addFriend("222", "Cid");
        FacebookServer.addFriend("333", "Dan");
        send("GetFriendsInfoSN", "{\"friends\":[\"111\",\"333\"]}");
        // Only the asked-for uids come back, in the asked order, each with userSex "0".
        assertEquals("[onGetUsersInfo {\"usersInfo\":[{\"name\":\"Bob\",\"uid\":\"111\",\"userSex\":\"0\"},"
                + "{\"name\":\"Dan\",\"uid\":\"333\",\"userSex\":\"0\"}]}]", messages().toString());
    }

    @Test
    public void requestFriendShowsTheRequestScreen() throws Exception {
        send("RequestFriendSN", "{\"title\":\"Play\"}");
        // A request without a message starts no screen.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        send("RequestFriendSN", "{\"title\":\"Play\",\"message\":\"Join me\"}");
        Intent screen = answerScreen(Activity.RESULT_OK);
        assertEquals(GameRequestDialog.REQUEST_ACTION, screen.getAction());
        assertEquals("Play", screen.getStringExtra("title"));
        assertEquals("Join me", screen.getStringExtra("message"));
        // The screen is limited to people who do not use the app, and answering it sends no
        // message.
        assertEquals("APP_NON_USERS", screen.getStringExtra("filters"));
        assertEquals("[]", messages().toString());
    }

    @Test
    public void sendRequestWithDataReportsSentOrCanceled() throws Exception {
        // request is left open so each send can close it with its own isSendGift and flags; sent
        // is the matching prefix of the expected message.
        String request = "{\"friends\":[\"111\"],\"title\":\"T\",\"message\":\"M\",\"bonus\":\"5\",";
        String sent = "onRequestSent {\"selectedFriends\":[\"111\"],\"bonus\":\"5\",\"isSendGift\":";
        send("SendRequestWithDataSN", request + "\"isSendGift\":\"-1\"}");
        send("SendRequestWithDataSN", request + "\"isSendGift\":\"1\",\"enableSocialRequests\":\"0\"}");
        // Without enableSocialRequests, or with "0", onRequestSent comes at once with type
        // "request" and no screen is started.
        assertEquals("[" + sent + "\"-1\",\"title\":\"T\",\"message\":\"M\",\"type\":\"request\"}, "
                + sent + "\"1\",\"title\":\"T\",\"message\":\"M\",\"type\":\"request\"}]", messages().toString());

        FacebookServer.setRequestAnswer("r-9");
        // With enableSocialRequests "1", the request screen is opened, and the fake's answer id
        // r-9 comes back as fb_request_id with type "invite".
        send("SendRequestWithDataSN", request + "\"isSendGift\":\"2\",\"enableSocialRequests\":\"1\"}");
        assertEquals("[]", messages().toString());
        Intent screen = answerScreen(Activity.RESULT_OK);
        assertEquals(Arrays.asList("111"), screen.getStringArrayListExtra("to"));
        // Only bonus and isSendGift travel as request data; title and message do not.
        assertEquals("{\"bonus\":\"5\",\"isSendGift\":\"2\"}", screen.getStringExtra("data"));
        assertEquals("[" + sent + "\"2\",\"title\":\"T\",\"message\":\"M\",\"fb_request_id\":\"r-9\",\"type\":\"invite\"}]",
                messages().toString());

        FacebookServer.setRequestAnswer(null);
        send("SendRequestWithDataSN", request + "\"isSendGift\":\"1\",\"enableSocialRequests\":\"1\"}");
        answerScreen(Activity.RESULT_OK);
        send("SendRequestWithDataSN", request + "\"isSendGift\":\"1\"}");
        send("SendRequestWithDataSN", "{\"friends\":[\"111\"]}");
        // With no request answer set, each of the three sends ends in onRequestCanceled, including
        // those that open no screen and the one missing most fields.
        assertEquals("[onRequestCanceled null, onRequestCanceled null, onRequestCanceled null]", messages().toString());
    }

    @Test
    public void deleteRequestEchoesItsParamsWithATokenAndJoinGroupEchoesTheGroup() throws Exception {
        send("DeleteRequestSN", "{\"fbid\":\"r-9\"}");
        send("JoinGroupSN", "{\"group\":\"g1\"}");
        // DeleteRequestSN without a token sends nothing, while JoinGroupSN answers with no token.
        assertEquals("[onJoinedGroup {\"group\":\"g1\"}]", messages().toString());
        login();
        send("DeleteRequestSN", "{\"fbid\":\"r-9\",\"tag\":\"x\"}");
        // With a token, every param of the delete request is echoed back.
        assertEquals("[onRequestDeleted {\"fbid\":\"r-9\",\"tag\":\"x\"}]", messages().toString());
    }

    @Test
    public void cachedPictureIsReadyAtOnceAndDeletePictureRemovesIt() throws Exception {
        // A file named by the uid in the external files directory counts as a cached picture.
        File cached = new File(game.getExternalFilesDir(""), "555");
        assertTrue(cached.createNewFile());
        send("GetUserPictureSN", "{\"uid\":\"555\"}");
        String path = JSONObject.quote(cached.getAbsolutePath());
        assertEquals("[onPictureReady {\"icon_path\":" + path + ",\"uid\":\"555\"}]", messages().toString());

        send("DeletePictureSN", "{\"id\":\"555\"}");
        assertEquals("[deletePicFromCache {\"file\":" + path + "}]", messages().toString());
        assertFalse(cached.exists());
        // Deleting also removes the uid from the download queue.
        assertTrue(PictureManager.objectsList.isEmpty());
    }

    @Test
    public void uncachedPicturesAreQueuedOnceAndHandedToTheDownloaderOneATick() throws Exception {
        send("GetUserPictureSN", "{\"uid\":\"601\"}");
        send("GetUserPictureSN", "{\"uid\":\"602\"}");
        send("GetUserPictureSN", "{\"uid\":\"601\"}");
        assertEquals("[]", messages().toString());
        // The queue is handed over on another thread, so the test polls for up to about 3 seconds
        // for the first download.
        for (int i = 0; i < 30 && downloads.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, downloads.size());
        // 601 went to the downloader and 602 waits; the second request for 601 was not queued
        // again.
        assertEquals(Arrays.asList("602"), PictureManager.objectsList);

        send("CancelAllDownloadsSN", "{}");
        assertTrue(PictureManager.objectsList.isEmpty());
        // Waits more than a tick after the cancel, to show that nothing was left to hand over.
        Thread.sleep(1200);
        assertEquals(1, downloads.size());
    }

    private void send(String name, String params) throws Exception {
        // Idling after the post runs all main-looper work the message caused before the test
        // asserts.
        AndroidNDKHelper.receiveMessage(name, params == null ? null : new JSONObject(params));
        Device.idle();
    }

    /** The messages sent to the native side since the last call, "name params" each. */
    private static List<String> messages() {
        List<String> sent = new ArrayList<String>();
        for (NativeGame.Call call : NativeGame.calls()) {
            if (call.method.equals("nativeReceiveMessage")) {
                // String concatenation renders null params as "null", which is why messages with
                // no params read "name null".
                sent.add(call.args[0] + " " + call.args[1]);
            }
        }
        // Clearing makes each call return only what was sent since the previous call.
        NativeGame.clear();
        return sent;
    }

    /** Plays the Facebook screen the game started: its result comes back through the game's onActivityResult. */
    private Intent answerScreen(int resultCode) {
        // Takes the oldest screen the game started for a result and feeds the result back with no
        // data intent; idling then lets its callbacks run.
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(screen.intent, resultCode, null);
        Device.idle();
        return screen.intent;
    }

    private void login() throws Exception {
        FacebookServer.setUser("100", "Ann");
        send("LoginSN", "{}");
        answerScreen(Activity.RESULT_OK);
        // Drains the login messages, so the caller starts from an empty record.
        messages();
    }

    private void assertErrorDialog() {
        // Checks the most recent dialog shown so far, so an earlier error dialog would also pass.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.error), shadowOf(dialog).getTitle().toString());
        assertEquals(game.getString(R.string.check_internets), shadowOf(dialog).getMessage().toString());
    }
}
