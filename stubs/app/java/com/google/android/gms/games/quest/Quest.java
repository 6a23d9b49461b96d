/*
 * Stand-in for Play Games' Quest: its id, state and current milestone (not null). Parcelable,
 * since the quests screen returns the chosen quest in an Intent extra. The state values are this
 * stand-in's own.
 */
package com.google.android.gms.games.quest;

import android.os.Parcel;
import android.os.Parcelable;

public final class Quest implements Parcelable {

    public static final int STATE_OPEN = 1;
    public static final int STATE_ACCEPTED = 2;
    public static final int STATE_COMPLETED = 3;

    public static final Parcelable.Creator<Quest> CREATOR = new Parcelable.Creator<Quest>() {
        @Override
        public Quest createFromParcel(Parcel in) {
            return new Quest(in.readString(), in.readInt(),
                    new Milestone(in.readString(), in.createByteArray()));
        }

        @Override
        public Quest[] newArray(int size) {
            return new Quest[size];
        }
    };

    private final String mQuestId;
    private final int mState;
    private final Milestone mCurrentMilestone;

    public Quest(String questId, int state, Milestone currentMilestone) {
        mQuestId = questId;
        mState = state;
        mCurrentMilestone = currentMilestone;
    }

    public String getQuestId() {
        return mQuestId;
    }

    public int getState() {
        return mState;
    }

    public Milestone getCurrentMilestone() {
        return mCurrentMilestone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mQuestId);
        dest.writeInt(mState);
        dest.writeString(mCurrentMilestone.getMilestoneId());
        dest.writeByteArray(mCurrentMilestone.getCompletionRewardData());
    }
}
