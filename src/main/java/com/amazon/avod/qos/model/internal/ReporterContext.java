/*
 * Keeps the mutable QoS reporting state of one playback session and writes it into a
 * MetricsBuilder on request. Callers push values in through setters, timed event start/end pairs,
 * counters and streaming statistics, and nearly all public methods do their work while holding
 * mMutex. Per-session counts go to a PrimitiveSessionContext. When CDN info is set a second time
 * and multi-session reporting is enabled, setCdnInfo swaps that context for a fresh one, carrying
 * over the playback index and restarting any running timed events. buildCommonMetrics merges this
 * class's fields with the primitive and common contexts, and buildSessionMetrics adds played time,
 * buffering and paused time and a JSON note. Audio track and adaptation set switches are tracked
 * as nullable contexts, where non-null means a switch is in progress.
 */
package com.amazon.avod.qos.model.internal;

import com.amazon.avod.battery.BatteryInfo;
import com.amazon.avod.http.internal.TokenKey;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.util.MovingAverage;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.PlaybackPerformanceReport.PlaybackPerformanceSeverity;
import com.amazon.avod.playback.capability.DeviceResources;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.QosReportingTag;
import com.amazon.avod.qos.internal.HostnameResolver;
import com.amazon.avod.qos.metadata.DeliveryType;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.qos.model.QosClientContext;
import com.amazon.avod.qos.reporter.internal.data.TimedEventData;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the playback metrics state of a session. The state that is tracked per primitive session
 * lives in a {@link PrimitiveSessionContext}, which is replaced by a new one when the CDN info
 * changes and multi-session reporting is enabled.
 */
public class ReporterContext {
    /**
     * Guards every mutable field and the current primitive session context. Java monitors are
     * reentrant, so buildSessionMetrics can call getPlayedDuration while it already holds this
     * lock.
     */
    private final Object mMutex = new Object();
    private BatteryInfo mBatteryInfo;
    private final HostnameResolver mHostnameResolver;
    /**
     * Null until the first setCdnInfo. A non-null value here or in mUrlSetId tells setCdnInfo that
     * a later call should begin a new primitive session.
     */
    private String mCdnName;
    /**
     * Keyed by tag name, so a tag whose name is already present replaces the earlier one. A
     * snapshot copy goes to the builder each time common metrics are built.
     */
    private final Map<String, QosReportingTag<?>> mCustomTags = Maps.newHashMap();
    private String mUrlSetId;
    private String mUrl;
    private String mOrigin;
    private DeliveryType mDeliveryType;
    /**
     * Count per severity. An absent key means zero, which incrementPerfCount and getPerfCount both
     * treat that way.
     */
    private final EnumMap<PlaybackPerformanceReport.PlaybackPerformanceSeverity, Integer> mPerformanceMap
            = Maps.newEnumMap(PlaybackPerformanceReport.PlaybackPerformanceSeverity.class);
    private String mAudioLanguage;
    private String mPlaybackAuthorityId;
    private StreamSwitchContext mStreamSwitchContext;
    private AudioAdaptationSetSwitchContext mAudioAdaptationSetSwitchContext;
    /**
     * Player time of the last SEEK that timedEventStart actually started. timedEventEnd compares
     * the end player time against it to pick forward or backward.
     */
    private TimeSpan mLastSeekStartTime;

    // For client-side metrics
    private Integer mVideoWidth = null;
    private Integer mVideoHeight = null;
    /**
     * Last value passed to updateCurrentBitrateKbps, or 0 if it was never called.
     */
    private long mBitrateKbps = 0;
    private float mDownloadPercentage = 0.0f;
    private boolean mPlaybackStarted = false;
    /**
     * Only matters when the delivery type is DOWNLOAD, where it selects "Progressive" over
     * "FullyDownloaded" in getPlaybackType.
     */
    private boolean mDownloadStarted = false;
    private String mHeuristicsSettingsId = null;
    /**
     * Reported as whole seconds in the videoDuration dimension. When null, that dimension is
     * passed as null.
     */
    private TimeSpan mVideoDuration;

