package com.amazon.avod.qos.reporter;

import android.os.Build;

import com.amazon.avod.battery.BatteryInfo;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.connectivity.NetworkType;
import com.amazon.avod.media.DataRate;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.playback.support.RendererSchemeResolverConfig;
import com.amazon.avod.playback.BufferingAnalysis;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.playback.capability.DeviceResources;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.pmet.ContentStoreType;
import com.amazon.avod.pmet.ContentTypePivot;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.qahooks.PlaybackQAEvent;
import com.amazon.avod.qahooks.PlaybackQAMetric;
import com.amazon.avod.qahooks.QALog;
import com.amazon.avod.qos.EventThrottle;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.internal.metrics.QoSMetric;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.qos.model.internal.AudioAdaptationSetSwitchContext;
import com.amazon.avod.qos.model.internal.ReporterContext;
import com.amazon.avod.qos.model.internal.StreamSwitchContext;
import com.amazon.avod.qos.reporter.internal.EventReporterBase;
import com.amazon.avod.qos.reporter.internal.PlatformMetricsEventSender;
import com.amazon.avod.qos.reporter.internal.QoSMetricEventSender;
import com.amazon.avod.settings.StreamingConnectionSetting;
import com.amazon.avod.upscaler.UpscalerStatistics;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.sequence.AbstractIntSequence;
import com.amazon.avod.util.sequence.ArithmeticIntSequence;
import com.amazon.avod.util.sequence.CompositeIntSequence;
import com.amazon.avod.util.sequence.ConstantIntSequence;
import com.amazon.avod.util.sequence.ExponentialSequence;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that handles all the metric reporting performed while playing video.
 */
public class PlaybackEventReporter extends EventReporterBase {
    public static final String CHROME_OS_ABI = "chromeos";
    static final String NO_RUNNING_WEBLAB = "NoRunningWeblab";

    /**
     * Same sequence as the low-performance throttle uses when throttling is enabled, but this one
     * ignores the config.
     */
    private final EventThrottle mFpsEventThrottle = new EventThrottle(new ExponentialSequence(15, 2.0, 300));
    /**
     * Measured in minutes. The first sequence ramps up to 15, then the second runs from 15 in
     * steps of 15 with no practical upper bound.
     */
    private final EventThrottle mAmountStreamedThrottle =
        new EventThrottle(
            new CompositeIntSequence(Lists.<AbstractIntSequence>newArrayList(
                    new ExponentialSequence(1, 2.0, 15),
                    new ArithmeticIntSequence(15, 15, Integer.MAX_VALUE)
                  ))
                , TimeUnit.MINUTES
            );

    /**
     * This flag is shared by every instance in the process. It is cleared by the first
     * PlaybackStart that gets through, not by construction.
     */
    static AtomicBoolean sIsFirstSession = new AtomicBoolean(true);
    private final PlatformMetricsEventSender mPlatformMetricsSender;
    /**
     * Null until the first non-null onBitrateChange. Null rates never overwrite it.
     */
    private DataRate mBitrate = null;

    private final DeviceResources mDeviceResources;
    private final MediaSystemSharedContext mContext;
    private final Provider<BatteryInfo> mBatteryInfoProvider;
    private final NetworkConnectionManager mNetworkConnectionManager;
    private final AloysiusReportingExtensions mREX;

    private final PlaybackConfig mPlaybackConfig;
    private final EventThrottle mPlaybackSessionThrottle;
    private final EventThrottle mLowPerformanceEventThrottle;

    private final PlaybackPmetMetricReporter mPlaybackPmetMetricReporter;
    private final RendererSchemeResolverConfig mRendererSchemeResolverConfig;

