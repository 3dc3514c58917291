package com.amazon.video.sdk.avod.playbackclient.subtitle.presenters.rendering;

import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playbackclient.subtitle.internal.AggregatingSubtitleCollectionManager;
import com.amazon.avod.playbackclient.subtitle.internal.SingleSubtitleCollectionManager;
import com.amazon.avod.playbackclient.subtitle.presenters.SubtitleRenderer;
import com.amazon.avod.playbackclient.subtitle.presenters.rendering.SubtitleStreamingRenderer;
import com.amazon.avod.playbackclient.subtitle.views.SubtitleTextController;
import com.amazon.video.sdk.avod.playbackclient.utils.SubtitlesLanguageHelper;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Fairly simple factory method that creates a Subtitle renderer, a streaming one when supported.
 */
public class SubtitleRendererFactory {
    /**
     * Holds only a static factory method.
     */
    private SubtitleRendererFactory() {
        // Not instantiable
    }

    /**
     * @param videoPlayer video player
     * @param subtitleTextController the subtitle text controller
     * @param playbackExperienceController the playback experience controller used to determine
     *                                     if streaming subtitles are supported
     * @param platformLanguageCode the requested language code, may be null
     * @return the appropriate renderer for the requested subtitle
     */
    public static SubtitleRenderer createSubtitleRenderer(
            @Nonnull final VideoPlayer videoPlayer,
            @Nonnull final SubtitleTextController subtitleTextController,
            @Nonnull final PlaybackExperienceController playbackExperienceController,
            @Nullable final String platformLanguageCode) {

        // All three arguments are checked up front, so a null fails here and names the argument.
        // playbackExperienceController is checked even though only the streaming branch uses it.
        Preconditions.checkNotNull(videoPlayer, "videoPlayer");
        Preconditions.checkNotNull(subtitleTextController, "subtitleTextController");
        Preconditions.checkNotNull(playbackExperienceController, "playbackExperienceController");

        // With streaming support, the file renderer gets an aggregating collection manager and is
        // wrapped in a streaming renderer. Otherwise a bare file renderer with a single-collection
        // manager is returned.
        if (SubtitlesLanguageHelper.isStreamingSubtitlesSupported(playbackExperienceController)) {
            final PlaybackSubtitleFileRenderer fileRenderer =
                    new PlaybackSubtitleFileRenderer(videoPlayer, subtitleTextController,
                        new AggregatingSubtitleCollectionManager(), platformLanguageCode);
            return new SubtitleStreamingRenderer(fileRenderer, playbackExperienceController);
        }

        return new PlaybackSubtitleFileRenderer(videoPlayer, subtitleTextController,
                new SingleSubtitleCollectionManager(), platformLanguageCode);
    }
}