    private final QosClientContext mQosClientContext;

    /** QoS Configurations. */
    private final QoSConfig mQosConfig;

    private final QosCommonMetricsContext mQosCommonMetricsContext;

    private final PrimitiveSessionContext.Factory mPrimitiveContextFactory;

    /**
     * Holds exactly one TimedEventData per TimedEventType, fixed at construction. A new primitive
     * session resets these objects in place and never replaces them.
     */
    private final ImmutableMap<TimedEventType, TimedEventData> mTimedEventMap;

    /**
     * The only primitive context in use. beginNewSession replaces it, so every delegating method
     * acts on whichever context is current.
     */
    private PrimitiveSessionContext mPrimitiveSessionContext;

    private final DeviceResources mDeviceResources;

    /**
     * A sample is added on each updateStreamingStatistics call. The running max and average are
     * written into the session note.
     */
    private final MovingAverage mJavaHeapSessionAverageMb = new MovingAverage();
    private final MovingAverage mNativeMemorySessionAverageMb = new MovingAverage();

    @Nullable
    private final TokenKey mAuthenticationTokenKey;

    /**
     * Builds a HostnameResolver on the given background executor, uses the DeviceResources
     * singleton and the default primitive context factory, and gives each of the seven event types
     * its own new TimedEventData.
     */
    public ReporterContext(@Nonnull final QoSConfig qosConfig, @Nonnull final ExecutorService qosBackgroundExecutor,
            @Nonnull final QosCommonMetricsContext qosCommonMetricsContext,
            @Nonnull final QosClientContext qosClientContext, @Nullable final TokenKey authenticationTokenKey) {
        this(qosConfig,
                new HostnameResolver(qosBackgroundExecutor),
                DeviceResources.getInstance(),
                qosCommonMetricsContext,
                qosClientContext,
                PrimitiveSessionContext.FACTORY,
                new TimedEventData(),
                new TimedEventData(),
                new TimedEventData(),
                new TimedEventData(),
                new TimedEventData(),
                new TimedEventData(),
                new TimedEventData(),
                authenticationTokenKey);
    }

    /**
     * Lets every collaborator and timed event be injected. The seven TimedEventData arguments map,
     * in order, to BUFFER, SEEK, PAUSE, PLAY, START, HDMI and DOLBYDIGITAL.
     */
    ReporterContext(@Nonnull final QoSConfig qosConfig,
            @Nonnull final HostnameResolver hostnameResolver,
            @Nonnull final DeviceResources deviceResources,
            @Nonnull final QosCommonMetricsContext qosCommonMetricsContext,
            @Nonnull final QosClientContext qosClientContext,
            @Nonnull final PrimitiveSessionContext.Factory primitivePlaybackSessionContextFactory,
            @Nonnull final TimedEventData bufferEvent,
            @Nonnull final TimedEventData seekEvent,
            @Nonnull final TimedEventData pauseEvent,
            @Nonnull final TimedEventData playEvent,
            @Nonnull final TimedEventData startEvent,
            @Nonnull final TimedEventData hdmiEvent,
            @Nonnull final TimedEventData dolbyDigitalEvent,
            @Nullable final TokenKey authenticationTokenKey) {
        mHostnameResolver = hostnameResolver;
        // Only deviceResources is null-checked here. The other arguments are stored as given.
        mDeviceResources = Preconditions.checkNotNull(deviceResources, "DeviceResources was null");
        mQosConfig = qosConfig;
        mQosCommonMetricsContext = qosCommonMetricsContext;
        mQosClientContext = qosClientContext;
        mPrimitiveContextFactory = primitivePlaybackSessionContextFactory;

        // Each enum constant is put once, so build succeeds and every TimedEventType has an entry.
        // ImmutableMap.Builder would throw on a duplicate key.
        mTimedEventMap = new ImmutableMap.Builder<TimedEventType, TimedEventData>()
                .put(TimedEventType.BUFFER, bufferEvent)
                .put(TimedEventType.SEEK, seekEvent)
                .put(TimedEventType.PAUSE, pauseEvent)
                .put(TimedEventType.PLAY, playEvent)
                .put(TimedEventType.START, startEvent)
                .put(TimedEventType.HDMI, hdmiEvent)
                .put(TimedEventType.DOLBYDIGITAL, dolbyDigitalEvent)
                .build();

        // A primitive context exists from construction onward, so the delegating setters and
        // counters never run before one is created.
        mPrimitiveSessionContext = mPrimitiveContextFactory.createContext();

        mAuthenticationTokenKey = authenticationTokenKey;
    }

