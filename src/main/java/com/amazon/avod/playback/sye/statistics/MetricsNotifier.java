/*
 * Collects Sye playback statistics and sends them to registered MetricsListener instances. Reports
 * go out on a fixed-rate schedule started by the constructor, and also at once whenever the video
 * stream changes or a frontend connects. Player callbacks update shared state: the last bitrate
 * and resolution, the point of presence and a queue of AVQM samples. notifyMetrics reads that
 * state under mMutex and drains the AVQM queue into one averaged value per report. onTeardown sets
 * a flag under the same mutex, so later scheduled runs return without reporting. A separate
 * on-request path answers GenerateSyeMetricsEvent by posting a SyeMetricsEvent built from the
 * current player metrics and the last stream info.
 */
package com.amazon.avod.playback.sye.statistics;

import android.os.SystemClock;

import com.amazon.avod.listeners.ListenerProxy;
import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.event.SingleThreadedEventDispatcher;
import com.amazon.avod.playback.sye.Avqm;
import com.amazon.avod.playback.sye.events.GenerateSyeMetricsEvent;
import com.amazon.avod.playback.sye.events.SyeMetricsEvent;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.SyeConfig;
import com.amazon.sye.FrontendInfo;
import com.amazon.sye.Metrics;
import com.amazon.sye.NotificationMessage;
import com.amazon.sye.VideoLimitations;
import com.amazon.sye.VideoStreamInfo;
import com.amazon.sye.player.ISyePlayer;
import com.amazon.sye.player.playerListeners.OnFrontendSuccess;
import com.amazon.sye.player.playerListeners.OnNotificationMessage;
import com.amazon.sye.player.playerListeners.OnTeardown;
import com.amazon.sye.player.playerListeners.OnVideoStreamChange;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * This class takes care of notifying listeners of the current playback statistics collected from SYE, and notifying them at a certain frequency.
 * All listeners will be notified of the current playback statistics using {@link MetricsListener#onMetricsAvailable(Metrics, int, int,
 * VideoResolution, Integer, VideoResolution, Avqm, String)} at the interval given by {@link SyeConfig#getStatisticsNotificationIntervalMillis()}
 */
public class MetricsNotifier extends SetListenerProxy<MetricsListener> implements ListenerProxy<MetricsListener>, OnVideoStreamChange,
        OnNotificationMessage, OnFrontendSuccess, OnTeardown {

    /**
     * Notification message type whose payload is parsed as an Avqm; messages of any other type are
     * ignored.
     */
    private static final String AVQM = "avqm";
    /**
     * Derives a width from a capped height, e.g. a 480 cap gives (int)(480 * 16 / 9) = 853.
     */
    private static final double DEFAULT_ASPECT_RATIO = 16d / 9d;
    /**
     * Guards the teardown flag, iteration over the listeners, and the AVQM queue's check-then-add
     * and drain steps.
     */
    private final Object mMutex = new Object();

    @Nonnull
    private final ObjectMapper mObjectMapper;

    @Nonnull
    private final ISyePlayer mPlayer;

    @Nonnull
    private final ScheduledExecutorService mExecutor;

    @Nonnull
    private final SyeConfig mSyeConfig;

    @Nonnull
    private final VideoLimitations mVideoCap;

    @Nonnull
    private final SingleThreadedEventDispatcher mEventBus;

    private final boolean mIsMultiview;

    // It's all or nothing - can't be partially updated
    private VideoResolution lastVideoResolution;
    private int lastBitrate;
    private long lastUpdatedTimeStamp;
    /**
     * Filled by handleAVQM and emptied by getReportingAvqm on each report; handleAVQM adds only
     * entries whose score model matches the head entry.
     */
    final Queue<Avqm> mAvqmQueue = new ConcurrentLinkedQueue<>();
    /**
     * Set by onFrontendSuccess and null until a frontend has connected; listeners receive it as
     * is.
     */
    private String mPointOfPresence = null;
    // Once the player is torn down, no further metrics are reported
    private boolean mPlayerTornDown = false;

    /**
     * @param objectMapper  A jackson's object mapper to parse the AVQM notification data given as a json string
     * @param player  {@link ISyePlayer} instance
     * @param executor Background task executor
     * @param syeConfig Sye config
     * @param videoCap VideoLimitations set programmatically.
     * @param eventBus Event bus for single threaded player
     * @param isMultiview flag to indicate if the played stream is multiview or not
     */
    public MetricsNotifier(@Nonnull final ObjectMapper objectMapper,
                           @Nonnull final ISyePlayer player,
                           @Nonnull final ScheduledExecutorService executor,
                           @Nonnull final SyeConfig syeConfig,
                           @Nonnull final VideoLimitations videoCap,
                           @Nonnull final SingleThreadedEventDispatcher eventBus,
                           final boolean isMultiview) {

        mObjectMapper = Preconditions.checkNotNull(objectMapper, "objectMapper");
        mPlayer = Preconditions.checkNotNull(player, "player");
        mExecutor = Preconditions.checkNotNull(executor, "executor");
        mSyeConfig = Preconditions.checkNotNull(syeConfig, "syeConfig");
        mVideoCap = Preconditions.checkNotNull(videoCap, "videoCap");
        mEventBus = Preconditions.checkNotNull(eventBus, "eventBus");
        mIsMultiview = isMultiview;
        // Seeds the baseline so the first report's elapsed time is measured from construction.
        lastUpdatedTimeStamp = SystemClock.elapsedRealtime();
        // The first scheduled run fires one interval after construction, because the initial delay
        // equals the period.
        notifyMetricsPeriodically();
    }

    private void notifyMetricsPeriodically() {
        // If the executor is already shut down, nothing is scheduled and reports happen only on
        // stream or frontend changes.
        if (!mExecutor.isTerminated() && !mExecutor.isShutdown()) {
            mExecutor.scheduleAtFixedRate(
                    this::notifyMetrics,
                    mSyeConfig.getStatisticsNotificationIntervalMillis(),
                    mSyeConfig.getStatisticsNotificationIntervalMillis(), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Builds one report and delivers it to every listener; each report resets the elapsed-time
     * baseline, whether the schedule or a callback triggered it.
     */
    void notifyMetrics() {
        synchronized (mMutex) {
            if (mPlayerTornDown) {
                return;
            }

            final long currentRealTimeInMilliSec = SystemClock.elapsedRealtime();
            // Time since the previous report of any kind, so an early report caused by a stream
            // change makes the next scheduled report's value shorter than the interval.
            final int timeSinceLastReportingMs = (int)(currentRealTimeInMilliSec - lastUpdatedTimeStamp);
            lastUpdatedTimeStamp = currentRealTimeInMilliSec;

            // Iterate while holding the lock.
            final Set<MetricsListener> listeners = getListeners();

            final Metrics syeMetrics = mPlayer.getMetrics();
            // Drained once per report and shared by all listeners; the queue is drained even when
            // no listener is registered, so samples never carry over to a later report.
            final Avqm avqm = getReportingAvqm();
            for (final MetricsListener listener : listeners) {
                // For multiview the limits come from the player's current video preferences;
                // otherwise the fixed VideoLimitations given at construction are used.
                final int maxVideoBitrate = (mIsMultiview) ? mPlayer.getVideoPreferences().getMaxBitrate() : mVideoCap.getMaxBitrate();
                final int maxVideoHeight = (mIsMultiview) ? mPlayer.getVideoPreferences().getMaxHeight() : mVideoCap.getMaxHeight();

                final int videoBitrate = lastBitrate;
                final VideoResolution currentVideoResolution = lastVideoResolution;
                // A zero cap is passed as null, meaning no maximum; a zero height cap is handled
                // the same way below.
                final Integer maxVideoBitrateKbps = maxVideoBitrate == 0 ? null : maxVideoBitrate;
                final VideoResolution maxVideoResolution = (maxVideoHeight == 0) ? null : new VideoResolution((int)(maxVideoHeight * DEFAULT_ASPECT_RATIO),
                        maxVideoHeight);

                listener.onMetricsAvailable(syeMetrics, videoBitrate, timeSinceLastReportingMs, currentVideoResolution, maxVideoBitrateKbps,
                        maxVideoResolution, avqm, mPointOfPresence);
            }
        }
    }

    @Override
    public void onVideoStreamChange(@Nonnull final VideoStreamInfo streamInfo) {
        // The first callback always gets past this check because lastVideoResolution starts null;
        // later callbacks pass only if bitrate, width or height differ.
        if (lastBitrate == streamInfo.GetBitrate()
                && lastVideoResolution != null
                && lastVideoResolution.getWidth() == streamInfo.GetWidth()
                && lastVideoResolution.getHeight() == streamInfo.GetHeight()) {
            // No change occurred, ignore callback.
            return;
        }

        // Bitrate and resolution are replaced together so a report never mixes old and new stream
        // values.
        lastBitrate = streamInfo.GetBitrate();
        lastVideoResolution = new VideoResolution(streamInfo.GetWidth(), streamInfo.GetHeight());
        // Reports at once instead of waiting for the next scheduled tick.
        notifyMetrics();
    }

    /**
     * Answers GenerateSyeMetricsEvent, which SonarSyeEventAdapter posts on request; the
     * SyeMetricsEvent posted here is what its handleSyeMetricsEvent consumes.
     */
    @Subscribe
    public void handleSyeMetricsRequestEvent(@Nonnull GenerateSyeMetricsEvent event) {
        final Metrics syeMetrics = mPlayer.getMetrics();

        if (syeMetrics != null) {
            // Before any stream change has been seen, width and height are sent as 0 and the
            // bitrate is still its initial 0.
            final int videoWidthPixel =
                    lastVideoResolution != null ? lastVideoResolution.getWidth() : 0;
            final int videoHeightPixel =
                    lastVideoResolution != null ? lastVideoResolution.getHeight() : 0;

            final SyeMetricsEvent syeMetricsEvent =
                    new SyeMetricsEvent(syeMetrics, lastBitrate, videoWidthPixel, videoHeightPixel);
            mEventBus.postEvent(syeMetricsEvent);
        }
    }

    @Override
    public void onNotificationMessage(final NotificationMessage notificationMessage) {
        // Objects.equals keeps a null message type from throwing; such a message simply does not
        // match.
        if (Objects.equals(notificationMessage.getMessageType(), AVQM)) {
            handleAVQM(notificationMessage.getData());
        }
    }

    @Override
    public void onFrontendSuccess(@Nonnull final FrontendInfo frontendInfo) {
        mPointOfPresence = frontendInfo.getPop();
        // A new point of presence triggers an immediate report that carries it.
        notifyMetrics();
    }

    @Override
    public void onTeardown() {
        synchronized (mMutex) {
            // Scheduled runs keep firing, but notifyMetrics returns early once this is set.
            mPlayerTornDown = true;
        }
    }

    /**
     * Parses the AVQM data and queues it if the queue is empty or holds entries of the same score model.
     * The add & peek are synchronized to avoid duplicate Avqm reporting.
     */
    private void handleAVQM(@Nonnull final String msgData) {
        synchronized (mMutex) {
            try {
                Avqm avqm = mObjectMapper.readValue(msgData, Avqm.class);
                // An entry whose score model differs from the queue head is dropped until the
                // queue has been drained, so an average never mixes score models.
                if (avqm != null &&
                        (mAvqmQueue.isEmpty() ||
                                (mAvqmQueue.peek() != null && mAvqmQueue.peek().getScoreModel().equals(avqm.getScoreModel())))) {
                    mAvqmQueue.add(avqm);
                }
            } catch (JsonProcessingException ex) {
                // A payload that fails to parse is logged and discarded, and the queue is left
                // unchanged.
                PlayerDLog.exceptionf(ex, "Failed to handle AVQM: %s with error %s", msgData, ex.getMessage());
            }
        }
    }

    /**
     * Averages the queued quality scores into one Avqm that carries the head entry's score model
     * and version, then empties the queue; returns null when the queue is empty. notifyMetrics
     * calls it while holding mMutex.
     */
    private Avqm getReportingAvqm() {
        if (mAvqmQueue.isEmpty()) {
            return null;
        }
        final int avqmQueueSize = mAvqmQueue.size();
        final String scoreModel = mAvqmQueue.peek().getScoreModel();
        final Integer scoreVersion = mAvqmQueue.peek().getScoreVersion();
        Double sumQualityScore = 0.0;
        while (!mAvqmQueue.isEmpty()) {
            final Avqm rawAvqm = mAvqmQueue.poll();
            sumQualityScore += rawAvqm.getQualityScore();
        }
        // Example: queued scores 80, 90 and 100 give a sum of 270 over a size of 3, so the average
        // is 90.
        final Double avgQualityScore = sumQualityScore / avqmQueueSize;
        return new Avqm(scoreModel, scoreVersion, avgQualityScore);
    }
}
