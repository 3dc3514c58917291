package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * A download manager interface which handles subtitle downloads and related activities
 */
public interface SubtitleDownloader {

    /**
     * Should be called to initialize the manager
     */
    void initialize();

    /**
     * Updates the list of available languages that can be used by download requests
     *
     * @param languages
     *          Set of available downloadable languages
     */
    void updateAvailableLanguages(@Nonnull final ImmutableSet<SubtitleLanguage> languages);

    /**
     * Starts a download of on-disk subtitle languages.
     * For cases which needs to download only remaining downloadable languages, updateAvailableLanguages()
     * needs to be called before this method
     */
    void startDownload();

    /**
     * Callback after the downloads are finished to clean up leftovers
     */
    void downloadFinished();

    /**
     * Clean up on destroy
     */
    void destroy();
}