    PlaybackEventReporter(@Nonnull final QoSConfig config,
                          @Nonnull final QoSMetricEventSender sender,
                          @Nonnull final PlatformMetricsEventSender platformMetricsSender,
                          @Nonnull final Provider<BatteryInfo> batteryInfoProvider,
                          @Nonnull final DeviceResources deviceResources,
                          @Nonnull final MediaSystemSharedContext context,
                          @Nonnull final PlaybackConfig playbackConfig,
                          @Nonnull final NetworkConnectionManager networkConnectionManager,
                          @Nonnull final PlaybackPmetMetricReporter playbackPmetMetricReporter,
                          @Nonnull final RendererSchemeResolverConfig rendererSchemeResolverConfig,
                          @Nonnull final AloysiusReportingExtensions rex
                          ) {
        // The base class receives the sender before the null checks below run.
        super(sender);

        Preconditions.checkNotNull(config, "config");
        Preconditions.checkNotNull(sender, "sender");
        mBatteryInfoProvider = Preconditions.checkNotNull(batteryInfoProvider, "batteryInfoProvider");
        mPlatformMetricsSender = Preconditions.checkNotNull(platformMetricsSender, "platformMetricsSender");
        mDeviceResources = Preconditions.checkNotNull(deviceResources, "deviceResources");
        mContext = Preconditions.checkNotNull(context, "context");

        // The interval comes from config, converted to whole minutes with getTotalMinutes.
        mPlaybackSessionThrottle = new EventThrottle(new ConstantIntSequence(config.getIntervalBetweenPlaybackSessionUploads().getTotalMinutes()), TimeUnit.MINUTES);

        // throttle performance events only if the config tells us to
        final AbstractIntSequence seq = (config.shouldThrottlePerformanceEvents()) ? new ExponentialSequence(15, 2.0, 300) : new ConstantIntSequence(0);
        mLowPerformanceEventThrottle = new EventThrottle(seq);
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");

        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
        mPlaybackPmetMetricReporter = Preconditions.checkNotNull(playbackPmetMetricReporter, "playbackPmetMetricReporter");
        mRendererSchemeResolverConfig = Preconditions.checkNotNull(rendererSchemeResolverConfig, "rendererSchemeResolverConfig");
        mREX = Preconditions.checkNotNull(rex, "rex");
    }

    PlaybackEventReporter(@Nonnull final QoSConfig config,
                          @Nonnull final QoSMetricEventSender sender,
                          @Nonnull final PlatformMetricsEventSender platformMetricsSender,
                          @Nonnull final Provider<BatteryInfo> batteryInfoProvider,
                          @Nonnull final DeviceResources deviceResources,
                          @Nonnull final MediaSystemSharedContext context) {
        // Fills the remaining collaborators from their process-wide singletons.
        this(config, sender, platformMetricsSender, batteryInfoProvider, deviceResources, context,
                PlaybackConfig.getInstance(), NetworkConnectionManager.getInstance(),
                PlaybackPmetMetricReporter.getInstance(),
                RendererSchemeResolverConfig.getInstance(),
                AloysiusReportingExtensions.getInstance());
    }

    /**
     * Starts an audio track switch and records the new audio language.
     */
    public void handleAudioTrackSwitchStart(final String streamUrl,
                                            final String streamLanguage,
                                            final String settingsId,
                                            final String streamType) {
        final StreamSwitchContext stream = new StreamSwitchContext(streamUrl, streamLanguage, settingsId, streamType);

        // The switch is started before the language is stored in the context.
        getReporterContext().startAudioTrackSwitching(stream);
        getReporterContext().setAudioLanguage(streamLanguage);
    }

    /**
     * Listen for audio representations updates.
     */
    public void handleAudioAdaptationSetSwitchStart(final String audioAdaptationSetCause,
                                                    final int audioBitrate,
                                                    final String audioAdaptationSetId,
                                                    final String audioAdaptationSetPrefs) {
        final AudioAdaptationSetSwitchContext adaptationSetSwitch = new AudioAdaptationSetSwitchContext(audioAdaptationSetCause, audioBitrate, audioAdaptationSetId, audioAdaptationSetPrefs);
        getReporterContext().startAudioAdaptationSetSwitching(adaptationSetSwitch);
    }

    /**
     * Handles the start of a playback session and starts the timed start event.
     */
    public void onMediaPlayerStart(final TimeSpan eventTimeStamp, final TimeSpan playHeadPosition) {
        // This flag gates onPlaybackStop; without it, a stop is a no-op.
        getReporterContext().setPlaybackStarted(true);
        getReporterContext().timedEventStart(ReporterContext.TimedEventType.START, eventTimeStamp, playHeadPosition);
    }

    /**
     * Called when we receive the current playback authority.
     */
    public void onPlaybackAuthorityDetermined(final String playbackAuthorityInfo) {
        getReporterContext().setPlaybackAuthorityInfo(playbackAuthorityInfo);
    }

    /**
     * Called when playback resumes; ends the timed pause event.
     */
    public void onPlay(final TimeSpan eventTimeStamp, final TimeSpan playHeadPosition) {
        getReporterContext().timedEventEnd(ReporterContext.TimedEventType.PAUSE, eventTimeStamp, playHeadPosition);
    }

    /**
     * Called during playback pause events.
     */
    public void onPause(final TimeSpan eventTimeStamp, final TimeSpan playHeadPosition) {
        getReporterContext().timedEventStart(ReporterContext.TimedEventType.PAUSE, eventTimeStamp, playHeadPosition);
    }

