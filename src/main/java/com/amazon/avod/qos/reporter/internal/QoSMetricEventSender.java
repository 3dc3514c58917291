package com.amazon.avod.qos.reporter.internal;

import com.amazon.avod.events.EventManager;
import com.amazon.avod.events.EventPriority;
import com.amazon.avod.events.PlayerEventType;
import com.amazon.avod.events.data.BaseEventData;
import com.amazon.avod.http.PlaybackAuthProvider;
import com.amazon.avod.http.internal.TokenKey;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.dao.MediaDatabase;
import com.amazon.avod.media.events.dao.MediaEventsDatabase;
import com.amazon.avod.media.events.dao.MediaReportsDatabase;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.internal.metrics.Metrics;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.concurrent.Executor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Filters QoS metric events and logs those that need to be LOREd.
 */
public class QoSMetricEventSender {

    /**
     * The exclusion, immediate and legacy type/subtype sets are read on the executor thread for
     * every event, so they must be non-null.
     */
    private final EventManager mEventManager;
    private final Set<String> mExcludedEvents;
    private final Set<String> mImmediateEvents;
    private final boolean mShouldDropQoSEventsForSdkPlayer;
    private final boolean mIsSdkPlayer;
    private final PlaybackAuthProvider mPlaybackAuthProvider;
    private final boolean mShouldDropLegacyEventsOnInsufficientDiskSpace;
    private final Set<String> mShouldLogLegacyEventTypeList;
    private final Set<String> mShouldLogLegacyEventSubtypeList;
    private final MediaDatabase mMediaEventsDatabase;
    private final Executor mExecutor;

    /**
     * Primary constructor for usage in production code
     */
    public QoSMetricEventSender(@Nonnull final EventManager eventManager, @Nonnull QoSConfig qosConfig) {
        // The one-thread pool handles submitted events one at a time, in order. The config decides
        // whether the disk-space check uses the in-memory events database or the reports database.
        this(eventManager,
                qosConfig.getBlocklistedGenericEvents(),
                qosConfig.getImmediateUploadEvents(),
                qosConfig.shouldDropQoSEventsForSdkPlayer(),
                MediaSystemSharedDependencies.getInstance().isSDKPlayer(),
                MediaSystemSharedDependencies.getInstance().getPlaybackAuthProvider(),
                qosConfig.shouldDropLegacyEventsOnInsufficientDiskSpace(),
                qosConfig.getLogLegacyEventTypeList(),
                qosConfig.getLogLegacyEventSubtypeList(),
                AloysiusConfig.getInstance().shouldUseInMemoryMediaEventsDb() ?
                        MediaEventsDatabase.getInstance() : MediaReportsDatabase.getInstance(),
                ScheduledExecutorBuilder.newBuilderFor(QoSMetricEventSender.class)
                        .withFixedThreadPoolSize(1)
                        .withDefaultCoreThreadExpiry()
                        .build()
        );
    }

    /**
     * Package-private constructor for testing with a mock EventManager instance and config set.
     */
    QoSMetricEventSender(
            final EventManager eventManager,
            final Set<String> excludedEvents,
            final Set<String> immediateEvents,
            final boolean shouldDropQoSEventsForSdkPlayer,
            final boolean isSdkPlayer,
            final PlaybackAuthProvider playbackAuthProvider,
            final boolean shouldDropLegacyEventsOnInsufficientDiskSpace,
            @Nonnull final Set<String> shouldLogLegacyEventTypeList,
            @Nonnull final Set<String> shouldLogLegacyEventSubtypeList,
            @Nonnull final MediaDatabase mediaEventsDatabase,
            @Nonnull final Executor executor) {
        mEventManager = eventManager;
        mExcludedEvents = excludedEvents;
        mImmediateEvents = immediateEvents;
        mShouldDropQoSEventsForSdkPlayer = shouldDropQoSEventsForSdkPlayer;
        mIsSdkPlayer = isSdkPlayer;
        mPlaybackAuthProvider = playbackAuthProvider;
        mShouldDropLegacyEventsOnInsufficientDiskSpace = shouldDropLegacyEventsOnInsufficientDiskSpace;

        // These four are checked here, so a missing dependency fails at construction rather than
        // later on the executor thread.
        mShouldLogLegacyEventTypeList = Preconditions.checkNotNull(shouldLogLegacyEventTypeList, "shouldLogLegacyEventTypeList");
        mShouldLogLegacyEventSubtypeList = Preconditions.checkNotNull(shouldLogLegacyEventSubtypeList, "shouldLogLegacyEventSubtypeList");
        mMediaEventsDatabase = Preconditions.checkNotNull(mediaEventsDatabase, "mediaEventsDatabase");
        mExecutor = Preconditions.checkNotNull(executor, "executor");
    }