    /**
     * A non-null context is what isAudioTrackSwitching reports as a switch in progress. Passing
     * null here clears it, the same as finishAudioTrackSwitch.
     */
    public void startAudioTrackSwitching(final StreamSwitchContext streamSwitchContext) {
        synchronized (mMutex) {
            mStreamSwitchContext = streamSwitchContext;
        }
    }

    public void finishAudioTrackSwitch() {
        synchronized (mMutex) {
            mStreamSwitchContext = null;
        }
    }

    public boolean isAudioTrackSwitching() {
        synchronized (mMutex) {
            return mStreamSwitchContext != null;
        }
    }

    public StreamSwitchContext getStreamSwitchContext() {
        synchronized (mMutex) {
            return mStreamSwitchContext;
        }
    }

    /**
     * Unlike startAudioTrackSwitching, null is rejected with a NullPointerException, so only
     * finishAudioAdaptationSetSwitching clears this state.
     */
    public void startAudioAdaptationSetSwitching(@Nonnull final AudioAdaptationSetSwitchContext audioAdaptationSetSwitchContext) {
        synchronized (mMutex) {
            mAudioAdaptationSetSwitchContext = Preconditions.checkNotNull(audioAdaptationSetSwitchContext, "audioAdaptationSetSwitchContext");
        }
    }

    public void finishAudioAdaptationSetSwitching() {
        synchronized (mMutex) {
            mAudioAdaptationSetSwitchContext = null;
        }
    }

    public boolean isAudioAdaptationSetSwitching() {
        synchronized (mMutex) {
            return mAudioAdaptationSetSwitchContext != null;
        }
    }

    public AudioAdaptationSetSwitchContext getAudioAdaptationSetSwitchContext() {
        synchronized (mMutex) {
            return mAudioAdaptationSetSwitchContext;
        }
    }

    /**
     * Sets the CDN info. If CDN info was already set, this first begins a new primitive session.
     *
     * @param urlSetId urlSetID
     * @param cdnName cdnname
     * @param url url
     * @param origin origin
     */
    public void setCdnInfo(@Nonnull String urlSetId, @Nonnull String cdnName, @Nonnull String url, @Nonnull String origin) {
        synchronized (mMutex) {
            // Checked before the fields are overwritten. The first call of a session only stores
            // the values; a later call, for example after a CDN change, first calls
            // beginNewSession, which does nothing unless multi-session reporting is enabled.
            if (mUrlSetId != null || mCdnName != null) {
                beginNewSession();
            }

            mUrl = url;
            mUrlSetId = urlSetId;
            mCdnName = cdnName;
            mOrigin = origin;

            // Starts a background lookup of the URL's host. buildCommonMetrics later reads the
            // result through lookup(mUrl) as the serverId dimension.
            mHostnameResolver.resolveAsync(mUrl);
        }
    }

    public void setBatteryInfo(final BatteryInfo batteryInfo) {
        synchronized (mMutex) {
            mBatteryInfo = batteryInfo;
        }
    }

    public void setPlaybackAuthorityInfo(final String playbackAuthorityId) {
        synchronized (mMutex) {
            mPlaybackAuthorityId = playbackAuthorityId;
        }
    }

    public void setVideoDuration(final TimeSpan duration) {
        synchronized (mMutex) {
            mVideoDuration = duration;
        }
    }

    public ContentType getContentType() {
        synchronized (mMutex) {
            // Read from the client context's video spec on every call instead of from a field of
            // this class.
            return mQosClientContext.getVideoSpec().getContentType();
        }
    }