    /**
     * When an HDMI status change occurs, this function gets called.
     *
     * @param isHdmiOn whether the HDMI is now on.
     * @param eventTimeStamp when the event occurred.
     */
    public void onHdmiStatusChange(final boolean isHdmiOn, final TimeSpan eventTimeStamp) {
        if (isHdmiOn) {
            getReporterContext().timedEventStart(ReporterContext.TimedEventType.HDMI, null, eventTimeStamp);
        } else {
            getReporterContext().timedEventEnd(ReporterContext.TimedEventType.HDMI, null, eventTimeStamp);
        }
    }

    /**
     * The position at the start of the session.
     */
    public void onInitialPlaybackIndex(final long indexSeconds) {
        getReporterContext().setInitialPlaybackIndexSeconds(indexSeconds);
    }

    /**
     * The final playback index.
     */
    public void onPlaybackIndex(final long indexSeconds) {
        getReporterContext().setFinalPlaybackIndexSeconds(indexSeconds);
    }

    /**
     * Called when playback starts and reports the Playback Start metric. This should only be
     * called once at the start of a session after onMediaPlayerStart has been called.  The
     * extracted device information (core frequency, number of cores, neon support, and
     * hardware acceleration) should be passed in to be recorded in the note field
     * of the playback start metric.
     *
     * @param eventTimeStamp        The time playback was started.
     * @param playHeadPosition      The play head position.
     * @param startTimeNote         The note specifying the reason this playback was started.
     * @param caps                  The cpu capability of the system.
     * @param rendererInfo          Info on the renderers being used.
     * @param playbackSettingsId    Played playback settings id.
     */
    public void onPlaybackStart(final TimeSpan eventTimeStamp,
                                final TimeSpan playHeadPosition,
                                @Nullable final String startTimeNote,
                                @Nullable final DeviceCapability caps,
                                @Nonnull final String rendererInfo,
                                @Nullable final String playbackSettingsId,
                                @Nonnull final AudioAdaptationSetSwitchContext audioAdaptationSetContext) {
        // Passes no FourCC codes, no content store type, and marks the content neither live nor
        // recap.
        onPlaybackStart(eventTimeStamp, playHeadPosition, startTimeNote, caps, rendererInfo, playbackSettingsId, audioAdaptationSetContext, null, null, null, false, false);
    }

