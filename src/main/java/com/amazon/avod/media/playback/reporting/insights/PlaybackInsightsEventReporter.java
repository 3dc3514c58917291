/*
 * Collects playback insight events (plain log values, DLog lines, post-manifest results and
 * download events), merges each event's own fields with shared session fields, and passes the
 * result to an executor that wraps it in BaseInsightsEventReporter.CreateAndQueueEvent. initialize
 * must be given a MediaEventQueue before any report call; until then queueEvent logs a message and
 * drops the event. While active reporting is on, ForceBatchProcess runs on a main-looper Handler,
 * flushing the batched config and re-posting itself after each interval. stopActiveReporting
 * clears the flag, cancels the pending post and flushes one last time.
 */
package com.amazon.avod.media.playback.reporting.insights;

import android.os.Handler;
import android.os.Looper;

import com.amazon.avod.events.EventManager;
import com.amazon.avod.http.PlaybackAuthProvider;
import com.amazon.avod.http.internal.TokenKey;
import com.amazon.avod.insights.BaseInsightsEventReporter;
import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.postmanifest.PostManifestServiceClient;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.util.AtvImmutableMapBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Low-level reporter of events to Playback Insights.
 */
public class PlaybackInsightsEventReporter extends BaseInsightsEventReporter {
    private final PlaybackInsightsEventFactory mEventFactory;
    /**
     * Created only by startActiveReporting and null before that; every use sits behind the
     * mIsActive check.
     */
    private Handler mHandler;
    /**
     * True from startActiveReporting until stopActiveReporting; uploadEventBatch reads it through
     * the synchronized isActiveReporting.
     */
    private boolean mIsActive;
    /**
     * One Runnable instance is reused for every post, so removeCallbacks in stopActiveReporting
     * can cancel exactly the pending one.
     */
    private final ForceBatchProcess mForceBatchProcess;
    /**
     * Read once from the factory config at construction, so later config changes do not alter the
     * delay between periodic flushes.
     */
    private final long mActiveReportingIntervalMillis;
    /**
     * The default constructor supplies a single-thread executor, so events are built off the
     * caller's thread in the order they were submitted.
     */
    private final ExecutorService mReportEventExecutor;
    private final DeviceIdentity mDeviceIdentity;
    private final PlaybackAuthProvider mPlaybackAuthProvider;
    private final QoSConfig mQoSConfig;
    /**
     * Set by initialize; appInstanceId for every event comes from it, and while it is null
     * queueEvent discards events.
     */
    private MediaEventQueue mMediaEventQueue;

    /**
     * Holder idiom: INSTANCE is built on the first call, under the JVM's class-initialization
     * guarantee.
     */
    public static PlaybackInsightsEventReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public PlaybackInsightsEventReporter() {
        this(Executors.newSingleThreadExecutor(),
                EventManager.getInstance(),
                new PlaybackInsightsEventFactory(),
                MediaSystemSharedDependencies.getInstance().getDeviceIdentity(),
                MediaSystemSharedDependencies.getInstance().getPlaybackAuthProvider(),
                QoSConfig.INSTANCE);
    }

    /**
     * Injectable constructor; the default constructor supplies shared singletons and a
     * single-thread executor.
     */
    PlaybackInsightsEventReporter(@Nonnull final ExecutorService executorService,
                                  @Nonnull final EventManager eventManager,
                                  @Nonnull final PlaybackInsightsEventFactory eventFactory,
                                  @Nonnull final DeviceIdentity deviceIdentity,
                                  @Nonnull final PlaybackAuthProvider playbackAuthProvider,
                                  @Nonnull final QoSConfig qosConfig) {
        super(eventManager, eventFactory, eventFactory.getConfig());
        mEventFactory = eventFactory;
        mReportEventExecutor = Preconditions.checkNotNull(executorService, "eventFactory");
        Preconditions.checkNotNull(eventFactory, "eventFactory");
        // The single and batched event types both map to the same factory, so the event manager
        // can build either kind from it.
        mEventManager.registerEventType(PlaybackReportableEventType.PLAYBACK_INSIGHTS, eventFactory);
        mEventManager.registerEventType(PlaybackReportableEventType.PLAYBACK_INSIGHTS_BATCH, eventFactory);
        mDeviceIdentity = Preconditions.checkNotNull(deviceIdentity, "deviceIdentity");
        mPlaybackAuthProvider = Preconditions.checkNotNull(playbackAuthProvider, "playbackAuthProvider");
        mHandler = null;
        mIsActive = false;
        mForceBatchProcess = new ForceBatchProcess();
        mActiveReportingIntervalMillis = eventFactory.getConfig().getInsightsActiveReporterIntervalMillis();
        mQoSConfig = Preconditions.checkNotNull(qosConfig, "qosConfig");
    }

