/*
 * Turns playback events, received through Guava EventBus @Subscribe handlers, into calls on a
 * PlaybackEventReporter that records QoS events and metrics. bind supplies the reporter and
 * registers the HDMI and low-memory receivers with it. release unregisters those receivers. Every
 * handler and setter dereferences the reporter, so bind must run first. Most handlers forward on
 * the posting thread, but playback start is handed to the executor. Two pieces of state span
 * events: a pending live-key-rotation flag that mutes buffer-start reports until the next playback
 * start, and the last reported error, used to drop an immediate repeat.
 */
package com.amazon.avod.qos;

import android.content.Context;

import com.amazon.avod.content.smoothstream.StreamSelections;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.DataRate;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.contentcache.CacheRecord;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.support.RendererPerformanceData;
import com.amazon.avod.media.playback.support.VideoRenderer;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.event.AudioQualityChangeEvent;
import com.amazon.avod.playback.event.CacheStatusEvent;
import com.amazon.avod.playback.event.PlaybackLaunchedEvent;
import com.amazon.avod.playback.event.PlaybackRightsValidatedEvent;
import com.amazon.avod.playback.event.VideoQualityChangeEvent;
import com.amazon.avod.playback.event.playback.BufferStartEvent;
import com.amazon.avod.playback.event.playback.LowFpsEvent;
import com.amazon.avod.playback.event.playback.PauseEvent;
import com.amazon.avod.playback.event.playback.PlaybackErrorEvent;
import com.amazon.avod.playback.event.playback.PlaybackPerformanceEvent;
import com.amazon.avod.playback.event.playback.PlaybackStartEvent;
import com.amazon.avod.playback.event.playback.PlaybackStopEvent;
import com.amazon.avod.playback.event.playback.ResumeEvent;
import com.amazon.avod.playback.event.playback.SeekStartEvent;
import com.amazon.avod.playback.event.playback.StatusEvent;
import com.amazon.avod.playback.event.playback.SubtitleEngineShutdownEvent;
import com.amazon.avod.playback.session.RestartBeginEvent;
import com.amazon.avod.playbackclient.audiotrack.LiveLanguageConfig;
import com.amazon.avod.qos.internal.HdmiReceiver;
import com.amazon.avod.qos.internal.LowMemoryReceiver;
import com.amazon.avod.qos.listeners.QosEventListenerBase;
import com.amazon.avod.qos.metadata.DeliveryType;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.qos.reporter.PlaybackEventReporter;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Subscribes to playback events and outputs the results into QoS events/metrics.
 */
public class PlaybackEventListener extends QosEventListenerBase {
    /**
     * Registered with the reporter in bind and unregistered in release.
     */
    private final HdmiReceiver mHdmiReceiver;

    /**
     * Follows the same register/unregister lifecycle as the HDMI receiver.
     */
    private final LowMemoryReceiver mLowMemReceiver;

    /**
     * Last error event passed to the reporter. errorEvent compares each new event against it to
     * drop a repeat. It is volatile so a write from one posting thread is visible to the next.
     */
    private volatile PlaybackErrorEvent mCachedPlaybackErrorEvent;

    /**
     * Null until bind runs. Any handler or setter called before then fails on this field.
     */
    private PlaybackEventReporter mReporter;

    /** Tracks if a live restart due to key rotation is pending, used to skip buffer start QoS reporting. */
    private volatile boolean mIsLiveKeyRotationRestartPending = false;

    /**
     * Used only by startPlaybackEvent, so playback-start reporting runs off the posting thread.
     */
    private final ExecutorService mExecutor;

    /**
     * Maps an exception, its retriability and its HTTP code to the integer severity sent with each
     * error.
     */
    private final ErrorReportingConfiguration mErrorConfig;

    /**
     * Receives the surface handling mode alongside the QoS metric.
     */
    private final AloysiusReportingExtensions mREX;

    /**
     * Supplies the switch that turns duplicate-error suppression on or off.
     */
    private final ErrorReportingConfiguration.ErrorReportingConfig mErrorReportingConfig;