    /**
     * Called when playback starts and reports the Playback Start metric. This should only be
     * called once at the start of a session after onMediaPlayerStart has been called.  The
     * extracted device information (core frequency, number of cores, neon support, and
     * hardware acceleration) should be passed in to be recorded in the note field
     * of the playback start metric.
     *
     * @param eventTimeStamp        The time playback was started.
     * @param playHeadPosition      The play head position.
     * @param startTimeNote         The note specifying the reason this playback was started.
     * @param caps                  The cpu capability of the system.
     * @param rendererInfo          Info on the renderers being used.
     * @param playbackSettingsId    Played playback settings id.
     * @param videoFourCC           FourCC code for the video format.
     * @param audioFourCC           FourCC code for the audio format.
     */
    public void onPlaybackStart(final TimeSpan eventTimeStamp,
                                final TimeSpan playHeadPosition,
                                @Nullable final String startTimeNote,
                                @Nullable final DeviceCapability caps,
                                @Nonnull final String rendererInfo,
                                @Nullable final String playbackSettingsId,
                                @Nonnull final AudioAdaptationSetSwitchContext audioAdaptationSetContext,
                                @Nullable final String videoFourCC,
                                @Nullable final String audioFourCC,
                                @Nullable final ContentStoreType contentStoreType,
                                final boolean isLive,
                                final boolean isRecap) {
        final MetricsBuilder metricsBuilder = getMetricsBuilder();
        // A null span means no START was ended here. In that case PlaybackStart and its
        // Information, QA and note work are all skipped, but the PLAY event, the throttle resets
        // and the PMET metric below still run.
        final TimeSpan startTimeSpan = getReporterContext().timedEventEnd(ReporterContext.TimedEventType.START, eventTimeStamp, playHeadPosition);
        if (startTimeSpan != null) {
            JSONObject json = new JSONObject();
            // A JSONException stops adding any further fields, but the partially filled object is
            // still sent as the note below.
            try {
                if (startTimeNote != null) {
                    json.put("startTimeNote", startTimeNote);
                }

                // Add core frequency, hw accel, neon support and core count to the note field
                if (caps != null) {
                    json.put("coreFreq", caps.getCoreFrequency());
                    json.put("hwAccl", caps.getHardwareAcceleration());
                    json.put("neon", caps.getNeonSupport());
                    json.put("cores", caps.getNumberOfCores());
                }

                final NetworkType type = mNetworkConnectionManager.getNetworkInfo().getNetworkType();
                final Optional<StreamingConnectionSetting> streamingSetting = mPlaybackConfig.getStreamingQualityForNetwork(type);

                if (streamingSetting.isPresent()) {
                    json.put("streamingQualityPref", streamingSetting.get().toString());
                }

                // Add memory usage information
                mDeviceResources.appendMemoryInformationToJsonObject(json);

                // This inner catch keeps a non-array rendererInfo from aborting the outer try.
                // Without it, the battery and FourCC fields after it would be lost.
                try {
                    final JSONArray renderers = new JSONArray(rendererInfo);
                    json.put("rendererInfo", renderers);
                } catch (final JSONException e) {
                    // fallback to the flat string
                    json.put("rendererInfo", rendererInfo);
                }

                // Add battery level information
                final BatteryInfo currBatteryInfo = mBatteryInfoProvider.get();
                if (currBatteryInfo != null) {
                    final JSONObject battery = new JSONObject();
                    addBatteryInfoToJson(battery, currBatteryInfo);
                    json.put("battery", battery);
                    // The start battery is kept in the reporter context so onPlaybackStop can
                    // compute levelDrop. If the provider returns null here, no levelDrop is ever
                    // reported for this session.
                    getReporterContext().setBatteryInfo(currBatteryInfo);
                }

                if (videoFourCC != null) {
                    json.put("videoFourCC", videoFourCC);
                }

                if (audioFourCC != null) {
                    json.put("audioFourCC", audioFourCC);
                }

            } catch (final JSONException e) {
                PlayerDLog.errorf("Could not create Json");
            }

            // The duration is the time between onMediaPlayerStart and this call, taken from the
            // START timed event.
            metricsBuilder.eventDuration(startTimeSpan.getTotalMilliseconds()).note(json.toString()).eventSubtype(getReporterContext().getPlaybackType());
            if (playbackSettingsId != null) {
                metricsBuilder.playbackSettingsId(playbackSettingsId);
                // Stored so later session metrics can use the settings id chosen at start.
                getReporterContext().setHeuristicsSettingsId(playbackSettingsId);
            }
            reportMetric(QoSMetric.PlaybackStart, metricsBuilder);

            // compareAndSet lets exactly one session per process report FirstPlaybackAfterStartup,
            // even with several reporter instances or threads, because the flag is static.
            if (sIsFirstSession.compareAndSet(true, false)) {
                reportMetric(QoSMetric.Information, getMetricsBuilder().eventSubtype("FirstPlaybackAfterStartup"));
            }

            reportMetric(QoSMetric.Information, getMetricsBuilder().eventSubtype("DisplayInfo").note(mContext.getDisplayInfo()));
            reportMetric(QoSMetric.Information, getMetricsBuilder().eventSubtype("MediaQuality").note(this.mPlaybackConfig.getStreamingQuality().getMediaQuality().name()));

            // Report audio change context
            final String cause = audioAdaptationSetContext.getCause();
            final int quality = audioAdaptationSetContext.getBitrate();
            final String adaptationSet = audioAdaptationSetContext.getAdaptationSetName();
            final String note = audioAdaptationSetContext.getStreamSelectionParams();
            // This QA event is sent once per reported start, using the adaptation set context
            // passed in.
            QALog.newQALog(PlaybackQAEvent.PLAYBACK_AUDIO_BITRATE_CHANGED)
                    .addMetric(PlaybackQAMetric.CAUSE, cause)
                    .addMetric(PlaybackQAMetric.NEW_QUALITY, quality)
                    .addMetric(PlaybackQAMetric.NEW_ADAPTATION_SET, adaptationSet)
                    .addMetric(PlaybackQAMetric.NOTE, note)
                    .send();
        }
        // PLAY starts even when no PlaybackStart metric was reported.
        getReporterContext().timedEventStart(ReporterContext.TimedEventType.PLAY, eventTimeStamp, playHeadPosition);

        // The start is recorded as an event on both throttles, so the next shouldSendEvent check
        // is measured from playback start rather than from construction.
        mAmountStreamedThrottle.onEvent();
        mPlaybackSessionThrottle.onEvent();

        // PMET a start of playback
        if (contentStoreType != null) {
            final ContentTypePivot contentTypePivot;
            // isLive wins over isRecap when both are true. VOD is used only when both are false.
            if (isLive) {
                contentTypePivot = ContentTypePivot.LIVE;
            } else if (isRecap) {
                contentTypePivot = ContentTypePivot.RECAP;
            } else {
                contentTypePivot = ContentTypePivot.VOD;
            }
            mPlaybackPmetMetricReporter.reportContentStoreTypeMetric(contentTypePivot, contentStoreType);
        }
    }

