/*
 * Translates player callbacks into QoS reporter calls. initialize subscribes to the presentation
 * and reports its initial bitrate, resolution and start time. onPrepared then reports content
 * metadata and only afterwards subscribes to the player's state and buffer events, so those
 * callbacks arrive after preparation. onStart reads the specification stored by initialize, so
 * initialize must come first. Callbacks that carry no QoS data do nothing.
 */
package com.amazon.avod.media.playback.reporting;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoAttributes;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.BufferingAnalysis;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;
import com.amazon.avod.qos.metadata.DeliveryType;
import com.amazon.avod.qos.model.internal.AudioAdaptationSetSwitchContext;
import com.amazon.avod.qos.reporter.PlaybackEventReporter;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Listens to a VideoPlayer (as its listener) to report its events to the QoS system via a
 * PlaybackEventReporter
 */
public class QoSVideoPlayerEventInterpreter implements PlaybackStateEventListener,
                                                       VideoPresentationEventListener,
                                                       PlaybackSessionBufferEventListener {
    /**
     * Receives every QoS call; it is not checked for null here.
     */
    private final PlaybackEventReporter mReporter;

    private VideoSpecification mVideoSpec;

    public QoSVideoPlayerEventInterpreter(final PlaybackEventReporter reporter) {
        mReporter = reporter;
    }

    /**
     * Registers as listener of the given presentation and reports its initial video attributes.
     * @param videoPresentation the VideoPresentation to wire up and listen to events of.
     */
    public void initialize(final VideoPresentation videoPresentation) {
        // A null presentation fails here with a NullPointerException before any value is reported.
        Preconditions.checkNotNull(videoPresentation).setListener(this);

        mVideoSpec = videoPresentation.getSpecification();
        final VideoAttributes videoAttributes = mVideoSpec.getAttributes();
        mReporter.onBitrateChange(videoAttributes.getBitrate());
        mReporter.onResolutionChanged(videoAttributes.getResolution());

        mReporter.onMediaPlayerStart(videoPresentation.getSpecification().getStartTime(), TimeSpan.now());
    }

    @Override
    public void onStart(@Nonnull final PlaybackEventContext playbackEventContext) {
        // The play head arrives in milliseconds and becomes a TimeSpan; the initial playback index
        // is sent as its total seconds.
        final TimeSpan currentPlayHeadPosition = TimeSpan.fromMilliseconds(playbackEventContext.getPlayHeadPositionInMillis());
        mReporter.onInitialPlaybackIndex(currentPlayHeadPosition.getTotalSeconds());
        final String playerType = playbackEventContext.getPlayerType().name();
        // Passes an audio switch context built from empty strings and 0, plus nulls for the fields
        // not known here, along with the player type name.
        mReporter.onPlaybackStart(currentPlayHeadPosition, TimeSpan.now(), mVideoSpec.getReportingTag(), null, playerType, null,
                                  new AudioAdaptationSetSwitchContext("", 0, "", ""));
    }

    @Override
    public void onStop(@Nonnull final PlaybackEventContext playbackEventContext) {
        final TimeSpan currentPlayHeadPosition = TimeSpan.now();
        // Here the first argument is the current time, not a play-head position, and the DRM
        // scheme is passed as the fixed NONE value.
        mReporter.onPlaybackStop(currentPlayHeadPosition, playbackEventContext.getPlayerType().name(), DrmScheme.NONE.toString(), null, null);
    }

    @Override
    public void onResume(@Nonnull final PlaybackEventContext playbackEventContext) {
        final TimeSpan currentPlayHeadPosition = TimeSpan.fromMilliseconds(playbackEventContext.getPlayHeadPositionInMillis());
        // Resume is reported to QoS as a play event at the current play head.
        mReporter.onPlay(currentPlayHeadPosition, TimeSpan.now());

    }

    @Override
    public void onPause(@Nonnull final PlaybackEventContext playbackEventContext) {
        final TimeSpan currentPlayHeadPosition = TimeSpan.fromMilliseconds(playbackEventContext.getPlayHeadPositionInMillis());
        mReporter.onPause(currentPlayHeadPosition, TimeSpan.now());
    }

    @Override
    public void onSeekEnd(@Nonnull final PlaybackEventContext playbackEventContext) {
        // no-op
    }

    @Override
    public void onRestartSuccess() {
        // no-op
    }

    @Override
    public void onSeekStart(@Nonnull final TimeSpan seekTarget,
                            @Nonnull final PlaybackEventContext playbackEventContext) {
        // The reported position is the play head taken from the context when the seek starts.
        final TimeSpan seekPosition = TimeSpan.fromMilliseconds(playbackEventContext.getPlayHeadPositionInMillis());
        mReporter.reportSeekStart(seekPosition, TimeSpan.now());
    }

    @Override
    public void onStarted(@Nonnull final VideoPresentation videoPresentation, @Nonnull final PlaybackDataSource dataSource) {
        // no-op
    }

    @Override
    public void onCompletion(@Nonnull final VideoPresentation videoPresentation) {
        // no-op
    }

    @Override
    public void onTerminated() {
        // no-op
    }

    @Override
    public void onError(@Nonnull final VideoPresentation videoPresentation,
                        @Nonnull final MediaErrorCode errorCode) {
        // Locale.US keeps the format fixed; errorCode is rendered by its toString, for example
        // "Error " followed by that text.
        final String errorDetails = String.format(Locale.US, "Error %s", errorCode);
        mReporter.onPlaybackError(TimeSpan.now(), 3, errorDetails, null, null);
    }

    @Override
    public void onPrepared(@Nonnull final VideoPresentation videoPresentation, @Nonnull final PlaybackDataSource dataSource) {
        // Player duration is read in milliseconds; the presentation's player must exist by the
        // time of this callback.
        final TimeSpan duration = TimeSpan.fromMilliseconds(videoPresentation.getPlayer().getDuration());
        final VideoSpecification videoSpecification = videoPresentation.getSpecification();
        // Only a DOWNLOADED source counts as a download; every other data source is reported as
        // streaming.
        final DeliveryType deliveryType =
                (dataSource == PlaybackDataSource.DOWNLOADED) ? DeliveryType.DOWNLOAD : DeliveryType.STREAMING;
        mReporter.setContentMetadata(deliveryType, duration);
        mReporter.setInitialCdnConnection(null, null, videoSpecification.getUrl(), null);

        // At this point, we know the player is now available, so let's wire up the events we need
        final VideoPlayer videoPlayer = videoPresentation.getPlayer();
        // The casts choose which listener interface is registered on the player for each call.
        videoPlayer.addListener((PlaybackStateEventListener) this);
        videoPlayer.addListener((PlaybackSessionBufferEventListener) this);
    }

    @Override
    public void onBufferStart(
            @Nonnull final PlaybackBufferEventType type,
            @Nonnull final PlaybackEventContext playbackEventContext,
            @Nullable final BufferingAnalysis bufferingAnalysis) {
        final TimeSpan bufferPosition = TimeSpan.fromMilliseconds(playbackEventContext.getPlayHeadPositionInMillis());
        // bufferingAnalysis may be null and is passed on unchanged; the buffer event type is not
        // reported.
        mReporter.reportBufferStart(bufferPosition, TimeSpan.now(), bufferingAnalysis);
    }

    @Override
    public void onBufferEnd(
        @Nonnull final PlaybackBufferEventType type,
        @Nonnull final PlaybackEventContext playbackEventContext) {
        // no-op
    }

    @Override
    public void onBufferProgress(final float bufferingPercentage) {
        // no-op
    }

    @Override
    public void onPlaybackResourcesAvailable(PlaybackResourcesInterface playbackResources) {
        // no-op
    }
}
