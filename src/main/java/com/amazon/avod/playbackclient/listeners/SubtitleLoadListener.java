package com.amazon.avod.playbackclient.listeners;

import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Notified when subtitle data for a language was loaded (downloaded and parsed).
 */
public interface SubtitleLoadListener {

    /**
     * @param language The language the data is for.
     * @param subtitleCollection The loaded subtitles, or null if none could be loaded.
     * @param startTimeMillis The start of the time range the data covers, if limited.
     * @param endTimeMillis The end of the time range the data covers, if limited.
     */
    void onDataLoadResponded(@Nonnull SubtitleLanguage language, @Nullable SubtitleCollection subtitleCollection,
            @Nonnull Optional<Long> startTimeMillis, @Nonnull Optional<Long> endTimeMillis);
}
