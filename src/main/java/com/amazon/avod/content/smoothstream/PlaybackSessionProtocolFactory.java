/*
 * Holds the shared parser, configuration, event bus, DRM scheme, reporter and Android context. For
 * each session it builds an AdaptiveStreamingSessionProtocol wired to those objects, with a new
 * SampleStreamFactory made from the parser, bus and DRM scheme. The returned protocol has already
 * been initialized with the session's context, content accessor and ReadyToWatch, so callers can
 * use it directly.
 */
package com.amazon.avod.content.smoothstream;

import android.content.Context;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.readytowatch.ReadyToWatch;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.drm.DrmScheme;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Constructs a fully initialized {@link PlaybackSessionProtocol}.
 */
public class PlaybackSessionProtocolFactory {
    private final Mp4FragmentParser mMp4FragmentParser;
    private final SmoothStreamingPlaybackConfig mConfig;
    private final MediaDefaultConfiguration mMediaDefaultConfiguration;
    private final ContentManagementEventBus mContentTransport;
    private final DefaultQualityConfiguration mQualityConfiguration;
    private final DrmScheme mDrmScheme;
    private final PlaybackEventReporter mPlaybackEventReporter;
    private final Context mContext;

    public PlaybackSessionProtocolFactory(@Nonnull final Mp4FragmentParser mp4FragmentParser, @Nonnull final SmoothStreamingPlaybackConfig config,
                                          @Nonnull final MediaDefaultConfiguration mediaDefaultConfiguration,
                                          @Nonnull final DefaultQualityConfiguration qualityConfiguration,
                                          @Nonnull final ContentManagementEventBus contentTransport,
                                          @Nonnull final DrmScheme drmScheme, @Nonnull final PlaybackEventReporter playbackEventReporter,
                                          @Nonnull final Context context) {
        // Only the media default config, DRM scheme, reporter and context are null-checked here.
        // The parser, playback config, event bus and quality config are stored as given.
        mMp4FragmentParser = mp4FragmentParser;
        mConfig = config;
        mMediaDefaultConfiguration = Preconditions.checkNotNull(mediaDefaultConfiguration, "mediaDefaultConfiguration");
        mContentTransport = contentTransport;
        mQualityConfiguration = qualityConfiguration;
        mDrmScheme = Preconditions.checkNotNull(drmScheme, "drmScheme");
        mPlaybackEventReporter = Preconditions.checkNotNull(playbackEventReporter, "playbackEventReporter");
        mContext = Preconditions.checkNotNull(context, "appContext");
    }

    public PlaybackSessionProtocol newPlaybackSessionProtocol(@Nonnull final ContentSessionContext contentSessionContext,
                                                              @Nonnull final ContentAccessor contentAccessor,
                                                              @Nonnull final ReadyToWatch readyToWatch) {
        // A new SampleStreamFactory is made per call, so sessions never share one, while the same
        // parser instance goes to every protocol and sample stream factory this factory builds.
        final SampleStreamFactory sampleStreamFactory = new SampleStreamFactory(mMp4FragmentParser, mContentTransport, mDrmScheme);
        final AdaptiveStreamingSessionProtocol adaptiveStreamingSessionProtocol =
                new AdaptiveStreamingSessionProtocol(mContext, mMp4FragmentParser, sampleStreamFactory, mConfig, mQualityConfiguration,
                        mContentTransport, mPlaybackEventReporter, mMediaDefaultConfiguration);
        // initialize runs before return, so the protocol is never handed out uninitialized; it
        // receives the per-session objects that the constructor does not take.
        adaptiveStreamingSessionProtocol.initialize(contentSessionContext, contentAccessor, readyToWatch);
        return adaptiveStreamingSessionProtocol;
    }
}