    /**
     * Package-private so every collaborator can be injected. The last two arguments are
     * null-checked, and the others are stored as given.
     */
    PlaybackEventListener(final ErrorReportingConfiguration errorConfig,
                          final ExecutorService executor,
                          final HdmiReceiver hdmiReceiver,
                          final LowMemoryReceiver lowMemReceiver,
                          @Nonnull final ErrorReportingConfiguration.ErrorReportingConfig config,
                          @Nonnull final AloysiusReportingExtensions extensions) {
        mErrorConfig = errorConfig;
        mExecutor = executor;
        mHdmiReceiver = hdmiReceiver;
        mLowMemReceiver = lowMemReceiver;
        mErrorReportingConfig = Preconditions.checkNotNull(config, "errorReportingConfig");
        mREX = Preconditions.checkNotNull(extensions, "rex");
    }

    /**
     * Builds the default collaborators: new receivers bound to the given context and the shared
     * configuration and extension singletons.
     */
    public PlaybackEventListener(final ExecutorService executor, final Context context) {
        this(new ErrorReportingConfiguration(), executor, new HdmiReceiver(context), new LowMemoryReceiver(context),
                ErrorReportingConfiguration.ErrorReportingConfig.getInstance(), AloysiusReportingExtensions.getInstance());
    }

    /** Binds the {@link PlaybackEventReporter} to the transport. */
    public void bind(final PlaybackEventTransport transport, final PlaybackEventReporter reporter) {
        // Assigned before super.bind and before the receivers register, so the reporter is in
        // place before they receive it.
        mReporter = reporter;

        super.bind(transport);

        mHdmiReceiver.register(mReporter);
        mLowMemReceiver.register(mReporter);
    }

    /** Called to release. */
    @Override
    public void release() {
        // Unregisters in the reverse order of bind, then lets the base class release. mReporter is
        // not cleared here.
        mLowMemReceiver.unregister();
        mHdmiReceiver.unregister();

        super.release();
    }

    /** Sets the delivery type on the reporter. */
    public void setDeliveryType(@Nonnull final DeliveryType type) {
        mReporter.setDeliveryType(Preconditions.checkNotNull(type));
    }

    public void setAudioLanguage(@Nullable final String audioLanguage) {
        mReporter.setAudioLanguage(audioLanguage);
    }

    /** Receive the event when the content's rights have been validated. */
    @SuppressWarnings("unused")
    @Subscribe
    public void playbackRightsValidatedEvent(final PlaybackRightsValidatedEvent event) {
        mReporter.onPlaybackAuthorityDetermined(event.getPlaybackAuthorityId());
    }

    /** Receive the playback launched event. */
    @SuppressWarnings("unused")
    @Subscribe
    public void playbackLaunchedEvent(final PlaybackLaunchedEvent event) {
        mReporter.onMediaPlayerStart(event.getEventTimeStamp(), event.getEpochTimeStamp());

        // A launch prepared in advance is counted as PreinitHit and any other as PreinitMiss, both
        // under the WhisperCache event name.
        final String preinitName = event.wasPreparedAtLaunch() ? "PreinitHit" : "PreinitMiss";
        mReporter.reportMetric(QOSEventName.WhisperCache.name(),
                               preinitName, null, null, null);

        // The same surface handling mode is reported twice: as an Information metric here and
        // through mREX below.
        mReporter.reportMetric(QOSEventName.Information.name(),
                               "SurfaceHandlingMode",
                               null,
                               event.getSurfaceHandlingMode().name(), null);

        mREX.report(AloysiusReportingExtensions.REXType.SurfaceHandlingMode,
                    event.getSurfaceHandlingMode().name());
    }

    /** Receive the start buffering event. */
    @SuppressWarnings("unused")
    @Subscribe
    public void startBufferEvent(final BufferStartEvent event) {

        // Between a LIVE_KEY_ROTATION restart event and the next PlaybackStartEvent, buffer starts
        // are only logged and never reported.
        if (!mIsLiveKeyRotationRestartPending) {
            mReporter.reportBufferStart(event.getEventTimeStamp(), event.getEpochTimeStamp(), event.getBufferingAnalysis());
        } else {
            PlayerDLog.logf("BufferStartEvent qos reporting is skipped due to live keyrotation restarting pending");
        }
    }