    /**
     * Reports the Playback Update metric. This should be called any time the playback position
     * changes.
     *
     * @param eventTimeStamp The time the playback position was updated.
     */
    public void onPlaybackUpdate(final TimeSpan eventTimeStamp) {
        // The throttle limits how often PlaybackUpdate goes out. Calls between intervals are
        // dropped, not batched.
        if (mAmountStreamedThrottle.shouldSendEvent()) {
            mAmountStreamedThrottle.onEvent();
            final MetricsBuilder metricsBuilder = getMetricsBuilder();
            metricsBuilder.millisecondsStreamed(getReporterContext().getPlayedDuration(eventTimeStamp));

            // Add memory usage information to a JSON string sent as the note field.
            final JSONObject json = new JSONObject();
            // If the memory JSON fails, the metric still goes out, just without a note.
            try {
                mDeviceResources.appendMemoryInformationToJsonObject(json);
                metricsBuilder.note(json.toString());
            } catch (final JSONException e) {
                PlayerDLog.logf("Exception creating json object. %s", e);
                // Fail silently
            }

            reportMetric(QoSMetric.PlaybackUpdate, metricsBuilder);
        }
    }

    /**
     * Reports the Playback Stop metric. This should be called at the end of each session.
     *
     * @param eventTimeStamp The time the session was stopped.
     * @param rendererName The name of the renderer in use.
     * @param rendererVersion The version of the renderer in use.
     * @param streamMetaData trailing stream data.
     * @param upscalerStats upscaler output statistics, may be null.
     */
    public void onPlaybackStop(@Nonnull final TimeSpan eventTimeStamp,
                               @Nonnull final String rendererName,
                               @Nonnull final String rendererVersion,
                               @Nullable final String streamMetaData,
                               @Nullable final UpscalerStatistics upscalerStats
    ) {
        final ReporterContext reporter = getReporterContext();
        // A stop without a prior onMediaPlayerStart reports nothing at all, not even the
        // Information or PMET metrics.
        if (!reporter.getPlaybackStarted()) {
            return;
        }

        //add battery
        //if battery information is not available, we still report the rest of the metrics
        final BatteryInfo currBatteryInfo = mBatteryInfoProvider.get();

        final int performanceEventCount = reporter.getPerformanceEventCount();

        final MetricsBuilder metricsBuilder = getMetricsBuilder();

        // Session metrics are added to the builder before the note, subtype and durations set
        // below.
        reporter.buildSessionMetrics(metricsBuilder, eventTimeStamp);

        // Add renderer name and version to the playback stop message
        final String scheme = String.format(Locale.US, "%s|%s", rendererName, rendererVersion);

        //add abi
        String abi = getPreferredAbi();

        // Fields set before a JSONException are kept. The metric is still reported with whatever
        // was added.
        final JSONObject JSONObject = new JSONObject();
        try {
            JSONObject.put("RendererScheme", scheme);
            JSONObject.put("Abi", abi);

            JSONObject.put("performanceDegradationEvents", performanceEventCount);

            if (currBatteryInfo != null) {
                addBatteryInfoToJson(JSONObject, currBatteryInfo);

                //If we have battery at initial state, add the level difference between playback start and stop
                final BatteryInfo initialBatteryInfo = getReporterContext().getBatteryInfo();
                if (initialBatteryInfo != null) {
                    // The difference is stop level minus start level, so a drain gives a negative
                    // value. For example, 80 at start and 72 at stop reports -8. It is written
                    // only when the provider returned battery info at both start and stop.
                    JSONObject.put("levelDrop", currBatteryInfo.getLevel() - initialBatteryInfo.getLevel());
                }
            }

            if (streamMetaData != null) {
                JSONObject.put("streamMetaData", streamMetaData);
            }

        } catch (final JSONException e) {
            PlayerDLog.errorf("Could not create Json");
        }

        metricsBuilder
            .note(JSONObject.toString())
            .eventSubtype(reporter.getPlaybackType())
            .eventDuration(eventTimeStamp.getTotalMilliseconds())
            .millisecondsStreamed(reporter.getPlayedDuration(eventTimeStamp));

        reportMetric(QoSMetric.PlaybackStop, metricsBuilder);

        // The scheme and ABI are also sent as standalone Information metrics, in addition to the
        // PlaybackStop note.
        reportMetric(QoSMetric.Information, getMetricsBuilder().eventSubtype("RendererScheme").note(scheme));
        reportMetric(QoSMetric.Information, getMetricsBuilder().eventSubtype("Abi").note(abi));

        // Sent after the QoS metrics, using the totals accumulated over the session.
        mPlaybackPmetMetricReporter.reportTotalDroppedFramesMetric(reporter.getTotalDroppedFrames(), reporter.getTotalSkippedFrames(), rendererName, rendererVersion, upscalerStats);
    }

