/*
 * Value holder for one batch: the app instance id and the timestamp, which BoltMediaReportClient
 * writes as appInstanceId and clientPublishTimestamp, and a list of events that are already JSON
 * strings.
 */
package com.amazon.avod.media.events.clientapi;

import java.util.List;

/**
 * A aggregate report of multiple events.
 */
public class MediaReport {
    private final String mAppInstanceId;
    private final long mTimestamp;

    /**
     * Json representation of the media events.
     */
    private final List<String> mEvents;

    public MediaReport(final String appInstanceId,
                       final long timestamp,
                       final List<String> events) {
        mAppInstanceId = appInstanceId;
        mTimestamp = timestamp;
        // Stores the caller's list itself, not a copy, so later changes to that list show up in
        // the report.
        mEvents = events;
    }

    public String getAppInstanceId() {
        return mAppInstanceId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public List<String> getEvents() {
        return mEvents;
    }
}
