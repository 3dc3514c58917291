/*
 * Playback event recording that an ad audit ping went out, carrying the ping URL, the ad agency
 * type and the IDs that tie it to a consumption, session and stream; the timestamp goes to the
 * PlaybackEvent superclass.
 */
package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event signifying that an audit ping has been sent.
 */
public class AdTrackingAuditPingEvent extends PlaybackEvent {
    @Nullable private final String mAuditPingUrl;
    @Nonnull private final String mConsumptionId;
    @Nonnull private final String mAdAgencyType;
    @Nonnull private final String mSessionId;
    @Nonnull private final String mStreamId;
    @Nonnull private final String mType;

    public AdTrackingAuditPingEvent(@Nonnull final TimeSpan eventTimeStamp,
                                    @Nullable final String auditPingUrl,
                                    @Nonnull final String consumptionId,
                                    @Nonnull final String adAgencyType,
                                    @Nonnull final String sessionId,
                                    @Nonnull final String streamId) {
        // Only the ping URL may be null; each other string is checked, and a null one throws
        // NullPointerException naming that argument.
        super(eventTimeStamp);
        this.mAuditPingUrl = auditPingUrl;
        this.mConsumptionId = Preconditions.checkNotNull(consumptionId, "consumptionId");
        this.mAdAgencyType = Preconditions.checkNotNull(adAgencyType, "adAgencyType");
        this.mSessionId = Preconditions.checkNotNull(sessionId, "sessionId");
        this.mStreamId = Preconditions.checkNotNull(streamId, "streamId");
        // The type is the same fixed label for every instance rather than a constructor argument.
        mType = "AuditPing";
    }

    @Nonnull
    public String getType() { return mType; }

    @Nullable
    public String getAuditPingUrl() { return mAuditPingUrl; }

    /**
     * Overrides the superclass accessor and never returns null, because the constructor rejects a
     * null ID.
     */
    @Override
    @Nonnull
    public String getConsumptionId() { return mConsumptionId; }

    @Nonnull
    public String getAdAgencyType() { return mAdAgencyType; }

    @Nonnull
    public String getSessionId() { return mSessionId; }

    @Nonnull
    public String getStreamId() { return mStreamId; }
}