    @Nonnull
    private String getPreferredAbi() {
        final String abi;
        // The first entry of SUPPORTED_ABIS is the device's most preferred ABI. An empty list
        // reports the literal "emptyList".
        if (Build.SUPPORTED_ABIS.length > 0) {
            abi = Build.SUPPORTED_ABIS[0];
        } else {
            abi = "emptyList";
        }

        // Both the enabling flag and the detection must be true before the prefix is added. For
        // example, x86_64 becomes "chromeos_x86_64".
        if (mRendererSchemeResolverConfig.isChromeOsDetectionEnabled() && mRendererSchemeResolverConfig.isChromeOs(mContext.getAppContext())) {
            return String.format(Locale.US, "%s_%s", CHROME_OS_ABI, abi);
        } else {
            return abi;
        }
    }

    /**
     * Reports the Low Performance metric. This should be called anytime a renderer reports that
     * it is unable to reliably play back at normal speed in the device's current state.
     * @param performanceReport the latest report on the performance of the policy
     * @param eventTimeStamp The timestamp of the report being communicated
     */
    public void onLowPerformanceReported(@Nonnull final PlaybackPerformanceReport performanceReport, @Nonnull final TimeSpan eventTimeStamp) {

        Preconditions.checkNotNull(performanceReport, "performanceReport");
        Preconditions.checkNotNull(eventTimeStamp, "eventTimeStamp");
        // A NONE severity throws IllegalArgumentException, so callers must filter it out before
        // calling.
        Preconditions.checkArgument(performanceReport.getSeverity() != PlaybackPerformanceReport.PlaybackPerformanceSeverity.NONE);

        // Only non-minor reports are sent; a severity of NONE is an argument error.
        if (performanceReport.getSeverity() != PlaybackPerformanceReport.PlaybackPerformanceSeverity.MINOR) {
            final String summary = String.format(Locale.US, "Rendered time: %s, Performance severity: %s Reason: %s", eventTimeStamp, performanceReport.getSeverity().getDescription(), performanceReport.getReason());
            final String details = String.format(Locale.US, "Detailed info: %s", performanceReport.getDetails());
            onLowPerformanceReported(summary, details);
        }

        // The perf count is incremented for every accepted severity, including MINOR, and also
        // when the throttle below drops the error. So performanceDegradationEvents in PlaybackStop
        // can exceed the number of ExcessiveDroppedFrames errors sent.
        getReporterContext().incrementPerfCount(performanceReport.getSeverity());
    }

    /**
     * Reports the Low Performance metric. This should be called anytime a renderer reports that
     * it is unable to reliably play back at normal speed in the device's current state.
     *
     * @param summary The summary to report.
     * @param details The details to report.
     */
    public void onLowPerformanceReported(@Nonnull final String summary, @Nonnull final String details) {
        Preconditions.checkNotNull(summary);
        Preconditions.checkNotNull(details);

        //Ensure we're not firing this callbacks too often
        if (mLowPerformanceEventThrottle.shouldSendEvent()) {
            mLowPerformanceEventThrottle.onEvent();
            PlayerDLog.logf("Low playback performance reported: %s - Details: %s", summary, details);
            // The severity is fixed at 3, and the time used is when the throttle lets the error
            // through, not the timestamp carried in the report.
            processErrorEvent(TimeSpan.now(), 3, "ExcessiveDroppedFrames", summary, details, null);
        }
    }

    /**
     * @param eventTimeStamp The time the low fps event occurred.
     * @param errorDescription A description of the error.
     * @param memoryInfo The details to report.
     */
    public void onLowFps(final TimeSpan eventTimeStamp, final String errorDescription, final String memoryInfo) {
        // This throttle is always active, unlike the low-performance one, whose throttling depends
        // on config.
        if (mFpsEventThrottle.shouldSendEvent()) {
            mFpsEventThrottle.onEvent();
            // memoryInfo is sent as the error details.
            processErrorEvent(eventTimeStamp, 3, "MediaPlayerError", errorDescription, memoryInfo, null);
        }
    }

