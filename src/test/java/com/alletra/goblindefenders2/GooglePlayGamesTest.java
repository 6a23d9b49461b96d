/*
 * Drives the game's Google Play Games bridge, the static calls on GooglePlayActivity, inside a
 * game activity run by Robolectric. It checks what reaches three fakes: GamesServer plays the
 * player and records service calls, NativeGame records calls into native game code, and
 * Cocos2dxHelper keeps the stored "login" flag. Each test starts from a reset server and a newly
 * started game with an empty native record, and signs in through signIn where it needs a player.
 * It then triggers one action and checks the records, the toasts or the screens started for a
 * result. Device.idle runs posted work before each check.
 */
package com.alletra.goblindefenders2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.Quests;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import host.Device;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nativegame.NativeGame;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {

    /**
     * The running game activity: assertScreen and returnFrom read and answer the screens it starts
     * for a result, and tests drive its lifecycle through it.
     */
    private ActivityController<GoblinDefenders> game;
    /**
     * Toast count taken at the end of signIn, so a test counts only the toasts its own action
     * showed.
     */
    private int toastsBefore;

    /**
     * The server is reset before the game starts so the new activity sees no player, and the
     * native record is cleared last so start-up calls don't show up in tests.
     */
    @Before
    public void startSignedOut() throws Exception {
        GamesServer.reset();
        game = Device.startGame();
        NativeGame.clear();
    }

    @Test
    public void signInTellsTheGameStoresLoginAndFetchesThePhoto() throws Exception {
        final byte[] photo = "photo bytes".getBytes("UTF-8");
        // Port 0 lets the system pick a free port, and the icon URL below reads the chosen port
        // back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, photo.length);
                exchange.getResponseBody().write(photo);
                exchange.close();
            }
        });
        server.start();
        try {
            GamesServer.setPlayer("p1", "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png");
            // The false argument signs in without regard to the stored login flag, unlike the
            // checkLogin case tested below.
            GooglePlayActivity.gameServicesSignIn(false);
            Device.idle();
            assertTrue(GooglePlayActivity.gameServicesIsSignedIn());
            // A sign-in stores 1 as the login flag; a sign-out or a failed attempt stores 0, and
            // -1 means nothing is stored.
            assertEquals(1, Cocos2dxHelper.getIntegerForKey("login", -1));
            assertEquals("p1", GooglePlayActivity.getPlayerId());
            assertEquals("signInSucceededNative[p1]", NativeGame.calls().get(0).toString());

            // The photo is fetched off the main thread, so the test polls for the reply instead of
            // expecting it after a single idle.
            NativeGame.Call reply = awaitNativeCall("nativeReceiveMessage");
            assertEquals("onProfilePictureReady", reply.args[0]);
            JSONObject params = new JSONObject((String) reply.args[1]);
            // The uid is the player id prefixed with "profile", so p1 gives "profilep1".
            assertEquals("profilep1", params.getString("uid"));
            assertTrue(Arrays.equals(photo, Files.readAllBytes(new File(params.getString("icon_path")).toPath())));
        } finally {
            server.stop(0);
        }

        GooglePlayActivity.gameServicesSignOut();
        assertFalse(GooglePlayActivity.gameServicesIsSignedIn());
        // the sign-out holds when the game comes back from the background
        NativeGame.clear();
        // Pause, stop, start and resume take the activity through the full background cycle before
        // Device.idle runs what it posted.
        game.pause().stop().start().resume();
        Device.idle();
        assertFalse(GooglePlayActivity.gameServicesIsSignedIn());
        // A resume that reconnected would also record signInSucceededNative here.
        assertEquals("[openInbox[]]", NativeGame.calls().toString()); // the resume's only
        assertEquals(0, Cocos2dxHelper.getIntegerForKey("login", -1));
        GooglePlayActivity.gameServicesSignIn(false);
        Device.idle();
        assertTrue(GooglePlayActivity.gameServicesIsSignedIn());
    }

    @Test
    public void signInWithCheckLoginFollowsTheStoredLogin() throws Exception {
        // nothing stored (-1): it tries, and without a player 0 is stored
        GooglePlayActivity.gameServicesSignIn(true);
        assertEquals(0, Cocos2dxHelper.getIntegerForKey("login", -1));
        // The flag is now 0, so even with a player present a checkLogin sign-in is skipped: the
        // player stays signed out and no native call is made.
        GamesServer.setPlayer("p2", null);
        GooglePlayActivity.gameServicesSignIn(true);
        assertFalse(GooglePlayActivity.gameServicesIsSignedIn());
        assertTrue(NativeGame.calls().isEmpty());

        // With the flag set to 1 and the game started again, the next checkLogin sign-in goes
        // through.
        Cocos2dxHelper.setIntegerForKey("login", 1);
        game = Device.startGame();
        NativeGame.clear();
        GooglePlayActivity.gameServicesSignIn(true);
        Device.idle();
        assertTrue(GooglePlayActivity.gameServicesIsSignedIn());
        // no icon: no photo is fetched
        assertEquals("[signInSucceededNative[p2]]", NativeGame.calls().toString());
    }

    @Test
    public void scoresGoToTheArenaLeaderboardOnlyWhenSignedIn() throws Exception {
        // Before sign-in the score is dropped, so only 1200 reaches the server, and it goes to the
        // arena leaderboard whatever name is passed.
        GooglePlayActivity.submitScore("any", 10);
        signIn();
        GooglePlayActivity.submitScore("any", 1200);
        assertEquals("[[Leaderboards.submitScore, leaderboard_arena0, 1200]]", GamesServer.calls().toString());
    }

    @Test
    public void achievementsAreUnlockedIncrementedAndShown() throws Exception {
        signIn();
        GooglePlayActivity.unlockAchievement("a1");
        GooglePlayActivity.incrementAchievement("a2", 3);
        assertEquals("[[Achievements.unlock, a1], [Achievements.increment, a2, 3]]", GamesServer.calls().toString());
        GooglePlayActivity.showAchievements();
        // Each screen is started for a result with its own request code: 10000 for achievements,
        // 10001 for all leaderboards, 10002 for one leaderboard, 10003 for quests.
        assertScreen(10000, Achievements.ACTION_SHOW);
    }

    @Test
    public void leaderboardScreensOpen() throws Exception {
        signIn();
        GooglePlayActivity.showLeaderboards();
        assertScreen(10001, Leaderboards.ACTION_SHOW_ALL);
        GooglePlayActivity.showLeaderboard("any");
        assertEquals("leaderboard_arena0", assertScreen(10002, Leaderboards.ACTION_SHOW).getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
    }

    @Test
    public void completedQuestFromTheScreenIsClaimedAndRewarded() throws Exception {
        signIn();
        Quest quest = quest("q1", Quest.STATE_COMPLETED, "{\"gems\":25}");
        GamesServer.putQuest(quest);
        GooglePlayActivity.showQuests();
        // The screen returns RESULT_OK with the completed quest as its "quest" extra; the bridge
        // claims milestone m1 and grants the reward parsed from the milestone's JSON, here 25
        // gems.
        returnFrom(assertScreen(10003, Quests.ACTION_SHOW), Activity.RESULT_OK, quest);
        assertEquals("[[Quests.claim, q1, m1]]", GamesServer.calls().toString());
        assertEquals("[giveQuestReward[gems, 25]]", NativeGame.calls().toString());
        assertEquals("Quest reward: 25 gems", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void questResultsOtherThanARewardGrantNothing() throws Exception {
        signIn();
        GooglePlayActivity.showQuests();
        Intent screen = assertScreen(10003, Quests.ACTION_SHOW);
        // An accepted quest is only announced: no claim and no reward.
        returnFrom(screen, Activity.RESULT_OK, quest("q2", Quest.STATE_ACCEPTED, "{\"gems\":1}"));
        assertEquals("Quest accepted!", ShadowToast.getTextOfLatestToast());

        // Reward data that is not JSON: the milestone is still claimed, but no reward is given and
        // no other message replaces the latest toast.
        Quest badData = quest("q3", Quest.STATE_COMPLETED, "gems");
        GamesServer.putQuest(badData);
        returnFrom(screen, Activity.RESULT_OK, badData);
        assertEquals("Quest accepted!", ShadowToast.getTextOfLatestToast());

        // With claims failing, q4 is still sent to the server, then a failure toast is shown and
        // no reward is granted.
        GamesServer.setClaimsFail(true);
        returnFrom(screen, Activity.RESULT_OK, quest("q4", Quest.STATE_COMPLETED, "{\"gems\":1}"));
        assertEquals("The quest reward could not be claimed.", ShadowToast.getTextOfLatestToast());
        assertEquals("[[Quests.claim, q3, m1], [Quests.claim, q4, m1]]", GamesServer.calls().toString());
        assertTrue(NativeGame.calls().isEmpty());
    }

    @Test
    public void questCompletedWhilePlayingIsClaimed() throws Exception {
        signIn();
        // A completion the server reports during play, with no screen open, is claimed and
        // rewarded the same way; it shows two toasts, one of them "Quest finished!".
        GamesServer.reportQuestCompleted(quest("q5", Quest.STATE_COMPLETED, "{\"gems\":7}"));
        Device.idle();
        assertEquals(2, ShadowToast.shownToastCount() - toastsBefore);
        assertTrue(ShadowToast.showedToast("Quest finished!"));
        assertEquals("[giveQuestReward[gems, 7]]", NativeGame.calls().toString());
    }

    @Test
    public void reconnectRequiredFromAnyScreenSignsOut() throws Exception {
        Runnable[] screens = {
            new Runnable() { public void run() { GooglePlayActivity.showAchievements(); } },
            new Runnable() { public void run() { GooglePlayActivity.showLeaderboards(); } },
            new Runnable() { public void run() { GooglePlayActivity.showLeaderboard("any"); } },
            new Runnable() { public void run() { GooglePlayActivity.showQuests(); } },
        };
        // signIn runs on each pass, so every screen starts signed in with an empty native record
        // and the only call left afterwards is the sign-out.
        for (Runnable screen : screens) {
            signIn();
            screen.run();
            IntentForResult shown = shadowOf(game.get()).getNextStartedActivityForResult();
            // Whichever of the four screens answers RESULT_RECONNECT_REQUIRED, the player is
            // signed out and 0 is stored as the login flag.
            shadowOf(game.get()).receiveResult(shown.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, new Intent());
            Device.idle();
            // The intent's action names the failing screen in the assertion message.
            assertFalse(shown.intent.getAction(), GooglePlayActivity.gameServicesIsSignedIn());
            assertEquals(0, Cocos2dxHelper.getIntegerForKey("login", -1));
            assertEquals("[signOutNative[]]", NativeGame.calls().toString());
        }
    }

    @Test
    public void eventsSendOnlyTheIncreaseOverTheLoadedValue() throws Exception {
        // The server's loaded value is 5, so submitting 8 sends 8 - 5 = 3; the second 8 and the
        // lower 6 add nothing, and an unknown event name sends nothing.
        GamesServer.setEventValue("event_event0", 5);
        signIn();
        GooglePlayActivity.submitEvent("event0", 8);
        GooglePlayActivity.submitEvent("event0", 8);
        GooglePlayActivity.submitEvent("event0", 6);
        GooglePlayActivity.submitEvent("noSuchEvent", 9);
        assertEquals("[[Events.increment, event_event0, 3]]", GamesServer.calls().toString());
    }

    @Test
    public void onStartReconnectsOnlyAfterASignIn() throws Exception {
        GamesServer.setPlayer("p3", null);
        // A restart before any sign-in must not sign in.
        game.pause().stop().restart().resume();
        assertFalse(GooglePlayActivity.gameServicesIsSignedIn());
        GooglePlayActivity.gameServicesSignIn(false);
        // Stopping after a sign-in leaves the player signed out, and the restart that follows
        // signs in again, giving a second signInSucceededNative.
        game.pause().stop();
        assertFalse(GooglePlayActivity.gameServicesIsSignedIn());
        game.restart();
        Device.idle();
        assertTrue(GooglePlayActivity.gameServicesIsSignedIn());
        assertEquals("[signInSucceededNative[p3], signInSucceededNative[p3]]", nativeCalls("signInSucceededNative").toString());
    }

    /** Signs in as a player without a photo; the record and the toasts start empty afterwards. */
    private void signIn() {
        GamesServer.setPlayer("p0", null);
        GooglePlayActivity.gameServicesSignIn(false);
        Device.idle();
        assertTrue(GooglePlayActivity.gameServicesIsSignedIn());
        NativeGame.clear();
        toastsBefore = ShadowToast.shownToastCount();
    }

    /**
     * Takes the next activity started for a result, checks its request code and action, and
     * returns its intent so the caller can answer it or read its extras; if no screen was started,
     * the test fails.
     */
    private Intent assertScreen(int requestCode, String action) {
        IntentForResult shown = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(requestCode, shown.requestCode);
        assertEquals(action, shown.intent.getAction());
        return shown.intent;
    }

    /**
     * Delivers the screen's result with the quest as the "quest" extra, then idles so the bridge's
     * handling has run before the caller checks.
     */
    private void returnFrom(Intent screen, int resultCode, Quest quest) {
        shadowOf(game.get()).receiveResult(screen, resultCode, new Intent().putExtra("quest", quest));
        Device.idle();
    }

    /**
     * Every quest built here carries one milestone, m1, whose reward data is the UTF-8 bytes of
     * the given text.
     */
    private static Quest quest(String id, int state, String rewardData) throws Exception {
        return new Quest(id, state, new Milestone("m1", rewardData.getBytes("UTF-8")));
    }

    /**
     * Keeps the record's order; an empty list means the method wasn't called.
     */
    private static List<NativeGame.Call> nativeCalls(String method) {
        List<NativeGame.Call> calls = new ArrayList<NativeGame.Call>();
        for (NativeGame.Call call : NativeGame.calls()) {
            if (call.method.equals(method)) {
                calls.add(call);
            }
        }
        return calls;
    }

    /**
     * Polls up to 200 times, 25 ms apart, about 5 s in all, idling the device on each pass so
     * posted work runs; it then requires exactly one matching call and returns it.
     */
    private static NativeGame.Call awaitNativeCall(String method) throws InterruptedException {
        for (int i = 0; i < 200 && nativeCalls(method).isEmpty(); i++) {
            Thread.sleep(25);
            Device.idle();
        }
        assertEquals(method + " once in 5 s", 1, nativeCalls(method).size());
        return nativeCalls(method).get(0);
    }
}
