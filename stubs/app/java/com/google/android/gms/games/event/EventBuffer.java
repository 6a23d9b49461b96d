/*
 * Stand-in for Play Games' EventBuffer: the loaded events, released by close().
 */
package com.google.android.gms.games.event;

import java.util.List;

public final class EventBuffer {

    private List<Event> mEvents;

    public EventBuffer(List<Event> events) {
        mEvents = events;
    }

    public int getCount() {
        return mEvents == null ? 0 : mEvents.size();
    }

    public Event get(int position) {
        return mEvents.get(position);
    }

    public void close() {
        mEvents = null;
    }
}
