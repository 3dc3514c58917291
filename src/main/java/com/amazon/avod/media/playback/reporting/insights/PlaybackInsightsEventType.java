/*
 * Lists the Playback Insights event types, each with the wire name returned by getName; fromString
 * maps a wire name back to its constant.
 */
package com.amazon.avod.media.playback.reporting.insights;

import com.amazon.avod.insights.InsightsEventType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Enumeration of possible types for Playback Insights events.
 */
public enum PlaybackInsightsEventType implements InsightsEventType {
    LOG_EVENT("Log"),
    DLOG_EVENT("DLog"),
    POST_MANIFEST_EVENT("PostManifest"),
    TEST_EVENT("Test"),
    DOWNLOAD_EVENT("Download");

    private final String mName;

    PlaybackInsightsEventType(@Nonnull final String name) {
        mName = Preconditions.checkNotNull(name, "name");
    }

    @Nonnull
    @Override
    public String getName() {
        return mName;
    }

    /**
     * Linear, case-sensitive scan: "Log" gives LOG_EVENT, while "log", null or an unknown name
     * gives null.
     */
    @Nullable
    public static PlaybackInsightsEventType fromString(@Nullable final String value) {
        for (final PlaybackInsightsEventType eventType : PlaybackInsightsEventType.values()) {
            if (eventType.getName().equals(value)) {
                return eventType;
            }
        }

        return null;
    }

    /**
     * No event type carries a block id; DLog events pass theirs as the subtype.
     */
    @Nullable
    @Override
    public String getBlockId() {
        return null;
    }
}
