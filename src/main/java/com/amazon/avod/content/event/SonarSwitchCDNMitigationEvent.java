/*
 * Signals a CDN switch mitigation with its timestamp and an optional failover URL set id, both
 * assigned in the constructor and only read afterwards.
 */
package com.amazon.avod.content.event;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Indicates a sonar CDN switch mitigation and the time stamp corresponding to the mitigation
 */
public class SonarSwitchCDNMitigationEvent {

    public static final String FAILOVER_RULE_ID = "sonar";

    private final TimeSpan mEventTimeStamp;

    @Nullable
    private String mFailoverUrlSetId = null;

    public SonarSwitchCDNMitigationEvent(final @Nonnull TimeSpan eventTimeStamp, final @Nullable String failoverUrlSetId) {
        // A null timestamp throws NullPointerException, so getEventTimeStamp never returns null.
        mEventTimeStamp = Preconditions.checkNotNull(eventTimeStamp, "presentationTime");
        // Stored as given, null included, so callers of getFailoverUrlSetId must handle null.
        mFailoverUrlSetId = failoverUrlSetId;
    }

    public @Nonnull TimeSpan getEventTimeStamp() {
        return mEventTimeStamp;
    }

    public @Nullable String getFailoverUrlSetId() {
        return mFailoverUrlSetId;
    }
}
