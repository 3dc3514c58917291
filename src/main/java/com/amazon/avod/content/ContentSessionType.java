package com.amazon.avod.content;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Used as a facility to describe what type a {@link ContentSession} is. It also indicates which
 * partition the content store will be stored in.
 */
public enum ContentSessionType {

    /**
     * The partition string is shared: both streaming types use "streaming", DOWNLOAD and
     * PROGRESSIVE_PLAYBACK use "downloading" and are the only ones marked as downloads, and both
     * caches use "global_video_cache".
     */
    STREAMING ("streaming", false),
    STREAMING_CONTINUOUS ("streaming", false),
    DOWNLOAD ("downloading", true),
    LIVE_CACHE ("global_video_cache",  false),
    CONTENT_CACHE ("global_video_cache", false),
    PROGRESSIVE_PLAYBACK ("downloading", true);

    private final String mDataPartition;
    private final boolean mIsDownload;

    private ContentSessionType(@Nonnull final String dataPartition, final boolean isDownload) {
        this.mDataPartition = dataPartition;
        this.mIsDownload = isDownload;
    }

    public boolean isDownload() {
        return mIsDownload;
    }

    @Nonnull
    public String getDataPartition() {
        return mDataPartition;
    }

    public static boolean isCacheSession(@Nonnull final ContentSessionType contentSessionType) {
        return (contentSessionType == CONTENT_CACHE || contentSessionType == LIVE_CACHE);
    }

    /**
     * LIVE_CACHE counts as both a cache session and a streaming session.
     */
    public static boolean isStreamingSession(@Nonnull final ContentSessionType contentSessionType) {
        return (contentSessionType == STREAMING
                || contentSessionType == STREAMING_CONTINUOUS
                || contentSessionType == LIVE_CACHE);
    }

    public static boolean isDownloadSession(@Nonnull final ContentSessionType contentSessionType) {
        return contentSessionType == DOWNLOAD || contentSessionType == PROGRESSIVE_PLAYBACK;
    }

    /**
     * STREAMING_CONTINUOUS and both cache types are left out here.
     */
    public static boolean needsImmediateDownloading(@Nonnull final ContentSessionType contentSessionType) {
        return contentSessionType == STREAMING || contentSessionType == DOWNLOAD || contentSessionType == PROGRESSIVE_PLAYBACK;
    }

    /**
     * Method that parses string representation and returns a {@link
     * com.amazon.avod.content.ContentSessionType}. If string cannot be parsed, the method returns
     * {@link #STREAMING}.
     */
    @Nonnull
    public static ContentSessionType fromString(@Nullable final String strSessionType) {
        if (strSessionType == null) {
            return STREAMING;
        }

        // Find matching session type
        for (final ContentSessionType sessionType : ContentSessionType.values()) {
            // The trimmed input is matched case-insensitively against the constant name, not the
            // partition string. So " download " gives DOWNLOAD, while "downloading" falls through
            // to STREAMING.
            if (strSessionType.trim().equalsIgnoreCase(sessionType.toString())) {
                return sessionType;
            }
        }

        // String is invalid, return STREAMING
        return STREAMING;
    }
};
