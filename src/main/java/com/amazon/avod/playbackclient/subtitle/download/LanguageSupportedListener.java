package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * An interface for listening to the activity of the language supported services.
 */
public interface LanguageSupportedListener {
    /**
     * After a list of languages are ready to be supported, this listener event will be triggered
     * with a set of on-disk and a set of downloadable languages
     *
     * @param onDiskLanguages
     *          A set of languages that are available on disk
     * @param downloadableLanguages
     *          A set of languages that are available for download
     */
    void onLanguagesAvailable(@Nonnull ImmutableSet<SubtitleLanguage> onDiskLanguages,
                              @Nonnull ImmutableSet<SubtitleLanguage> downloadableLanguages);
}