    public boolean isRapidRecapRequested() {
        synchronized (mMutex) {
            return mQosClientContext.getVideoSpec().isRapidRecapRequest();
        }
    }

    @Nullable
    public String getCdnName() {
        synchronized (mMutex) {
            return mCdnName;
        }
    }

    @Nullable
    public String getOrigin() {
        synchronized (mMutex) {
            return mOrigin;
        }
    }

    @Nullable
    public String getTitleId() {
        synchronized (mMutex) {
            return mQosClientContext.getVideoSpec().getTitleId();
        }
    }

    public void setDeliveryType(@Nonnull final DeliveryType deliveryType) {
        synchronized (mMutex) {
            mDeliveryType = deliveryType;
        }
    }

    public void setAudioLanguage(@Nonnull String audioLanguage) {
        synchronized (mMutex) {
            mAudioLanguage = audioLanguage;
        }
    }

    public void setPlaybackStarted(final boolean playbackStarted) {
        synchronized (mMutex) {
            this.mPlaybackStarted = playbackStarted;
        }
    }

    public boolean getPlaybackStarted() {
        synchronized (mMutex) {
            return mPlaybackStarted;
        }
    }

    public void setDownloadStarted(final boolean downloadStarted) {
        synchronized (mMutex) {
            mDownloadStarted = downloadStarted;
        }
    }

    public boolean getDownloadStarted() {
        synchronized (mMutex) {
            return mDownloadStarted;
        }
    }

    public BatteryInfo getBatteryInfo() {
        synchronized (mMutex) {
            return mBatteryInfo;
        }
    }

    /**
     * Forwarded to the current primitive context only. After a session switch, the earlier context
     * is no longer updated.
     */
    public void setInitialPlaybackIndexSeconds(final long initialPlaybackIndexSeconds) {
        synchronized (mMutex) {
            mPrimitiveSessionContext.setInitialPlaybackIndexSeconds(initialPlaybackIndexSeconds);
        }
    }

    public void setFinalPlaybackIndexSeconds(final long finalPlaybackIndexSeconds) {
        synchronized (mMutex) {
            mPrimitiveSessionContext.setFinalPlaybackIndexSeconds(finalPlaybackIndexSeconds);
        }
    }

    /**
     * Starts a timed event.
     * @param type the type of event to be observed.
     * @param playerTime the current time as per the player media time.
     * @param systemTime the current time as per the system time.
     * @return whether the event was started
     */
    public boolean timedEventStart(@Nonnull final TimedEventType type, @Nonnull final TimeSpan playerTime,
            @Nonnull final TimeSpan systemTime) {
        synchronized (mMutex) {
            // Every enum value has an entry, so this fails with a NullPointerException only when
            // type is null.
            final TimedEventData timedEvent = Preconditions.checkNotNull(mTimedEventMap.get(type));
            final boolean eventStart = timedEvent.eventStart(systemTime);
            // The seek start time and the pause and buffer counters change only when eventStart
            // returns true. PLAY, START, HDMI and DOLBYDIGITAL are timed without any counter.
            if (eventStart) {
                switch (type) {
                    case SEEK:
                        // capture seek start time for later determining backwards/forward seek
                        mLastSeekStartTime = playerTime;
                        break;
                    case PAUSE:
                        mPrimitiveSessionContext.incrementPauseCount();
                        break;
                    case BUFFER:
                        mPrimitiveSessionContext.incrementBufferCount();
                        break;
                    default:
                        break;
                }
            }

            return eventStart;
        }
    }

