package com.amazon.avod.media.events.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Data model for WatchSession and PlayerInstance identifiers that is serialized when writing out MediaEvents
 */
public class MediaEventEnvelopV2 extends MediaEventEnvelop {
    private final String mWatchSessionId;
    private final String mPlayerInstanceId;

    /**
     * Creates a new MediaEventEnvelop from a {@link MediaEvent}, a sequence,
     * and timestamp.
     *
     * @param sequence the non-negative sequence number of the MediaEvent.
     * @param timestampInMillis the non-negative timestamp in milliseconds.
     * @param mediaEvent the {@link MediaEvent} instance contain the payload.
     * @param watchSessionId the WatchSession identifier
     * @param playerInstanceId the PlayerInstance identifier
     */
    public MediaEventEnvelopV2(final long sequence,
                               final long timestampInMillis,
                               @Nonnull final MediaEvent mediaEvent,
                               @Nullable final String watchSessionId,
                               @Nullable final String playerInstanceId) {
        // The base checks still apply: a negative sequence or timestamp, or a null event, throws.
        super(sequence, timestampInMillis, mediaEvent);
        // Both ids are stored without validation and may be null, so getters can return null.
        mWatchSessionId = watchSessionId;
        mPlayerInstanceId = playerInstanceId;
    }

    @JsonProperty("watchSessionId")
    @Nullable
    public String getWatchSessionId() {
        return mWatchSessionId;
    }

    @JsonProperty("playerInstanceId")
    @Nullable
    public String getPlayerInstanceId() {
        return mPlayerInstanceId;
    }
}
