/*
 * Stand-in for Play Games' Event: an event's id and its value on the service.
 */
package com.google.android.gms.games.event;

public final class Event {

    private final String mEventId;
    private final long mValue;

    public Event(String eventId, long value) {
        mEventId = eventId;
        mValue = value;
    }

    public String getEventId() {
        return mEventId;
    }

    public long getValue() {
        return mValue;
    }
}