    /**
     * Reports the Playback Error metric. This should be called whenever a playback error occurs.
     * This will also report the Memory Usage in the note field of the metric.
     *
     * @param eventTimeStamp The time the error occurred.
     * @param severity The severity of the error.
     * @param errorDescription A description of the error.
     * @param memoryInfo The memory info as a json string.
     */
    public void onPlaybackError(final TimeSpan eventTimeStamp, final int severity, final String errorDescription, final String memoryInfo) {
        // Forwards with no stream metadata.
        onPlaybackError(eventTimeStamp, severity, errorDescription, memoryInfo, null);
    }

    /**
     * Reports the Playback Error metric. This should be called whenever a playback error occurs.
     * This will also report the Memory Usage in the note field of the metric.
     *
     * @param eventTimeStamp The time the error occurred.
     * @param severity The severity of the error.
     * @param errorDescription A description of the error.
     * @param memoryInfo The memory info as a json string.
     * @param streamMetaData Meta data associated with the stream error occurred for.
     */
    public void onPlaybackError(final TimeSpan eventTimeStamp,
                                final int severity,
                                final String errorDescription,
                                final String memoryInfo,
                                @Nullable final String streamMetaData) {
        // The note carries memory usage sampled from mDeviceResources at report time.
        processErrorEvent(
            eventTimeStamp,
            severity,
            "MediaPlayerError",
            errorDescription,
            mDeviceResources.getMemoryUsageAsJsonString(),
            streamMetaData
        );
    }

    /**
     * Used for reporting whether the stream being played is a Dolby Digital Plus stream.
     * @param isDolbyDigitalPlus True if it is a Dolby Digital Plus stream, false otherwise.
     */
    public void setIsDolbyDigitalPlusStream(final boolean isDolbyDigitalPlus) {
        // The time is taken when this method runs, so callers cannot backdate the Dolby Digital
        // Plus event.
        final TimeSpan now = TimeSpan.now();
        if (isDolbyDigitalPlus) {
            getReporterContext().timedEventStart(ReporterContext.TimedEventType.DOLBYDIGITAL, null, now);
        } else {
            getReporterContext().timedEventEnd(ReporterContext.TimedEventType.DOLBYDIGITAL, null, now);
        }
    }

    /**
     * Called to notify the reporter that the bitrate changed. This should be called every
     * time the DataRate of the content being played back changes. This allows us to calculate
     * the Upshift Count and Downshift Count metrics.
     * @param dataRate The new data rate.
     */
    public void onBitrateChange(@Nullable final DataRate dataRate) {
        // A null rate is ignored, so the previous rate stays the comparison baseline.
        if (dataRate == null) {
            return;
        }

        // The first non-null rate only sets the baseline and counts as no shift. Equal rates count
        // as neither. For example, 3000 to 5000 bps is an upshift, 5000 to 5000 is nothing, and
        // 5000 to 2000 is a downshift.
        if (mBitrate != null) {
            if (dataRate.getBitsPerSecond() > mBitrate.getBitsPerSecond()) {
                getReporterContext().incrementUpshiftCount();
            } else if (dataRate.getBitsPerSecond() < mBitrate.getBitsPerSecond()) {
                getReporterContext().incrementDownshiftCount();
            }
        }
        mBitrate = dataRate;
    }

    /**
     * Whenever resolution changed, call this to report the new resolution.
     * @param resolution The new VideoResolution.
     */
    public void onResolutionChanged(final @Nullable VideoResolution resolution) {
        // A null resolution is ignored, leaving the last reported size in place.
        if (resolution == null) {
            return;
        }

        getReporterContext().setResolution(resolution.getWidth(), resolution.getHeight());
    }

    /**
     * Report the dropped and skipped frame data.
     * @param droppedMs The dropped amount.
     * @param skippedMs The skipped amount.
     * @param skippedFrames The number of video frames skipped.
     * @param bandwidth The average bandwidth.
     */
    public void onPerformanceDataReported(final int droppedMs, final int skippedMs, final int skippedFrames, final double bandwidth) {
        // Any negative value throws IllegalArgumentException before the context is updated.
        Preconditions.checkArgument(droppedMs >= 0);
        Preconditions.checkArgument(skippedMs >= 0);
        Preconditions.checkArgument(bandwidth >= 0.0);
        Preconditions.checkArgument(skippedFrames >= 0);
        getReporterContext().updatePerformanceData(droppedMs, skippedMs, skippedFrames, bandwidth);
    }