    /**
     * @param eventName         Type of the Qos Metadata Event. Params can independently vary without any
     *                          enum or schematic validation.
     * @param applicationSessionId   Unique session id identifying the QoS metric event to its reporter
     * @param builder           Builder for metrics
     */
    public void send(@Nonnull final String eventName,
            @Nullable final String applicationSessionId,
            @Nonnull final MetricsBuilder builder) {
        Preconditions.checkNotNull(eventName);
        Preconditions.checkNotNull(builder);

        // The token key is taken for the user who is current when send is called, not when the
        // queued task runs.
        send(eventName, applicationSessionId, builder,
                mPlaybackAuthProvider.getTokenKeyForCurrentUser());
    }

    /**
     * @param eventName         Type of the Qos Metadata Event. Params can independently vary without any
     *                          enum or schematic validation.
     * @param applicationSessionId   Unique session id identifying the QoS metric event to its reporter
     * @param builder           Builder for metrics
     * @param tokenKey          Token key to be set for the event
     */
    public void send(@Nonnull final String eventName,
                     @Nullable final String applicationSessionId,
                     @Nonnull final MetricsBuilder builder,
                     @Nullable final TokenKey tokenKey) {
        // Null arguments are rejected on the caller's thread. A failure inside the executor task
        // would not reach the caller.
        Preconditions.checkNotNull(eventName);
        Preconditions.checkNotNull(builder);

        // This returns before any filtering. The builder is read later on the executor thread, so
        // changes the caller makes to it after this call can show up in the event.
        mExecutor.execute(() -> this.sendInternal(eventName, applicationSessionId, builder, tokenKey));
    }

    /**
     * Builds the event for a metric and logs it. Note: This method does
     * nothing unless the event needs to be LOREd.
     *
     * @param eventName  Type of the Qos Metadata Event. Params can independently vary without
     *                   any enum or schematic validation.
     * @param applicationSessionId   Unique session id identifying the QoS metric event to its reporter
     * @param builder     Builder for metrics
     * @param tokenKey    Token key to be set for the event
     */
    void sendInternal(@Nonnull final String eventName,
                      @Nullable final String applicationSessionId,
                      @Nonnull final MetricsBuilder builder,
                      @Nullable final TokenKey tokenKey) {
        // The filters run in order: exclusion, disk space, SDK player, then the legacy
        // type/subtype lists. An excluded event never triggers the disk-space check.
        if (!mExcludedEvents.contains(eventName)) {
            // If qos insufficient disk space config is turned on, it drops legacy events for low disk space
            if (mShouldDropLegacyEventsOnInsufficientDiskSpace && !mMediaEventsDatabase.hasSufficientDiskSpace()) {
                // Disk space is checked again for each event, so events start passing once space
                // frees up.
                PlayerDLog.warnf("Dropping QoS event due to insufficient disk space, type: %s, subtype: %s, note: %s, error_message: %s",
                        eventName, builder.eventSubtype,
                        builder.note, builder.errorMessage);
                return;
            }

            // Events are dropped only when the player is the SDK player and the drop flag is also
            // set.
            if (mIsSdkPlayer && mShouldDropQoSEventsForSdkPlayer) {
                PlayerDLog.devf("Dropping QoS event of type: %s, subtype: %s, note: %s, error_message: %s",
                        eventName, builder.eventSubtype, builder.note,
                        builder.errorMessage);
                return;
            }


            // A match on either the event type or the subtype is enough. If both lists are empty,
            // nothing is logged.
            if (shouldLogLOREReporting(eventName, builder.eventSubtype)) {
                // This sets the event name on the caller's builder before building, so the built
                // metrics report it as their event type.
                final Metrics metrics = builder.eventType(eventName).build();

                // modify eventType based on whether its immediate event or not.
                PlayerEventType eventType = PlayerEventType.QOS;
                // Being in the immediate set only changes the event type to QOS_IMMEDIATE; the
                // priority stays MediumLow.
                if (mImmediateEvents.contains(eventName)) {
                    eventType = PlayerEventType.QOS_IMMEDIATE;
                }
                final BaseEventData eventData = new BaseEventData(
                        eventType,
                        metrics.getEventType(),
                        applicationSessionId,
                        EventPriority.MediumLow,
                        metrics.getTitleId(),
                        metrics.getJsonString(),
                        tokenKey
                );
                PlayerDLog.logf("LORE event %s",eventData);
                mEventManager.queueEventAsync(eventData);
            }
        }
    }

    /**
     * The two lists are checked independently, so a subtype match applies whatever the event type
     * is.
     */
    private boolean shouldLogLOREReporting(@Nonnull final String eventType, @Nonnull final String eventSubtype) {
        return mShouldLogLegacyEventTypeList.contains(eventType) || mShouldLogLegacyEventSubtypeList.contains(eventSubtype);
    }
}
