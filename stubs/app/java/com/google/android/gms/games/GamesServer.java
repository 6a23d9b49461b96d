/*
 * Stand-in for the Play Games service behind the client: the one place the stand-in's state
 * lives. It starts signed out and empty; only a test's (or a run's) own calls give it a player,
 * event values, quests or failing claims. It keeps, in order, what the game sends for a test to
 * read. Calls through a client that is not connected throw IllegalStateException.
 */
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GamesServer {

    private static Player sPlayer;
    private static boolean sClaimsFail;
    private static boolean sSignedOut;
    private static final Map<String, Long> sEvents = new LinkedHashMap<String, Long>();
    private static final Map<String, Quest> sQuests = new HashMap<String, Quest>();
    private static final Set<String> sClaimed = new HashSet<String>();
    private static final Map<QuestUpdateListener, GoogleApiClient> sListeners =
            new LinkedHashMap<QuestUpdateListener, GoogleApiClient>();
    private static final List<List<Object>> sCalls = new ArrayList<List<Object>>();

    private GamesServer() {}

    // What a test (or a run) gives and reads.

    /** The player the next sign-in connects as; a null id takes the player away. */
    public static void setPlayer(String playerId, String iconImageUrl) {
        sPlayer = playerId == null ? null : new Player(playerId, iconImageUrl);
    }

    public static void setEventValue(String eventId, long value) {
        sEvents.put(eventId, value);
    }

    /** Keeps the quest, by id, so that a claim of its current milestone can succeed. */
    public static void putQuest(Quest quest) {
        sQuests.put(quest.getQuestId(), quest);
    }

    /** Keeps the quest and tells, on the main looper, each listener whose client is connected. */
    public static void reportQuestCompleted(final Quest quest) {
        putQuest(quest);
        for (final QuestUpdateListener listener : sListeners.keySet()) {
            if (sListeners.get(listener).isConnected()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQuestCompleted(quest);
                    }
                });
            }
        }
    }

    public static void setClaimsFail(boolean fail) {
        sClaimsFail = fail;
    }

    /**
     * The game's calls so far, oldest first, each its name then its arguments:
     * [Leaderboards.submitScore, id, score], [Achievements.unlock, id],
     * [Achievements.increment, id, steps], [Events.increment, id, amount],
     * [Quests.claim, questId, milestoneId].
     */
    public static List<List<Object>> calls() {
        return new ArrayList<List<Object>>(sCalls);
    }

    /** Back to the start: signed out and empty. */
    public static void reset() {
        sPlayer = null;
        sClaimsFail = false;
        sSignedOut = false;
        sEvents.clear();
        sQuests.clear();
        sClaimed.clear();
        sListeners.clear();
        sCalls.clear();
    }

    // What the stand-in's client side uses.

    /** The player a connect signs in as: none after a sign-out, until the user signs in again. */
    public static Player player() {
        return sSignedOut ? null : sPlayer;
    }

    /** Play's sign-out: the signed-in account is cleared for the app. */
    public static void signOut() {
        sSignedOut = true;
    }

    /** The user signs in again (chooses the account): connects may sign in. */
    public static void userSignIn() {
        sSignedOut = false;
    }

    public static void requireConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
    }

    public static void record(Object... call) {
        sCalls.add(Arrays.asList(call));
    }

    public static List<Event> events() {
        List<Event> events = new ArrayList<Event>();
        for (Map.Entry<String, Long> entry : sEvents.entrySet()) {
            events.add(new Event(entry.getKey(), entry.getValue()));
        }
        return events;
    }

    public static void incrementEvent(String eventId, int amount) {
        record("Events.increment", eventId, amount);
        Long value = sEvents.get(eventId);
        sEvents.put(eventId, (value == null ? 0L : value) + amount);
    }

    /**
     * The quest, or null when the claim is refused: claims set to fail, unknown quest, not
     * completed, not its current milestone, or claimed before.
     */
    public static Quest claim(String questId, String milestoneId) {
        record("Quests.claim", questId, milestoneId);
        Quest quest = sQuests.get(questId);
        if (sClaimsFail || quest == null || quest.getState() != Quest.STATE_COMPLETED
                || !quest.getCurrentMilestone().getMilestoneId().equals(milestoneId)
                || !sClaimed.add(questId + "/" + milestoneId)) {
            return null;
        }
        return quest;
    }

    public static void registerQuestUpdateListener(GoogleApiClient client,
            QuestUpdateListener listener) {
        sListeners.put(listener, client);
    }
}
