/*
 * Stand-in for Play Games' Milestone: a quest's milestone id and the reward data its completion
 * gives (bytes the game reads).
 */
package com.google.android.gms.games.quest;

public final class Milestone {

    private final String mMilestoneId;
    private final byte[] mCompletionRewardData;

    public Milestone(String milestoneId, byte[] completionRewardData) {
        mMilestoneId = milestoneId;
        mCompletionRewardData = completionRewardData;
    }

    public String getMilestoneId() {
        return mMilestoneId;
    }

    public byte[] getCompletionRewardData() {
        return mCompletionRewardData;
    }
}
