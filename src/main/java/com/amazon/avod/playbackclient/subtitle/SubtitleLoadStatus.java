/*
 * Holds the outcome of one subtitle load attempt: the plugin load status, download time, parse
 * time, language code and, optionally, the parsed subtitle collection. Each field is set once in
 * the constructor and only read afterwards. The status, download time and language are required
 * and checked for null with descriptive messages, while the collection may be null for a failed
 * load.
 */
package com.amazon.avod.playbackclient.subtitle;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playbackclient.subtitle.download.SubtitlePluginLoadStatus;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains the plugin status and optional subtitle for successful case.
 */
public class SubtitleLoadStatus {
    private final SubtitlePluginLoadStatus mSubtitlePluginLoadStatus;
    private final SubtitleCollection mSubtitleCollection;
    private final TimeSpan mDownloadTime;
    /**
     * A plain long with no unit or range check, unlike the download time, which is a TimeSpan.
     */
    private final long mParseTime;
    private final String mLanguageCode;

    /**
     * Used for contructing successful and failure {@link SubtitleLoadStatus}.
     */
    public SubtitleLoadStatus(@Nonnull final SubtitlePluginLoadStatus subtitlePluginLoadStatus,
                              @Nullable final SubtitleCollection subtitleCollection,
                              @Nonnull final TimeSpan downloadTime,
                              final long parseTime,
                              @Nonnull final String languageCode) {
        mSubtitlePluginLoadStatus = Preconditions.checkNotNull(
                subtitlePluginLoadStatus, "Plugin load status cannot be null");
        mDownloadTime = Preconditions.checkNotNull(downloadTime, "Subtitle download time cannot be null");
        mParseTime = parseTime;
        mLanguageCode = Preconditions.checkNotNull(languageCode, "Subtitle language cannot be null");
        // Stored without a check; callers of getSubtitleCollection must handle null.
        mSubtitleCollection = subtitleCollection;
    }

    @Nonnull
    public SubtitlePluginLoadStatus getSubtitlePluginLoadingStatus() {
        return mSubtitlePluginLoadStatus;
    }

    @Nullable
    public SubtitleCollection getSubtitleCollection() {
        return mSubtitleCollection;
    }

    @Nonnull
    public String getLanguageCode() {
        return mLanguageCode;
    }

    @Nonnull
    public TimeSpan getDownloadTime() {
        return mDownloadTime;
    }

    public long getParseTime() {
        return mParseTime;
    }
}
