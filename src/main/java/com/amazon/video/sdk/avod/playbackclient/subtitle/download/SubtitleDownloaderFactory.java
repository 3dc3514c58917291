/*
 * Picks between a streaming subtitle downloader and a file-based one for a playback session, after
 * checking that all five arguments are non-null. Streaming is chosen when the language helper
 * reports support for the given controller. The streaming downloader receives the controller and
 * the language set, and the file downloader receives the content plugin instead.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle.download;

import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playbackclient.listeners.SubtitleLoadListener;
import com.amazon.avod.playbackclient.subtitle.download.LanguageSupportedListener;
import com.amazon.avod.playbackclient.subtitle.download.SubtitleDownloader;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.video.sdk.avod.playbackclient.utils.SubtitlesLanguageHelper;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Factory class to create the appropriate type of {@link SubtitleDownloader} depending on
 * whether streaming subtitles are supported or not.
 */
public class SubtitleDownloaderFactory {
    /**
     * Not instantiable; createDownloader is its only entry point.
     */
    private SubtitleDownloaderFactory() {}

    public static SubtitleDownloader createDownloader(@Nonnull final PlaybackExperienceController playbackExperienceController,
                                                      @Nonnull final LanguageSupportedListener languageSupportedListener,
                                                      @Nonnull final SubtitleLoadListener subtitleLoadListener,
                                                      @Nonnull final ImmutableSet<SubtitleLanguage> subtitlesLanguagesFromContext,
                                                      @Nonnull final SubtitleContentPlugin subtitleContentPlugin) {

        // Every argument is checked even though each branch uses only some of them, so a null
        // fails with NullPointerException whichever downloader would be built.
        checkNotNull(playbackExperienceController, "playbackExperienceController");
        checkNotNull(languageSupportedListener, "languageSupportedListener");
        checkNotNull(subtitleLoadListener, "subtitleLoadListener");
        checkNotNull(subtitlesLanguagesFromContext, "subtitleLanguagesFromContext");
        checkNotNull(subtitleContentPlugin, "subtitlePlugin");

        // Support is decided by the helper from the controller alone; the language set plays no
        // part in the choice.
        if (SubtitlesLanguageHelper.isStreamingSubtitlesSupported(playbackExperienceController)) {
            return new SubtitleStreamingDownloader(playbackExperienceController,
                    languageSupportedListener,
                    subtitleLoadListener,
                    subtitlesLanguagesFromContext);
        } else {
            // The controller and the language set are not passed to this branch; downloading is
            // left to the plugin's listeners.
            return new SubtitleFileDownloader(languageSupportedListener, subtitleLoadListener, subtitleContentPlugin);
        }
    }
}
