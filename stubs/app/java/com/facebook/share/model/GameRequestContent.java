/*
 * Stand-in for the Facebook SDK's GameRequestContent: what the game-request screen shows.
 */
package com.facebook.share.model;

import java.util.List;

/**
 * The builder's values are kept as set and read back by the getters; in this stub Filters has only
 * APP_NON_USERS, unlike the Facebook SDK, whose Filters also has APP_USERS.
 */
public final class GameRequestContent {

    public enum Filters {
        APP_NON_USERS
    }

    private final String mMessage;
    private final String mTitle;
    private final Filters mFilters;
    private final List<String> mRecipients;
    private final String mData;

    private GameRequestContent(Builder builder) {
        mMessage = builder.mMessage;
        mTitle = builder.mTitle;
        mFilters = builder.mFilters;
        mRecipients = builder.mRecipients;
        mData = builder.mData;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getTitle() {
        return mTitle;
    }

    public Filters getFilters() {
        return mFilters;
    }

    public List<String> getRecipients() {
        return mRecipients;
    }

    public String getData() {
        return mData;
    }

    public static final class Builder {

        private String mMessage;
        private String mTitle;
        private Filters mFilters;
        private List<String> mRecipients;
        private String mData;

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setFilters(Filters filters) {
            mFilters = filters;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            mRecipients = recipients;
            return this;
        }

        public Builder setData(String data) {
            mData = data;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