    /**
     * Initializes the reporter with objects needed at runtime from the playback system.
     *
     * @param mediaEventQueueForActivity The {@link MediaEventQueue} for the current playback session.
     */
    public void initialize(@Nonnull final MediaEventQueue mediaEventQueueForActivity) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueueForActivity, "mediaEventQueue");
    }

    /**
     * Schedules the next batch upload on the handler while active reporting is on.
     */
    private void uploadEventBatch() {
        // This check ends the self-rescheduling chain: once mIsActive is false, neither a start
        // nor a ForceBatchProcess run posts again.
        if (isActiveReporting()) {
            mHandler.postDelayed(mForceBatchProcess, mActiveReportingIntervalMillis);
        }
    }

    /**
     * Starts periodically uploading events through a handler on the main looper.
     */
    public void startActiveReporting() {
        // A handler on the main looper makes ForceBatchProcess run on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        mIsActive = true;
        // The first flush happens after one full interval, not immediately.
        uploadEventBatch();
    }

    /**
     * Stops periodically uploading events and flushes the pending batch.
     */
    public void stopActiveReporting() {
        // Guard makes repeated stop calls no-ops and keeps mHandler untouched if reporting never
        // started.
        if (mIsActive) {
            mIsActive = false;
            mHandler.removeCallbacks(mForceBatchProcess);
            // Sends the events queued since the last periodic flush, so nothing is left waiting
            // for the next interval.
            mEventManager.flush(mConfig.getBatchedConfig(), () -> {
                PlayerDLog.logf("Playback Insights Batch processed.");
            });
        }
    }

    /**
     * Queues a DLog event.
     *
     * @param log         The string to put in the "LogValue" field of the event.
     * @param blockId     The block id of this log line
     */
    public void queueDLogEvent(@Nonnull final String log, @Nullable final String blockId) {
        // Goes to the four-argument overload, which sends a DLOG_EVENT whose subtype is blockId;
        // with the null context, playerInstanceId and watchSessionId are sent as the text "null".
        reportLogEvent(null, PlaybackInsightsLogType.DLOG, Preconditions.checkNotNull(log, "logline"), blockId);
    }

    public boolean isInsightsLogging() {
        return mConfig.isInsightsDefault();
    }

    public boolean isAndroidLogEnabled() {
        return mConfig.isAndroidLogEnabled();
    }

    public synchronized boolean isActiveReporting() {
        return mIsActive;
    }

    /**
     * Flushes the batched config on demand, whether or not active reporting is on.
     */
    public void flush() {
        EventManager.getInstance().flush(mConfig.getBatchedConfig(),
                () -> PlayerDLog.logf("Playback Insights Batch processed."));
    }



    /**
     * Returns the builder unbuilt so queueEvent can append event-specific fields; needs
     * mMediaEventQueue non-null, which queueEvent checks first, and a null context or id becomes
     * "null".
     */
    @Nonnull
    private AtvImmutableMapBuilder<String, Object> createSharedFieldsToBodyMap(@Nullable final MediaEventContext context) {

        final String playerInstanceId = context == null ? null : context.getPlayerInstanceId();
        final String watchSessionId = context == null ? null : context.getWatchSessionId();

        return new AtvImmutableMapBuilder<String, Object>()
                .put("appInstanceId", sanitizeNullable(mMediaEventQueue.getAppInstanceId()))
                .put("playerInstanceId", sanitizeNullable(playerInstanceId))
                .put("watchSessionId", sanitizeNullable(watchSessionId))
                .put("qosReportingConfigVersion", mQoSConfig.getReportingConfigVersion());
    }

    private void queueEvent(@Nonnull final PlaybackInsightsEventType eventType,
                            @Nonnull final String eventSubtype,
                            @Nullable final MediaEventContext context,
                            @Nonnull final ImmutableMap<String, Object> bodyFields,
                            @Nonnull final ImmutableMap<String, String> extraFields) {
        // Events reported before initialize are dropped rather than queued.
        if (mMediaEventQueue == null) {
            PlayerDLog.logf("Attempted to queue event before MediaEventQueue initialization");
            return;
        }

        final AtvImmutableMapBuilder<String, Object> allBodyFields = createSharedFieldsToBodyMap(context);
        allBodyFields.putAll(bodyFields);
        // The map is built on the calling thread and copied into a HashMap; creating and queueing
        // the event happen on the executor thread.
        mReportEventExecutor.execute(new BaseInsightsEventReporter.CreateAndQueueEvent(eventType,
                eventSubtype,
                new HashMap<>(allBodyFields.build()),
                extraFields));
    }

    /**
     * The event subtype is the stream type's enum name, and the remaining arguments become body
     * fields under fixed keys.
     */
    public void reportPostManifest(@Nullable final MediaEventContext context,
                                   final PostManifestServiceClient.PostManifestStreamType streamType,
                                   final long msSinceEpoch,
                                   final String gzippedBase64Mpd,
                                   final String consumptionId,
                                   final String url,
                                   final String exception,
                                   final Map<String, List<String>> headers) {

        final ImmutableMap.Builder<String, Object> bodyFields = new AtvImmutableMapBuilder<String, Object>()
                .put("msSinceEpoch", msSinceEpoch)
                .put("gzippedBase64MPD", gzippedBase64Mpd)
                .put("consumptionId", consumptionId)
                .put("url", url)
                .put("exception", exception)
                .put("headers", headers);
        queueEvent(PlaybackInsightsEventType.POST_MANIFEST_EVENT,
                streamType.name(),
                context,
                bodyFields.build(),
                ImmutableMap.of());
    }

    /**
     * Converts the flag to "true" or "false" and reports it as a regular log event.
     */
    public void reportLogEvent(@Nullable final MediaEventContext context,
                               @Nonnull final PlaybackInsightsLogType logType,
                               final boolean logValue) {
        reportLogEvent(context, logType, String.valueOf(logValue));
    }

    /**
     * Sends a LOG_EVENT whose subtype is logType.name(); a null logValue is sent as "null".
     */
    public void reportLogEvent(
            @Nullable final MediaEventContext context,
            @Nonnull final PlaybackInsightsLogType logType,
            @Nullable final String logValue) {

        final ImmutableMap.Builder<String, Object> bodyFields = new AtvImmutableMapBuilder<String, Object>()
                .put("LogValue", sanitizeNullable(logValue));
        queueEvent(PlaybackInsightsEventType.LOG_EVENT,
                logType.name(),
                context,
                bodyFields.build(),
                ImmutableMap.of());
    }

    /**
     * Sends a DLOG_EVENT whose subtype is blocktId; logType is not part of the resulting event.
     */
    public void reportLogEvent(
            @Nullable final MediaEventContext context,
            @Nonnull final PlaybackInsightsLogType logType,
            @Nullable final String logValue,
            @Nullable final String blocktId) {

        final ImmutableMap.Builder<String, Object> bodyFields = new AtvImmutableMapBuilder<String, Object>()
                .put("LogValue", sanitizeNullable(logValue));
        queueEvent(PlaybackInsightsEventType.DLOG_EVENT,
                blocktId,
                context,
                bodyFields.build(),
                ImmutableMap.of());
    }

    /**
     * titleId and eventSubtype are required; each optional value is added only when non-null. The
     * event subtype is always DownloadEvent, the caller's subtype travels in the body as
     * downloadEventSubtype, and the null context sends player and watch session ids as "null".
     */
    public void reportDownloadEvent(@Nonnull final String titleId,
                                    @Nonnull final String eventSubtype,
                                    @Nullable final String urlSetId,
                                    @Nullable final String storageLocation,
                                    @Nullable final String deliveryType,
                                    @Nullable final String note,
                                    @Nullable final String errorMessage,
                                    @Nullable final Integer errorSeverity) {

        Preconditions.checkNotNull(titleId, "titleId");
        Preconditions.checkNotNull(eventSubtype, "eventSubtype");

        // A plain Guava builder, unlike the other report methods, with no "null" text
        // substitution; absent optional fields are omitted instead.
        final ImmutableMap.Builder<String, Object> fieldBuilder = ImmutableMap.<String, Object>builder()
                .put("titleId", titleId)
                .put("downloadEventSubtype", eventSubtype);

        putIfNonnull(fieldBuilder, "urlSetId", urlSetId);
        putIfNonnull(fieldBuilder, "storageLocation", storageLocation);
        putIfNonnull(fieldBuilder, "deliveryType", deliveryType);
        putIfNonnull(fieldBuilder, "note", note);
        putIfNonnull(fieldBuilder, "errorMessage", errorMessage);
        putIfNonnull(fieldBuilder, "errorSeverity", errorSeverity);

        queueEvent(PlaybackInsightsEventType.DOWNLOAD_EVENT,
                PlaybackInsightsEventSubtype.DownloadEvent.name(),
                null,
                fieldBuilder.build(),
                ImmutableMap.of());
    }

    /**
     * Looks the key up for the current user on every call through the shared dependencies.
     */
    @Nullable
    @Override
    public TokenKey getTokenKey() {
        return MediaSystemSharedDependencies.getInstance().getPlaybackAuthProvider().getTokenKeyForCurrentUser();
    }

    /**
     * Maps null to the literal text "null" so the shared and LogValue fields always carry a
     * string.
     */
    private String sanitizeNullable(@Nullable final String value) {
        if (value == null) {
            return "null";
        }
        return value;
    }

    /**
     * Each run flushes the batch and then schedules the next run, repeating until active reporting
     * stops.
     */
    private class ForceBatchProcess implements Runnable {

        @Override
        public void run() {
            mEventManager.flush(mConfig.getBatchedConfig(), () -> {
                PlayerDLog.logf("Playback Insights Batch processed.");
            });
            // Re-posts only while active, so with a 30000 ms interval flushes happen about every
            // 30 s after start.
            uploadEventBatch();
        }
    }

    /**
     * Holder class delays building the singleton until getInstance is first called.
     */
    private static class SingletonHolder {
        public static final PlaybackInsightsEventReporter INSTANCE = new PlaybackInsightsEventReporter();
    }
}