    /**
     * Ends a timed event.
     * @param type the type of event to be observed.
     * @param playerTime the current time as per the player media time.
     * @param systemTime the current time as per the system time.
     * @return the result of ending the event, which may be {@code null}.
     */
    public TimeSpan timedEventEnd(@Nonnull final TimedEventType type, @Nonnull final TimeSpan playerTime,
            @Nonnull final TimeSpan systemTime) {
        synchronized (mMutex) {
            final TimedEventData timedEvent = Preconditions.checkNotNull(mTimedEventMap.get(type));
            final TimeSpan eventDuration = timedEvent.eventEnd(systemTime);
            // A null duration means eventEnd ended nothing, and in that case no seek direction is
            // counted.
            if (type == TimedEventType.SEEK && eventDuration != null) {
                // A strictly later end time counts as forward, and an equal or earlier one as
                // backwards. For example, a seek from 120 s to 300 s is forward, while ending at
                // 60 s or at 120 s counts as backwards.
                if (playerTime.compareTo(mLastSeekStartTime) > 0) {
                    mPrimitiveSessionContext.incrementSeekForwardCount();
                } else {
                    mPrimitiveSessionContext.incrementSeekBackwardsCount();
                }
            }
            return eventDuration;
        }
    }

    public TimeSpan getSeekStartTime() {
        synchronized (mMutex) {
            return mLastSeekStartTime;
        }
    }

    public void setResolution(final int width, final int height) {
        synchronized (mMutex) {
            mVideoWidth = width;
            mVideoHeight = height;
        }
    }

    public void updateCurrentBitrateKbps(final long currentBitrateKbps) {
        synchronized (mMutex) {
            mBitrateKbps = currentBitrateKbps;
        }
    }

    public void setDownloadPercentage(final float percentage) {
        synchronized (mMutex) {
            this.mDownloadPercentage = percentage;
        }
    }

    public float getDownloadPercentage() {
        synchronized (mMutex) {
            return mDownloadPercentage;
        }
    }

    public void setReportingTag(final QosReportingTag<?> reportingTag) {
        synchronized (mMutex) {
            // A tag with the same name as one already stored overwrites it.
            mCustomTags.put(reportingTag.getName(), reportingTag);
        }
    }

    public void incrementUpshiftCount() {
        synchronized (mMutex) {
            mPrimitiveSessionContext.incrementUpshiftCount();
        }
    }

    public void incrementDownshiftCount() {
        synchronized (mMutex) {
            mPrimitiveSessionContext.incrementDownshiftCount();
        }
    }

    public void incrementErrorCount() {
        synchronized (mMutex) {
            mPrimitiveSessionContext.incrementErrorCount();
        }
    }

    public void updatePerformanceData(final int dropFrames, final int skipFrames, final int timeSkipCount, final double stuckTime) {
        synchronized (mMutex) {
            mPrimitiveSessionContext.updatePerformanceData(dropFrames, skipFrames, timeSkipCount, stuckTime);
        }
    }

    /**
     * Get current heuristics settings ID
     * @return settings ID
     */
    @Nullable
    public String getHeuristicsSettingsId() {
        synchronized (mMutex) {
            return mHeuristicsSettingsId;
        }
    }

    /**
     * Set heuristics settings ID
     * @param heuristicsSettingsId - current heuristics settings ID
     */
    public void setHeuristicsSettingsId(@Nonnull final String heuristicsSettingsId) {
        synchronized (mMutex) {
            mHeuristicsSettingsId = Preconditions.checkNotNull(heuristicsSettingsId, "heuristicsSettingsId");
        }
    }

    /**
     * Increment the count of the number of times a PlaybackPerformanceSeverity has been observed.
     * @param severity the severity that was observed
     */
    public void incrementPerfCount(@Nonnull final PlaybackPerformanceSeverity severity) {
        synchronized (mMutex) {
            // A severity not yet in the map starts at 0. The first MAJOR therefore stores 1 and
            // the second stores 2.
            int severityCount = 0;
            if (mPerformanceMap.containsKey(severity)) {
                severityCount = mPerformanceMap.get(severity);
            }

            mPerformanceMap.put(severity, severityCount + 1);
        }
    }

    public void updateStreamingStatistics(final long numTimeoutErrors,
            final long numDnsErrors,
            final long numNetworkDisconnectErrors,
            final long numHttp4xxErrors,
            final long numHttp5xxErrors,
            final long numUnactionableFailures) {
        synchronized (mMutex) {
            // Memory is sampled once per streaming statistics update, so the sampling rate follows
            // how often callers report statistics.
            updateMemoryUsageStatistics();
            mPrimitiveSessionContext.updateStreamingStatistics(numTimeoutErrors,
                                                               numDnsErrors,
                                                               numNetworkDisconnectErrors,
                                                               numHttp4xxErrors,
                                                               numHttp5xxErrors,
                                                               numUnactionableFailures);
        }
    }