    /**
     * A seek occurred; starts the timed seek event.
     */
    public void reportSeekStart(final TimeSpan realTime, final TimeSpan timeSpan) {
        getReporterContext().timedEventStart(ReporterContext.TimedEventType.SEEK, realTime, timeSpan);
    }

    /**
     * Starts to report a buffer event upon a BufferStart metric.
     */
    public void reportBufferStart(final TimeSpan realTime, final TimeSpan timeSpan, @Nullable final BufferingAnalysis bufferingAnalysis) {
        // This PMET buffering event is sent before the BUFFER timed event starts, and it is sent
        // even when bufferingAnalysis is null.
        mPlaybackPmetMetricReporter.reportPlaybackUnexpectedBufferingEvent(
            getContentType(),
            getCdn(),
            getOrigin(),
            getTitleId(),
            bufferingAnalysis
        );
        getReporterContext().timedEventStart(ReporterContext.TimedEventType.BUFFER, realTime, timeSpan);

        // Platform buffering metrics are sent only when the sender allows it at this moment.
        // Otherwise they are skipped, not queued here.
        if (mPlatformMetricsSender.canReportNow()) {
            final MetricsBuilder metricsBuilder = getMetricsBuilder();
            getReporterContext().buildCommonMetrics(metricsBuilder);
            // Session metrics are computed at timeSpan, the second argument, not at realTime.
            getReporterContext().buildSessionMetrics(metricsBuilder, timeSpan);

            mPlatformMetricsSender.reportBufferingMetric(metricsBuilder);
        }

        // Without an analysis, none of the detailed buffering fields reach REX.
        if (bufferingAnalysis != null) {
            mREX.report(AloysiusReportingExtensions.REXType.BufferingType, bufferingAnalysis.getBufferType().name());
            mREX.report(AloysiusReportingExtensions.REXType.BufferingIsRendererStall, String.valueOf(bufferingAnalysis.getIsRendererStall()));
            mREX.report(AloysiusReportingExtensions.REXType.BufferingIsContentReady, String.valueOf(bufferingAnalysis.getIsContentReady()));
            mREX.report(AloysiusReportingExtensions.REXType.BufferingPlayHead, bufferingAnalysis.getPlayHeadNanos());
            mREX.report(AloysiusReportingExtensions.REXType.BufferingAvailVideoBuffer, bufferingAnalysis.getAvailVideoBufferNanos());
            mREX.report(AloysiusReportingExtensions.REXType.BufferingAvailAudioBuffer, bufferingAnalysis.getAvailAudioBufferNanos());
            mREX.report(AloysiusReportingExtensions.REXType.BufferingLastVideoPlayerPosition, bufferingAnalysis.getLastVideoPlayerPositionNanos());
            mREX.report(AloysiusReportingExtensions.REXType.BufferingLastVideoContentPosition, bufferingAnalysis.getLastVideoContentPositionNanos());
            mREX.report(AloysiusReportingExtensions.REXType.BufferingLastAudioPlayerPosition, bufferingAnalysis.getLastAudioPlayerPositionNanos());
            mREX.report(AloysiusReportingExtensions.REXType.BufferingLastAudioContentPosition, bufferingAnalysis.getLastAudioContentPositionNanos());
        }
    }

    @Nonnull
    private void addBatteryInfoToJson(@Nonnull final JSONObject json, @Nonnull final BatteryInfo currBatteryInfo) throws JSONException {
        // The same battery keys are used nested under "battery" at start and at the top level of
        // the stop note.
        json.put("stat", currBatteryInfo.getStatus().name());
        json.put("health", currBatteryInfo.getHealth().name());
        json.put("power", currBatteryInfo.getPowerSource().name());
        json.put("level", currBatteryInfo.getLevel());
        json.put("temp", currBatteryInfo.getTemperature());
        json.put("volt", currBatteryInfo.getVoltage());
    }

    public void reportRendererStatus(@Nonnull final String rendererStatus) {

        final MetricsBuilder metricsBuilder = getMetricsBuilder();
        // This subtype is fixed; only the note changes between calls.
        metricsBuilder.eventSubtype("RendererReuse");
        metricsBuilder.note(rendererStatus);

        reportMetric(QoSMetric.RendererStatus, metricsBuilder);
    }

    public void reportSubtitlesAggregate(@Nonnull final String qosSummary) {
        // A null summary throws NullPointerException before any metric is built.
        Preconditions.checkNotNull(qosSummary, "qosSummary");

        final MetricsBuilder metricsBuilder = getMetricsBuilder();
        metricsBuilder.eventSubtype("SubtitlesAggregator").note(qosSummary);

        reportMetric(QoSMetric.Information, metricsBuilder);
    }
}
