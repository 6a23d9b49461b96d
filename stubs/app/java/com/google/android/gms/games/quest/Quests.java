/*
 * Stand-in for Play Games' Quests: claims and quest listeners go to the stand-in service
 * (GamesServer); the quests screen is a plain Intent with this stand-in's own action and the
 * selected states as an extra.
 */
package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesServer;

public final class Quests {

    public static final int[] SELECT_ALL_QUESTS =
            { Quest.STATE_OPEN, Quest.STATE_ACCEPTED, Quest.STATE_COMPLETED };
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_QUESTS";
    public static final String EXTRA_QUEST_SELECTORS = "questSelectors";

    /** The claim's status and, when it succeeded, the quest. */
    public static final class ClaimMilestoneResult implements Result {
        private final Status mStatus;
        private final Quest mQuest;

        ClaimMilestoneResult(Status status, Quest quest) {
            mStatus = status;
            mQuest = quest;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public Quest getQuest() {
            return mQuest;
        }
    }

    public PendingResult<ClaimMilestoneResult> claim(GoogleApiClient client, String questId,
            String milestoneId) {
        GamesServer.requireConnected(client);
        Quest quest = GamesServer.claim(questId, milestoneId);
        return new PendingResult<ClaimMilestoneResult>(
                new ClaimMilestoneResult(new Status(quest != null), quest));
    }

    public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
        GamesServer.requireConnected(client);
        GamesServer.registerQuestUpdateListener(client, listener);
    }

    public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
        GamesServer.requireConnected(client);
        return new Intent(ACTION_SHOW).putExtra(EXTRA_QUEST_SELECTORS, questSelectors);
    }
}