    /**
     * Returns the milliseconds that have been played up to the given time: the play time
     * minus the time spent paused, buffering and seeking.
     *
     * @return milliseconds played.
     */
    public long getPlayedDuration(@Nonnull final TimeSpan sessionEndTime) {
        synchronized (mMutex) {
            final TimedEventData playTimedEvent = mTimedEventMap.get(TimedEventType.PLAY);
            final TimedEventData pauseTimedEvent = mTimedEventMap.get(TimedEventType.PAUSE);
            final TimedEventData bufferTimedEvent = mTimedEventMap.get(TimedEventType.BUFFER);
            final TimedEventData seekTimedEvent = mTimedEventMap.get(TimedEventType.SEEK);

            // Play time minus pause, buffer and seek time, each taken up to sessionEndTime. For
            // example, 600000 − 60000 − 15000 − 5000 = 520000 ms.
            return playTimedEvent.getCumulativeTime(sessionEndTime)
                    - pauseTimedEvent.getCumulativeTime(sessionEndTime)
                    - bufferTimedEvent.getCumulativeTime(sessionEndTime)
                    - seekTimedEvent.getCumulativeTime(sessionEndTime);
        }
    }

    public DeliveryType getDeliveryType() {
        synchronized (mMutex) {
            return mDeliveryType;
        }
    }

    public String getAudioLanguage() {
        synchronized (mMutex) {
            return mAudioLanguage;
        }
    }

    public String getPlaybackType() {
        synchronized (mMutex) {
            // Any other delivery type, including null when none was set, reports "Streaming".
            if (mDeliveryType == DeliveryType.DOWNLOAD) {
                if (mDownloadStarted) {
                    return "Progressive";
                } else {
                    return "FullyDownloaded";
                }
            } else {
                return "Streaming";
            }
        }
    }

    public String getApplicationSessionId() {
        // Not under mMutex, since it reads only from the common metrics context.
        return mQosCommonMetricsContext.getApplicationSessionId();
    }

    public String getPrimitiveSessionId() {
        synchronized (mMutex) {
            return mPrimitiveSessionContext.getPrimitiveSessionId();
        }
    }

    /**
     * Adds the "common" state to the given builder.
     *
     * @param metricsBuilder the metricBuilder that dimensions will be added to.
     */
    public void buildCommonMetrics(@Nonnull final MetricsBuilder metricsBuilder) {
        // Always includes the URL dimension.
        this.buildCommonMetrics(metricsBuilder, false);
    }

    /**
     * Adds the "common" state to the given builder.
     *
     * @param metricsBuilder the metricBuilder that dimensions will be added to.
     * @param omitUrl whether the URL should be left out
     */
    public void buildCommonMetrics(@Nonnull final MetricsBuilder metricsBuilder,
            final boolean omitUrl) {
        synchronized (mMutex) {
            String deliveryTypeName = null;
            if (mDeliveryType != null) {
                deliveryTypeName = mDeliveryType.getReportingName();
            }

            Integer videoDurationSeconds = null;
            if (mVideoDuration != null) {
                videoDurationSeconds = mVideoDuration.getTotalSeconds();
            }

            // Once playback has started, report the URL set ID while no playback authority ID is set.
            String playbackAuthoritytoServer;
            // For example, after playback has started with no authority ID, the URL set ID is
            // sent. Before playback starts with no authority ID, null is sent.
            if (mPlaybackStarted && mPlaybackAuthorityId == null) {
                playbackAuthoritytoServer = mUrlSetId;
            } else {
                playbackAuthoritytoServer = mPlaybackAuthorityId;
            }
            // The primitive context and then the common context add their dimensions before this
            // class adds its own below.
            mPrimitiveSessionContext.buildCommonMetrics(metricsBuilder);
            mQosCommonMetricsContext.buildCommonMetrics(metricsBuilder);
            metricsBuilder.asin(mQosClientContext.getUniqueVideoName())
            .asinOwned(mQosClientContext.isTitleOwned())
            .cdn(mCdnName)
            .clientHeight(mVideoHeight)
            .clientWidth(mVideoWidth)
            .customTags(ImmutableMap.copyOf(mCustomTags))
            .deliveryType(deliveryTypeName)
            .language(mAudioLanguage)
            .playbackAuthorityId(playbackAuthoritytoServer)
            .serverId(mHostnameResolver.lookup(mUrl))
            .streamingBitRate(mBitrateKbps)
            .urlSetId(mUrlSetId)
            .userWatchSessionId(mQosClientContext.getUserWatchSessionId())
            .videoDuration(videoDurationSeconds);
            // Only the two-argument overload can omit the URL. The one-argument overload always
            // passes false.
            if (!omitUrl) {
                metricsBuilder.url(mUrl);
            }
            // The URL set ID is reported under both urlSetId and downloadSessionId.
            metricsBuilder.downloadSessionId(mUrlSetId);

        }
    }