    /** Receive the seek event. */
    @SuppressWarnings("unused")
    @Subscribe
    public synchronized void startSeekEvent(final SeekStartEvent event) {
        // Reports play before the seek start, so a seek from a paused state is recorded as playing
        // before seeking begins.
        mReporter.onPlay(event.getEventTimeStamp(), event.getEpochTimeStamp());
        mReporter.reportSeekStart(event.getEventTimeStamp(), event.getEpochTimeStamp());
    }

    /** Receive the start playback event. */
    @SuppressWarnings("unused")
    @Subscribe
    public void startPlaybackEvent(final PlaybackStartEvent event) {
        // Cleared on the posting thread before the asynchronous work is queued, so buffer-start
        // reporting resumes at once rather than when the executor runs.
        mIsLiveKeyRotationRestartPending = false;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Initial playback index is the event timestamp in whole seconds, as returned by
                // getTotalSeconds.
                final long index = event.getEventTimeStamp().getTotalSeconds();
                final StreamSelections selections = event.getStreamSelections();
                mReporter.onInitialPlaybackIndex(index);
                // Both stream selections are dereferenced for their FourCC codes, so a start event
                // needs a video and an audio stream selected.
                mReporter.onPlaybackStart(event.getEventTimeStamp(),
                        event.getEpochTimeStamp(),
                        null,
                        event.getDeviceCapability(),
                        event.getRendererDiagnosticInfo(),
                        event.getHeuristicsSettingsId(),
                        event.getAudioAdaptationSetSwitchContext(),
                        selections.getVideoStream().getFourCC(),
                        selections.getAudioStream().getFourCC(),
                        event.getContentStoreType(),
                        event.isLiveStream(),
                        event.isRapidRecapRequested());

                // Renderer status flags are turned into a reporting string and sent after the
                // start report, on the same executor task.
                final String rendererStatus =
                        VideoRenderer.RendererStatusFlags.getReportingString(event.getRendererStatusFlags());
                mReporter.reportRendererStatus(rendererStatus);
            }
        });
    }

    /** Receive the restart playback event. */
    @SuppressWarnings("unused")
    @Subscribe
    public void restartPlaybackEvent(final PlaybackRestartEvent event) {
        // Only key-rotation restarts set the flag. Other restart types leave it as it was.
        if (event.getType() == PlaybackRestartEvent.PlaybackRestartType.LIVE_KEY_ROTATION) {
            mIsLiveKeyRotationRestartPending = true;
        }
    }

    /** Receive the STOP event. */
    @SuppressWarnings("unused")
    @Subscribe
    public void stopPlaybackEvent(final PlaybackStopEvent event) {
        final TimeSpan epochTimeStamp = event.getEpochTimeStamp();
        // Only the epoch timestamp is passed. The event's own playback timestamp is not used here.
        mReporter.onPlaybackStop(epochTimeStamp,
                                 event.getRendererScheme(),
                                 event.getDrmScheme(),
                                 event.getStreamMetaData(),
                                 event.getUpscalerStatistics());
    }

    /** Receive the playback status event. */
    @SuppressWarnings("unused")
    @Subscribe
    public void statusEvent(final StatusEvent event) {
        // Every status event advances the playback index in whole seconds, even when no renderer
        // data is attached.
        mReporter.onPlaybackIndex(event.getEventTimeStamp().getTotalSeconds());

        final RendererPerformanceData rendererPerformanceData = event.getRendererPerformanceData();
        // Renderer performance data is optional. Without it, only the index and the update
        // timestamp are reported.
        if (rendererPerformanceData != null) {
            mReporter.onPerformanceDataReported(rendererPerformanceData.getRenderDropNum(),
                                                rendererPerformanceData.getTotalRenderDropNum(),
                                                rendererPerformanceData.getTotalSkippedFrames(),
                                                rendererPerformanceData.getAverageFramesPerSecond());
        }

        final TimeSpan epochTimeStamp = event.getEpochTimeStamp();
        mReporter.onPlaybackUpdate(epochTimeStamp);
    }

    /** Receive the Pause event. */
    @SuppressWarnings("unused")
    @Subscribe
    public void pauseEvent(final PauseEvent event) {
        mReporter.onPause(event.getEventTimeStamp(), event.getEpochTimeStamp());
    }

    /** Receive the Resume event. */
    @SuppressWarnings("unused")
    @Subscribe
    public void resumeEvent(final ResumeEvent event) {
        mReporter.onPlay(event.getEventTimeStamp(), event.getEpochTimeStamp());
    }

    /** Called when we go into a low rendered frames/second state. */
    @SuppressWarnings("unused")
    @Subscribe
    public void lowFpsEvent(final LowFpsEvent event) {
        // Locale.US keeps number formatting fixed. For example, 800 ms rendered over 1000 ms real
        // gives "Rendered time: 800ms, Real time: 1000ms".
        final String renderPerformanceData = String.format(Locale.US, "Rendered time: %sms, Real time: %sms",
                event.getRenderedDuration().getTotalMilliseconds(), event.getRealtimeDuration().getTotalMilliseconds());
        final String systemPerformanceData = String.format(Locale.US, "Low FPS for %s consecutive seconds",
                event.getConsecutiveCount());
        mReporter.onLowFps(event.getEpochTimeStamp(), renderPerformanceData, systemPerformanceData);
    }

    /** Called on a playback performance event; reports it unless its severity is NONE. */
    @SuppressWarnings("unused")
    @Subscribe
    public void playbackPerformanceEvent(final PlaybackPerformanceEvent event) {
        final PlaybackPerformanceReport playbackPerformanceReport = event.getPlaybackPerformanceReport();
        // A null report is never forwarded. A non-null report is forwarded for any severity other
        // than NONE.
        boolean isPerformanceReportInvalid = playbackPerformanceReport == null;
        boolean isLowPerformanceMetric =
                !isPerformanceReportInvalid
                && PlaybackPerformanceReport.PlaybackPerformanceSeverity.NONE !=
                playbackPerformanceReport.getSeverity();

        if (!isPerformanceReportInvalid && isLowPerformanceMetric) {
            mReporter.onLowPerformanceReported(playbackPerformanceReport, event.getEventTimeStamp());
        }
    }

    /** Receives notifications when there is an error event. */
    @SuppressWarnings("unused")
    @Subscribe
    public void errorEvent(final PlaybackErrorEvent event) {
        final MediaException ex = event.getPlaybackException();
        final String severityDetails = ex != null ? ex.toString() : null;
        // Severity is computed even when the exception is null. In that case the severity details
        // and the URL argument are null as well.
        final int severity = mErrorConfig.getSeverityFor(ex, event.isRetriable(), event.getHttpErrorCode());

        // A repeat is dropped only when the config switch is on, the severity is at most 2 and the
        // event equals the last reported one. So A, A reports A once, while A, B, A reports all
        // three.
        if (mErrorReportingConfig.shouldDedupeFatalErrorEvents()
                && severity <= 2
                && event.equals(mCachedPlaybackErrorEvent)) {
            // Repeated fatal error: do not report the event again.
            return;
        }

        // Updated only for events that are reported, so it always holds the last one sent to the
        // reporter.
        mCachedPlaybackErrorEvent = event;

        // Concatenating the URL with "" turns it into a string. A null URL therefore becomes the
        // text "null", while a null exception yields a null argument.
        mReporter.onPlaybackError(
                event.getEpochTimeStamp(), severity, severityDetails, event.getNote(),
                event.getPlaybackException() != null ? event.getPlaybackException().getUrl() + "" : null);
    }

    /** Receive a video bitrate change event. */
    @SuppressWarnings("unused")
    @Subscribe
    public void videoQualityChangeEvent(final VideoQualityChangeEvent event) {
        // The raw bitrate is wrapped as a DataRate measured in bits.
        mReporter.onBitrateChange(new DataRate(event.getBitrate(), DataUnit.BITS));
    }

    /** Receive an audio format change event. */
    @SuppressWarnings("unused")
    @Subscribe
    public void audioQualityChangeEvent(final AudioQualityChangeEvent event) {
        // Set on every audio format change: true only for AC_3_5_1 and false for any other format.
        mReporter.setIsDolbyDigitalPlusStream(event.getAudioFormat() == AudioFormat.AC_3_5_1);
    }

    /** Receive the cache status event. */
    @SuppressWarnings("unused")
    @Subscribe
    public void cacheStatusEvent(final CacheStatusEvent event) {
        // The note holds the cache record followed by "|" when one exists, then always ends with
        // the requested start time.
        final StringBuilder note = new StringBuilder();

        final TimeSpan startTime = event.getVideoSpec().getStartTime();
        final CacheRecord record = event.getRecord();
        final String stateDescription;
        if (record != null) {
            note.append(record).append("|");

            // A record that starts elsewhere is reported as CachedAtOtherStartPoint whatever its
            // cache state.
            if (!record.beginsAtTimestamp(startTime)) {
                stateDescription = "CachedAtOtherStartPoint";
            } else {
                switch (record.getCacheState()) {
                    case FULLY_CACHED:
                        stateDescription = "FullyCached";
                        break;
                    case IN_PROGRESS:
                        stateDescription = "PartiallyCached";
                        break;
                    // Any state other than fully cached or in progress, for a record at the
                    // requested start, counts as suggested but not cached.
                    default:
                        stateDescription = "SuggestedButNotCached";
                }
            }
        } else {
            // No record at all is a miss. The note then holds only the requested start time.
            stateDescription = "CacheMiss";
        }

        note.append("Requested start time = ").append(startTime);
        // Uses the same WhisperCache event name as the PreinitHit/PreinitMiss metric, with the
        // cache state as the metric name.
        mReporter.reportMetric(QOSEventName.WhisperCache.name(), stateDescription, null, note.toString(), null);
    }

    /** Receive the restart begin event for audio track and audio adaptation set restarts. */
    @SuppressWarnings("unused")
    @Subscribe
    public void onRestartBeginEvent(final RestartBeginEvent event) {
        final PlaybackRestartEvent.PlaybackRestartType restartType = event.getCause().getType();
        // Only the two audio adaptation restart types and the two audio track change types are
        // reported. Any other restart type is ignored.
        switch (restartType) {
        case AUDIO_ADAPTATION_RESTART_SEEK:
        case AUDIO_ADAPTATION_RESTART_BUFFER:
            mReporter.handleAudioAdaptationSetSwitchStart(event.getAudioAdaptationSetName(),
                                                          event.getAudioAdaptationSetBitrate(),
                                                          event.getCause().getTypeString(),
                                                          event.getStreamSelectionParams());
            break;
        case AUDIO_TRACK_CHANGE:
        case AUDIO_TRACK_AND_AUDIO_FORMAT_CHANGE:
            // Both languages pass through the live language mapping, so an unmapped language is
            // reported as "unknown".
            final String oldKey = getLanguageCode(event.getOldLanguage());
            final String newKey = getLanguageCode(event.getNewLanguage());
            // Only the first audio track id is reported
            final String oldTrackId = event.getOldSpec().getAudioTrackIds().isEmpty() ? "unknown"
                    :  event.getOldSpec().getAudioTrackIds().get(0);
            final String newTrackId = event.getNewSpec().getAudioTrackIds().isEmpty() ? "unknown"
                    :  event.getNewSpec().getAudioTrackIds().get(0);

            mReporter.handleAudioTrackSwitchStart(oldKey, newKey, oldTrackId, newTrackId);
            break;
        default:
        }
    }

    /**
     * Looks the code up in the live language configuration's mapping on each call and returns
     * "unknown" when no mapping exists.
     */
    private String getLanguageCode(final String languageCode) {
        final Map<String, String> languageCodeMap =
                LiveLanguageConfig.getInstance().getLanguageCodeMapping();
        String language = languageCodeMap.get(languageCode);
        return language == null ? "unknown" : language;
    }

    /** Receive the subtitles aggregator event. */
    @SuppressWarnings("unused")
    @Subscribe
    public void onSubtitleEngineShutdownEvent(final SubtitleEngineShutdownEvent event) {
        // The aggregator's QoS summary is read when the subtitle engine shuts down and sent as one
        // report.
        mReporter.reportSubtitlesAggregate(event.getSubtitlesAggregator().getQosSummary());
    }
}
