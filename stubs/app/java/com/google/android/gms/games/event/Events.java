/*
 * Stand-in for Play Games' Events: loads the event values the stand-in service (GamesServer)
 * holds, and sends increments to it. The stand-in keeps no local cache, so every load reads
 * the service whatever forceReload says.
 */
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesServer;

public final class Events {

    public static final class LoadEventsResult implements Result {
        private final Status mStatus;
        private final EventBuffer mEvents;

        LoadEventsResult(Status status, EventBuffer events) {
            mStatus = status;
            mEvents = events;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public EventBuffer getEvents() {
            return mEvents;
        }
    }

    public PendingResult<LoadEventsResult> load(GoogleApiClient client, boolean forceReload) {
        GamesServer.requireConnected(client);
        return new PendingResult<LoadEventsResult>(new LoadEventsResult(new Status(true),
                new EventBuffer(GamesServer.events())));
    }

    public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
        GamesServer.requireConnected(client);
        GamesServer.incrementEvent(eventId, incrementAmount);
    }
}