    /**
     * Adds the state that should only be included on session metrics.
     *
     * @param metricsBuilder the metricBuilder that dimensions will be added to.
     * @param sessionEndTime date representing when the session ended
     */
    public void buildSessionMetrics(@Nonnull final MetricsBuilder metricsBuilder, @Nonnull final TimeSpan sessionEndTime) {
        synchronized (mMutex) {
            // The primitive session's dimensions are added first, then the session-wide timings.
            mPrimitiveSessionContext.buildSessionMetrics(metricsBuilder);
            final TimedEventData pauseTimedEvent = mTimedEventMap.get(TimedEventType.PAUSE);
            final TimedEventData bufferTimedEvent = mTimedEventMap.get(TimedEventType.BUFFER);
            // getPlayedDuration takes mMutex again on the same thread, which reentrancy allows.
            // Buffering and paused time are also reported separately here.
            metricsBuilder.millisecondsStreamed(getPlayedDuration(sessionEndTime))
            .note(buildSessionNote(sessionEndTime))
            .sessionEndTime(sessionEndTime.getTotalMilliseconds())
            .streamingParameters(mQosConfig.getReportingConfigVersion())
            .timeSpentBuffering(bufferTimedEvent.getCumulativeTime(sessionEndTime))
            .timeSpentPaused(pauseTimedEvent.getCumulativeTime(sessionEndTime));
        }
    }

    public int getTotalDroppedFrames() {
        synchronized (mMutex) {
            return mPrimitiveSessionContext.getTotalDroppedFrames();
        }
    }

    public int getTotalSkippedFrames() {
        synchronized (mMutex) {
            return mPrimitiveSessionContext.getTotalSkippedFrames();
        }
    }

    /**
     * Only MAJOR and CRITICAL are counted. MINOR appears only in the session note.
     */
    public int getPerformanceEventCount() {
        synchronized (mMutex) {
            return getPerfCount(PlaybackPerformanceSeverity.MAJOR)
                    + getPerfCount(PlaybackPerformanceSeverity.CRITICAL);
        }
    }

    /**
     * Reads mPerformanceMap without locking, so callers must already hold mMutex, as every current
     * caller does.
     */
    private int getPerfCount(@Nonnull final PlaybackPerformanceSeverity severity) {
        if (mPerformanceMap.containsKey(severity)) {
            return mPerformanceMap.get(severity);
        }
        return 0;
    }

