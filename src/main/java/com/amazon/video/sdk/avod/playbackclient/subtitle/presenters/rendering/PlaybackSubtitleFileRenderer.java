/*
 * Renders subtitle files using the playback position reported by a VideoPlayer. The base renderer
 * asks for the current position, and this class supplies it. A streaming subtitle gets the
 * absolute position. Any other subtitle gets the ordinary current position.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle.presenters.rendering;

import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollectionManager;
import com.amazon.avod.playbackclient.subtitle.presenters.rendering.SubtitleFileRendererBase;
import com.amazon.avod.playbackclient.subtitle.views.SubtitleTextController;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Extends SubtitleFileRendererBase, taking the current position from a VideoPlayer.
 */
public class PlaybackSubtitleFileRenderer extends SubtitleFileRendererBase {
    /**
     * Source of every position this renderer reports; it is set once in the constructor and never
     * null afterwards.
     */
    private final VideoPlayer mVideoPlayer;

    PlaybackSubtitleFileRenderer(
            @Nonnull final VideoPlayer videoPlayer,
            @Nonnull final SubtitleTextController subtitleTextController,
            @Nonnull final SubtitleCollectionManager subtitleCollectionManager,
            @Nullable final String languageCode) {
        super(subtitleTextController, subtitleCollectionManager, languageCode);
        this.mVideoPlayer = Preconditions.checkNotNull(videoPlayer, "videoPlayer");
    }

    @Override
    protected long getCurrentVideoPosition() {
        // The choice matters because streaming subtitle cues are matched against the absolute
        // timeline, not the relative playback position.
        if (super.isStreamingSubtitle()) {
            return mVideoPlayer.getCurrentAbsolutePosition();
        }
        return mVideoPlayer.getCurrentPosition();
    }
}
