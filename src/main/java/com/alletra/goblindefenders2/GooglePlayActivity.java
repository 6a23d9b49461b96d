/*
 * Bridges the native game to Google Play Games services. Static entry points reach the single
 * activity stored in me, move to the UI thread, and act only when signed in. The sign-in outcome
 * is saved under the "login" key and mirrored in needLogin, which decides whether the activity
 * reconnects on start. After sign-in the activity loads event totals into a shared map so that
 * submitEvent sends only increases. It also listens for completed quests, claims their milestones
 * and passes gem rewards to native code on the GL thread.
 */
package com.alletra.goblindefenders2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.alletra.gd2utils.PictureDownloader;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class GooglePlayActivity extends BaseGameActivity implements QuestUpdateListener {

    /**
     * Set in onCreate, and every static entry point dereferences it, so none of them may be called
     * before the activity is created.
     */
    private static GooglePlayActivity me;

    /**
     * Request codes passed to startActivityForResult so that onActivityResult can tell which Games
     * screen returned.
     */
    private static final int REQUEST_ACHIEVEMENTS = 10000;
    private static final int REQUEST_LEADERBOARDS = 10001;
    private static final int REQUEST_LEADERBOARD = 10002;
    private static final int REQUEST_QUESTS = 10003;
    /**
     * Empty until a sign-in succeeds; it also forms the cache name of the profile picture.
     */
    private static String playerId = "";
    /**
     * Mirrors the saved "login" key: -1 when it was never set, 0 after a failed sign-in or a
     * forced sign-out, 1 after success. Only 0 blocks the reconnect in onStart and checked
     * sign-ins.
     */
    private static int needLogin;

    /**
     * Maps each event id to the value last known on the server. EventCallback fills it and
     * submitEvent advances it.
     */
    private static Map<String, Long> events = new HashMap<>();

    /**
     * True only after a sign-in by this instance; together with needLogin it gates the reconnect
     * in onStart.
     */
    private boolean authoredOnce;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        me = this;
        authoredOnce = false;
        // Read before any sign-in callback can overwrite it, so the choice saved by the previous
        // run governs this start.
        needLogin = Cocos2dxHelper.getIntegerForKey("login", -1);

        // Created here so that both quest paths that claim milestones share one handler.
        mClaimMilestoneResultCallback = new ResultCallback<Quests.ClaimMilestoneResult>() {
            @Override
            public void onResult(Quests.ClaimMilestoneResult result) {
                onMilestoneClaimed(result);
            }
        };

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The first connect is left to the base class. Later starts reconnect only if this
        // instance has signed in before and needLogin was not set to 0.
        if(authoredOnce && needLogin != 0)
        {
            getCustomApiClient().connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the connect in onStart, so the client is not held while the activity is
        // stopped.
        getCustomApiClient().disconnect();
    }

    @Override
    public void onSignInFailed() {
        // Saving 0 blocks later automatic and checked sign-ins until the user signs in explicitly.
        authoredOnce = false;
        needLogin = 0;
        Cocos2dxHelper.setIntegerForKey("login", 0);
    }

    @Override
    public void onSignInSucceeded() {
        Log.d("gpg", "user logged in");
        Cocos2dxHelper.setIntegerForKey("login", 1);
        needLogin = 1;
        playerId = Games.Players.getCurrentPlayerId(getApiClient());
        // This callback runs on the UI thread, but native code must be told on the GL thread.
        me.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                signInSucceededNative(playerId);
            }
        });
        authoredOnce = true;
        // The profile picture download starts only when the player has an icon image.
        if(GooglePlayActivity.isUserHasHiResImage()) {
            GooglePlayActivity.getUserPhotoGP();
        }
        EventCallback eventUpdate = new EventCallback();
        // Passing true forces fresh server values, so the delta arithmetic in submitEvent starts
        // from the current totals.
        PendingResult<Events.LoadEventsResult> result = Games.Events.load(getCustomApiClient(), true);
        result.setResultCallback(eventUpdate);
        Games.Quests.registerQuestUpdateListener(getCustomApiClient(), this);


    }

    /**
     * Copies each loaded event's id and server value into events. Closing the buffer releases its
     * data, so every value is read before the close.
     */
    class EventCallback implements ResultCallback
    {
        @Override
        public void onResult(Result result) {
            final Events.LoadEventsResult eventsResult = (Events.LoadEventsResult)result;
            EventBuffer buffer = eventsResult.getEvents();
            int array_count = buffer.getCount();
            for(int i = 0; i < array_count; i++)
            {
                Event event = buffer.get(i);
                events.put(event.getEventId(),event.getValue());

            }
            buffer.close();
        }
    }

    /**
     * Any failure, such as a client that is not connected, counts as having no image instead of
     * propagating.
     */
    public static boolean isUserHasHiResImage()
    {
        try
        {
            return (Games.Players.getCurrentPlayer(me.getApiClient())).hasIconImage();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Gives PictureDownloader the cache name "profile" plus the player id, the icon URL and the
     * native callback name onProfilePictureReady. Errors are only logged.
     */
    public static void getUserPhotoGP()
    {
        try
        {
            String url = Games.Players.getCurrentPlayer(me.getApiClient()).getIconImageUrl();
            PictureDownloader pictDL = new PictureDownloader(me);
            pictDL.execute(new String[] { "profile" + playerId, url, "onProfilePictureReady"});
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static String getPlayerId() {
        return playerId;
    }

    public boolean getSignedIn()
    {
        return isSignedIn();
    }

    public GoogleApiClient getCustomApiClient()
    {
        return getApiClient();
    }

    public void signInGooglePlay(){
        beginUserInitiatedSignIn();
    }

    public void signOutGooglePlay(){
        signOut();
    }
    public static boolean gameServicesIsSignedIn(){
        return me.getSignedIn();
    }

    /**
     * With checkLogin true, a user whose sign-in failed or was dropped is not prompted again;
     * false always tries. In both cases nothing happens if the user is already signed in.
     */
    public static void gameServicesSignIn(final boolean checkLogin){
        if(checkLogin && needLogin == 0)
            return;
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!me.isSignedIn()) {
                    me.signInGooglePlay();
                }
            }
        });
    }

    public static void gameServicesSignOut(){
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (me.isSignedIn()) {
                    me.signOutGooglePlay();
                }
            }
        });
    }

    /**
     * Does nothing when signed out. The score goes to the leaderboard id read from the arena0
     * string resource.
     */
    public static void submitScore(final String leaderboardId, final long score){
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (me.isSignedIn()) {
                    try {
                        String toID = me.getString(R.string.arena0);
                        Log.d("gpg", "Submit score " + score + " to " + toID);
                        Games.Leaderboards.submitScore(me.getCustomApiClient(),
                                toID,
                                score);
                    }catch (SecurityException ex){
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    public static void unlockAchievement(final String achievementID){
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (me.isSignedIn()) {
                    try {
                        Log.d("gpg", "Try to unlock achievement " + achievementID);
                        Games.Achievements.unlock(me.getCustomApiClient(),achievementID);
                    }catch (SecurityException ex){
                        ex.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * numSteps is added to the achievement's current progress, so repeated calls accumulate.
     */
    public static void incrementAchievement(final String achievementID, final int numSteps){
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (me.isSignedIn()) {
                    try{
                        Games.Achievements.increment(
                                me.getCustomApiClient(),
                                achievementID, numSteps);
                    }catch (SecurityException ex){
                        ex.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Each show method opens a Games screen only when signed in. Its request code lets
     * onActivityResult detect a reconnect-required result.
     */
    public static void showAchievements(){
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (me.isSignedIn()) {
                    try {
                        me.startActivityForResult(Games.Achievements.getAchievementsIntent(me.getCustomApiClient()), REQUEST_ACHIEVEMENTS);
                    }catch (SecurityException ex){
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    public static void showLeaderboards(){
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (me.isSignedIn()) {
                    try {
                        me.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(me.getCustomApiClient()), REQUEST_LEADERBOARDS);
                    }catch (SecurityException ex){
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Opens the leaderboard whose id is stored in the arena0 string resource.
     */
    public static void showLeaderboard(final String leaderboardId){
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (me.isSignedIn()) {
                    try {
                        String toId = me.getString(R.string.arena0);
                        me.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(me.getCustomApiClient(),
                                toId), REQUEST_LEADERBOARD);
                    }catch (SecurityException ex){
                        ex.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Lists all quests; a quest picked there returns through onActivityResult under
     * REQUEST_QUESTS.
     */
    public static void showQuests(){
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (me.isSignedIn()) {
                    try {
                        me.startActivityForResult(Games.Quests.getQuestsIntent(me.getCustomApiClient(),
                                Quests.SELECT_ALL_QUESTS), REQUEST_QUESTS);
                    }catch (SecurityException ex){
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    private static native void giveQuestReward(String reward_type, int amount);

    /**
     * eventId is the name of a string resource whose value is the Play event id. value is the
     * running total, not an increment.
     */
    public static void submitEvent(final String eventId, final int value){
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(me.isSignedIn()){
                    try {
                        Log.d("gpg", "Submitting event for id " + eventId + " with value " + value);
                        String myEventId = "";

                        // An unknown resource name yields id 0, getString then throws, and the
                        // catch below ends the call.
                        myEventId = me.getString(me.getResources().getIdentifier(eventId, "string", me.getPackageName()));
                        Log.d("gpg", "myEventId: " + myEventId);

                        // only the increase over the already submitted value is sent
                        long currentSubmitted = events.get(myEventId);
                        // Example: if 5 was recorded and value is 8, diff is 3, the server is
                        // incremented by 3 and 8 is stored; a value of 5 or less sends nothing. If
                        // the id is missing from events, the unboxing throws and the catch ends
                        // the call.
                        int diff = (int)(value - currentSubmitted);
                        if(diff <= 0)
                            return;
                        Log.d("gpg", "Submitting event " + myEventId +
                                ", current value: " + currentSubmitted + ", delta value: " + diff);
                        Games.Events.increment(me.getCustomApiClient(), myEventId, diff);
                        // Advanced locally at once, so a repeated call with the same total sends
                        // nothing.
                        events.put(myEventId, currentSubmitted + diff);
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // A quest chosen in the quest screen comes back as the "quest" extra.
        if(requestCode == REQUEST_QUESTS)
        {
            if(intent != null) {
                Quest quest = intent.getParcelableExtra("quest");
                if (quest == null) {
                    // no quest chosen; the result code is still handled below
                } else if (quest.getState() == Quest.STATE_COMPLETED) {
                    // A completed quest is claimed for its current milestone, and the result
                    // arrives in onMilestoneClaimed.
                    Games.Quests.claim(getApiClient(), quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId())
                            .setResultCallback(mClaimMilestoneResultCallback);
                }
                else if(quest.getState() == Quest.STATE_ACCEPTED) {
                    Toast.makeText(this, getString(R.string.questAccepted), Toast.LENGTH_LONG).show();
                }
            }
        }

        // when disconnect
        if(requestCode == REQUEST_QUESTS || requestCode == REQUEST_LEADERBOARD ||
                requestCode == REQUEST_LEADERBOARDS || requestCode == REQUEST_ACHIEVEMENTS) {
            // This code means the client can no longer be used. Both the client and the helper
            // connection are dropped, and the saved login is cleared as after a failed sign-in, so
            // no automatic reconnect follows.
            if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                getCustomApiClient().disconnect();
                mHelper.disconnect();

                authoredOnce = false;
                Cocos2dxHelper.setIntegerForKey("login", 0);
                needLogin = 0;


                // The native side learns of the sign-out on the GL thread.
                me.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        signOutNative();
                    }
                });

            }
        }
    }

    private static native void signInSucceededNative(String playerId);
    private static native void signOutNative();


    private ResultCallback<Quests.ClaimMilestoneResult> mClaimMilestoneResultCallback;

    /**
     * Play services calls this when a quest finishes. The claim is sent at once and its result is
     * handled in onMilestoneClaimed.
     */
    @Override
    public void onQuestCompleted(Quest quest) {
        Games.Quests.claim(getApiClient(), quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId())
                .setResultCallback(mClaimMilestoneResultCallback);
        Toast.makeText(this, getString(R.string.questFinished), Toast.LENGTH_LONG).show();
    }

    public void onMilestoneClaimed(Quests.ClaimMilestoneResult result) {
        try {
            if (result.getStatus().isSuccess()) {
                // The reward data is UTF-8 JSON with an integer "gems" field. For {"gems":5},
                // native code receives ("gems", 5) and the toast shows questReward, 5 and
                // questGems. A missing field throws, the exception is only logged and no reward is
                // given.
                String rewardData = new String(result.getQuest().getCurrentMilestone()
                        .getCompletionRewardData(), Charset.forName("UTF-8"));
                final int rewardCount = new JSONObject(rewardData).getInt("gems");
                me.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        giveQuestReward("gems", rewardCount);
                    }
                });
                Toast.makeText(this, getString(R.string.questReward)
                        + rewardCount
                        + getString(R.string.questGems), Toast.LENGTH_LONG).show();
            }
            else{
                Log.e("gpg", "Reward was not claimed due to error.");
                Toast.makeText(this, getString(R.string.questRewardError), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
