/*
 * Chooses the audio and video quality levels a session should fetch. Audio follows the session's
 * current stream selection. Video first derives a bitrate cap from the session type and media
 * quality. It then asks the selected video stream for the quality level closest to that cap at the
 * current consumption head, limited by the last available resolution entry. The caps come from
 * MediaQualityConfig for caching and downloads and from SmoothStreamingPlaybackConfig for the
 * other session types.
 */
package com.amazon.avod.content.downloading;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfigurationBase;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Default configuration for quality levels, capped per session type (downloading, caching, and
 * streaming).
 */
public class DefaultContentQualityConfiguration extends DefaultQualityConfigurationBase {
    private final MediaQualityConfig mQualityConfig;
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;

    /**
     * The injected path uses the process-wide config singletons; the package-private constructor
     * takes them explicitly.
     */
    @Inject
    public DefaultContentQualityConfiguration() {
        this(MediaQualityConfig.INSTANCE, SmoothStreamingPlaybackConfig.INSTANCE);
    }

    DefaultContentQualityConfiguration(@Nonnull final MediaQualityConfig qualityConfig,
                                              @Nonnull final SmoothStreamingPlaybackConfig playbackConfig) {
        mQualityConfig = Preconditions.checkNotNull(qualityConfig, "qualityConfig");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
    }

    @Override
    public AudioQualityLevel getAudioQuality(final ContentSessionContext sessionContext, final StreamIndex audioStreamIndex) {
        // No capping is applied to audio; whatever level the stream selections hold for this index
        // is returned.
        return sessionContext.getStreamSelections().getSelectedAudioQualityLevelForStreamIndex(audioStreamIndex);
    }

    @Override
    public VideoQualityLevel getVideoQuality(final ContentSessionContext sessionContext) {
        final ContentSessionType streamingMode = sessionContext.getSessionType();
        final MediaQuality mediaQuality = sessionContext.getState().getMediaQuality();
        final String videoFourCC = sessionContext.getStreamSelections().getVideoStream().getFourCC();
        final StreamIndex videoStream = sessionContext.getStreamSelections().getVideoStream();
        // The bitrate cap uses the context's getMaxResolution, while the resolution cap below
        // takes the last entry of getAvailableResolutions. An empty array there throws
        // ArrayIndexOutOfBoundsException.
        final int bitrate = getVideoBitrate(streamingMode, mediaQuality, sessionContext.getMaxResolution(), videoFourCC);
        final VideoResolution[] availableMaxResolutions = sessionContext.getAvailableResolutions();
        final VideoResolution maxResolution = availableMaxResolutions[availableMaxResolutions.length - 1];
        // The lookup is anchored at the video stream's consumption head in the session state, so
        // the level is chosen relative to where consumption currently stands.
        VideoQualityLevel qualityLevel = videoStream.getClosestQualityLevelWithResolutionCap(
                sessionContext.getState().getConsumptionHead(videoStream.getIndex()), bitrate, maxResolution);
        return qualityLevel;
    }

    private int getVideoBitrate(ContentSessionType streamingMode, MediaQuality mediaQuality,
            VideoResolution maxResolution, String videoFourCC) {
        // A null session type throws NullPointerException. The caching and download caps depend on
        // media quality, resolution and codec FourCC. Every other type, including any not named
        // here, shares one buffer-empty maximum that ignores those inputs.
        switch (streamingMode) {
        case CONTENT_CACHE:
            return mQualityConfig.getVideoCachingBitrateCap(mediaQuality, maxResolution, videoFourCC);
        case DOWNLOAD:
        case PROGRESSIVE_PLAYBACK:
            return mQualityConfig.getVideoDownloadBitrateCap(mediaQuality, maxResolution, videoFourCC);
        case STREAMING:
        case STREAMING_CONTINUOUS:
        case LIVE_CACHE:
        default:
            // Streaming and other session types use the configured maximum bitrate for an empty buffer.
            return mPlaybackConfig.getMaxVideoBitrateWhenBufferEmpty();
        }
    }

}