    /**
     * Runs under the caller's lock. If any put throws JSONException, the error is logged and the
     * keys added so far are still returned, so the note can be partial.
     */
    private String buildSessionNote(@Nonnull final TimeSpan sessionEndTime) {
        final JSONObject json = new JSONObject();
        try {
            final TimedEventData hdmiTimedEvent = mTimedEventMap.get(TimedEventType.HDMI);
            final TimedEventData dolbyDigitalTimedEvent = mTimedEventMap.get(TimedEventType.DOLBYDIGITAL);

            final long hdmiTimeInMillis = hdmiTimedEvent.getCumulativeTime(sessionEndTime);
            final long dolbyDigitalTimeInMillis = dolbyDigitalTimedEvent.getCumulativeTime(sessionEndTime);

            // Added first and unconditionally, so even a failure on a later key leaves this entry
            // in the note.
            json.put("additionalDeviceProperties", mQosCommonMetricsContext.getAdditionalDeviceProperties());

            // A cumulative time of zero leaves the key out entirely, instead of writing 0. The
            // same holds for the Dolby Digital time below.
            if (hdmiTimeInMillis > 0) {
                json.put("hdmiTimeInMillis", hdmiTimeInMillis);
            }

            if (dolbyDigitalTimeInMillis > 0) {
                json.put("ddPlusTimeInMillis", dolbyDigitalTimeInMillis);
            }

            json.put("minorPerfCount", getPerfCount(PlaybackPerformanceSeverity.MINOR));
            json.put("majorPerfCount", getPerfCount(PlaybackPerformanceSeverity.MAJOR));
            json.put("criticalPerfCount", getPerfCount(PlaybackPerformanceSeverity.CRITICAL));

            // Per-session statistics
            json.put("javaHeapMax", mJavaHeapSessionAverageMb.getCurrentMax());
            json.put("nativeMemoryMax", mNativeMemorySessionAverageMb.getCurrentMax());
            json.put("javaHeapSessionAverage", mJavaHeapSessionAverageMb.getCurrentAverage());
            json.put("nativeMemorySessionAverage", mNativeMemorySessionAverageMb.getCurrentAverage());
        } catch (JSONException e) {
            PlayerDLog.errorf("Could not create Json");
        }

        return json.toString();
    }

    /**
     * If multi-session reporting is enabled, marks the end of the current primitive session
     * and begins a new primitive session.
     */
    private void beginNewSession() {
        // When disabled, nothing changes and the existing primitive context keeps counting across
        // CDN changes.
        if (mQosConfig.getMultiSessionReportingEnabled()) {
            // The old session's final index becomes both the initial and the final index of the
            // new one, so its playback range starts where the previous one ended.
            final Long finalIndex = mPrimitiveSessionContext.getFinalPlaybackIndexSeconds();
            mPrimitiveSessionContext = mPrimitiveContextFactory.createContext();
            mPrimitiveSessionContext.setInitialPlaybackIndexSeconds(finalIndex);
            mPrimitiveSessionContext.setFinalPlaybackIndexSeconds(finalIndex);

            // All timed events, including PLAY, are reset. Any event still running is restarted at
            // TimeSpan.now(), so the rest of its time counts toward the new session;
            // mLastSeekStartTime is kept, so a seek spanning the switch still gets a direction
            // when it ends.
            for (final TimedEventData timedEvent : mTimedEventMap.values()) {
                final boolean eventStarted = timedEvent.isStarted();
                timedEvent.reset();
                if (eventStarted) {
                    timedEvent.eventStart(TimeSpan.now());
                }
            }
        }
    }

    private void updateMemoryUsageStatistics() {
        mJavaHeapSessionAverageMb.addSample(mDeviceResources.getCurrentApplicationMemoryUsageInMB());
        // Native heap bytes are converted to megabytes so both moving averages use the same unit.
        mNativeMemorySessionAverageMb.addSample(DataUnit.BYTES.toMegaBytes(
                mDeviceResources.getNativeHeapUsedSizeInBytes()));
    }

    public String getUrlSetId() {
        // Read without mMutex, unlike the other accessors.
        return mUrlSetId;
    }

    @Nullable
    public TokenKey getAuthenticationTokenKey() {
        return mAuthenticationTokenKey;
    }

    /**
     * Each constant has exactly one TimedEventData in mTimedEventMap.
     */
    public enum TimedEventType {
        BUFFER,
        SEEK,
        PAUSE,
        PLAY,
        START,
        HDMI,
        DOLBYDIGITAL
    }
}
