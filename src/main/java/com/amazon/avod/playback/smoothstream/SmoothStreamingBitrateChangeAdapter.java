/*
 * Listens on the playback event transport for bitrate changes and re-posts them as video or audio
 * quality change events. Each new bitrate is first resolved to a quality level of the current
 * stream at its consumption head. initialize must run before any event arrives, because it stores
 * the content session context that both handlers read and registers this object for @Subscribe
 * dispatch. For video, the chosen resolution is also checked against the session's available
 * resolutions; when configured, a mismatch is reported before the event is posted anyway.
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.playback.event.AudioQualityChangeEvent;
import com.amazon.avod.playback.event.VideoQualityChangeEvent;
import com.amazon.avod.playback.event.playback.BitrateChangeEvent;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.Arrays;
import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Translates {@link BitrateChangeEvent}s into video and audio quality change events posted on the
 * {@link PlaybackEventTransport}.
 */
public class SmoothStreamingBitrateChangeAdapter {

    /**
     * Serves both as the source of BitrateChangeEvents, through the registration in initialize,
     * and as the sink for the quality change events; unlike the other collaborators it is not
     * null-checked.
     */
    private final PlaybackEventTransport mEventTransport;
    private final VideoPresentationEventReporter mPlaybackEventReporter;
    private final SmoothStreamingPlaybackConfig mConfig;
    private final AloysiusReportingExtensions mREX;
    /**
     * Left null by the constructor and set only in initialize; both handlers dereference it
     * without a check, so initialize must come first.
     */
    private ContentSessionContext mContext;

    public SmoothStreamingBitrateChangeAdapter(final PlaybackEventTransport eventTransport,
                                               @Nonnull final VideoPresentationEventReporter playbackEventReporter,
                                               @Nonnull final SmoothStreamingPlaybackConfig config,
                                               @Nonnull final AloysiusReportingExtensions rex) {
        mEventTransport = eventTransport;
        mPlaybackEventReporter = Preconditions.checkNotNull(playbackEventReporter, "playbackEventReporter");
        mConfig = Preconditions.checkNotNull(config, "config");
        mREX = Preconditions.checkNotNull(rex, "rex");
    }

    /**
     * The context is stored before registering, so an event delivered as soon as registration
     * completes already sees it.
     */
    public void initialize(final ContentSessionContext context) {
        mContext = context;
        mEventTransport.registerEventBusHandler(this);
    }

    /**
     * Handler for external {@link BitrateChangeEvent}s
     */
    @Subscribe
    public void handleBitrateChange(final BitrateChangeEvent event) {
        // Sample types other than video and audio are ignored and nothing is posted for them.
        if (event.getSampleType() == SampleType.VIDEO_SAMPLE) {
            handleVideoBitrateChange(event);
        } else if (event.getSampleType() == SampleType.AUDIO_SAMPLE) {
            handleAudioBitrateChange(event);
        }
    }

    private void handleVideoBitrateChange(final BitrateChangeEvent event) {
        final StreamIndex videoStream = mContext.getStreamSelections().getVideoStream();
        // Looks up a video level bounded by the new bitrate at the video stream's current
        // consumption head; the cast requires the stream to hold VideoQualityLevel instances, and
        // the bitrate posted later comes from this level rather than from event.getNewBitrate().
        final com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel scurrentVideoIndex = (com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel)videoStream.getQualityLevelLessThanEqual(mContext.getState().getConsumptionHead(videoStream.getIndex()), event.getNewBitrate());
        final VideoResolution resolution =
                new VideoResolution(scurrentVideoIndex.getMaxWidth(), scurrentVideoIndex.getMaxHeight());

        // For downloads the list holds only this resolution, so the containment check below always
        // passes and listeners are told of that single resolution.
        final VideoResolution[] availableResolutions = mContext.isDownload() ? new VideoResolution[] {resolution} : mContext.getAvailableResolutions();

        // We expect the VideoResolution derived from the current Video StreamIndex to be included in the available resolutions supported by the
        // current Content Session. If this property is invalid we want to:
        // 1. Alarm/log it for debugging purposes
        // 2. Be resilient, don't crash the player when this occurs
        if (!Arrays.asList(availableResolutions).contains(resolution) && mConfig.shouldReportInvalidResolutionSwitch()) {

            // The message reads "Current:" followed by the current resolution and "Available:",
            // then each available resolution followed by one space.
            final StringBuilder errorMessage = new StringBuilder();
            errorMessage.append(String.format(Locale.US, "Current:%s Available:", resolution));
            // Each resolution is also reported on its own: one InvalidCurrentResolution entry,
            // then one InvalidCurrentResolutionOptions entry per available resolution.
            mREX.report(AloysiusReportingExtensions.REXType.InvalidCurrentResolution, resolution.toString());

            for (final VideoResolution availableResolution : availableResolutions) {
                errorMessage.append(String.format(Locale.US, "%s ", availableResolution));
                mREX.report(AloysiusReportingExtensions.REXType.InvalidCurrentResolutionOptions, availableResolution.toString());
            }

            final String message = errorMessage.toString();

            // The reporting-extension entries above are sent whether or not this reporter exists;
            // only the metric depends on it.
            if (mPlaybackEventReporter.getPlaybackReporter() != null) {
                // only report when a playback reporter is available
                mPlaybackEventReporter.getPlaybackReporter().reportMetric(QOSEventName.Information.toString(),
                        "InvalidCurrentResolution", null, message, null);
            }
        }

        // Posted whether or not the resolution passed the check, so an unlisted resolution still
        // reaches listeners.
        mEventTransport.postEvent(new VideoQualityChangeEvent(event.getEventTimeStamp(), scurrentVideoIndex.getBitrate(),
                resolution, availableResolutions));
    }

    private void handleAudioBitrateChange(final BitrateChangeEvent event) {
        // Same lookup as for video, against the audio stream's own consumption head; the cast
        // requires AudioQualityLevel instances, and no resolution check applies to audio.
        final StreamIndex audioStream = mContext.getStreamSelections().getAudioStream();
        final com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel currentAudioQualityLevel = (com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel)audioStream.getQualityLevelLessThanEqual(mContext.getState().getConsumptionHead(audioStream.getIndex()), event.getNewBitrate());

        mEventTransport.postEvent(new AudioQualityChangeEvent(event.getEventTimeStamp(), currentAudioQualityLevel.getBitrate(),
                currentAudioQualityLevel.getAudioFormat()));
    }
}
