package com.amazon.avod.media.events.dao;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Encapsulates a serialized MediaReport
 */
public class MediaReportRecord {
    private final Long mId;
    private final String mAppInstanceId;
    private final String mPayload;

    /**
     * A record built this way has a null ID, which marks it as not yet persisted.
     */
    public MediaReportRecord(@Nonnull final String appInstanceId, @Nonnull final String payload) {
        this(null, appInstanceId,payload);
    }

    public MediaReportRecord(@Nullable final Long id, @Nonnull final String appInstanceId, @Nonnull final String payload) {
        mId = id;
        // Throws a NullPointerException naming the field. The table column itself allows NULL, so
        // this rule lives only in this class.
        mAppInstanceId = Preconditions.checkNotNull(appInstanceId, "appInstanceId");
        mPayload = Preconditions.checkNotNull(payload, "payload");
    }

    /**
     * @return The record's unique ID; null if not persisted
     */
    @Nullable
    public Long getId() {
        return mId;
    }

    /**
     * @return The app instance ID
     */
    @Nonnull
    public String getAppInstanceId() {
        return mAppInstanceId;
    }

    /**
     * @return The report payload
     */
    @Nonnull
    public String getPayload() {
        return mPayload;
    }
}
