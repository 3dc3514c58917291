package com.amazon.avod.insights;

import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventManager;
import com.amazon.avod.http.internal.TokenKey;
import com.amazon.avod.util.AtvImmutableMapBuilder;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides functionality common to the Insights Event Reporters.
 */
public abstract class BaseInsightsEventReporter {
    /**
     * Top-level key for the additional info map. Event data without a block ID is merged into this
     * same level.
     */
    public static final String ADDITIONAL_EVENT_INFO = "additionalEventInfo";

    protected final EventManager mEventManager;
    protected final InsightsConfig mConfig;

    private final InsightsEventFactory mEventFactory;

    protected BaseInsightsEventReporter(@Nonnull final EventManager eventManager,
                                        @Nonnull final InsightsEventFactory eventFactory,
                                        @Nonnull final InsightsConfig config) {
        mEventManager = Preconditions.checkNotNull(eventManager, "eventManager");
        mEventFactory = Preconditions.checkNotNull(eventFactory, "eventFactory");
        mConfig = Preconditions.checkNotNull(config, "config");
    }

    /**
     * Adds to a non-null value to the {@link ImmutableMap.Builder}
     *
     * @param mapBuilder builder to receive the value
     * @param key key of the value
     * @param value the value
     * @param <T> the type of the value
     */
    protected static <T> void putIfNonnull(@Nonnull final ImmutableMap.Builder<String, Object> mapBuilder,
                                           @Nonnull final String key, @Nullable final T value) {
        if (null != value) {
            mapBuilder.put(key, value);
        }
    }

    @Nullable
    protected abstract TokenKey getTokenKey();

    /**
     * Builds up an {@link EventData} object queues it for reporting.
     */
    public class CreateAndQueueEvent implements Runnable {
        /**
         * An inner class: each task is tied to its reporter, and run() uses that reporter's
         * config, factory and event manager at the moment it executes.
         */
        private final InsightsEventType mLogType;
        private final String mEventSubtype;
        private final Map<String, Object> mEventData;
        private final Map<String, String> mAdditionalEventInfo;
        private final long mCreationTime;
        private final TokenKey mTokenKey;

        /**
         * Creates a new instance of this {@link Runnable} to avoid blocking the thread doing the reporting.
         *
         * @param logType          the type of log
         * @param eventSubType     the log subType
         * @param eventData        properties of the event to include with the log
         * @param additionalEventInfo optional details about the log
         */
        @Nullable
        public CreateAndQueueEvent(@Nonnull final InsightsEventType logType, @Nonnull final String eventSubType,
                final @Nonnull Map<String, Object> eventData, final @Nonnull Map<String, String> additionalEventInfo) {
            mLogType = Preconditions.checkNotNull(logType, "logType");
            mEventSubtype = Preconditions.checkNotNull(eventSubType, "eventSubType");
            // The maps are stored as given, not copied, so changes the caller makes before run()
            // executes appear in the event.
            mEventData = Preconditions.checkNotNull(eventData, "eventData");
            mAdditionalEventInfo = Preconditions.checkNotNull(additionalEventInfo, "additionalEventInfo");
            // The timestamp is taken here rather than in run(), so time spent waiting in the queue
            // does not shift the event's time.
            mCreationTime = System.currentTimeMillis();
            // The token key is also captured at creation, on the calling thread. It may be null.
            mTokenKey = getTokenKey();
        }

        /**
         * Config is checked when the task runs, not when it is created. A server change in between
         * decides the outcome.
         */
        @Override
        public void run() {
            // Server side controlled culling
            // Server side controlled per-logtype disabling
            if (mConfig.isReportingEnabled() && mConfig.isLogTypeEnabled(mLogType)) {
                // Building only for enabled log types minimizes the impact of blocklist
                final AtvImmutableMapBuilder mapBuilder = new AtvImmutableMapBuilder();
                // An empty map adds no entry at all. A non-empty map whose values are all null
                // still adds an empty map, because filtering happens after the check.
                if (!mAdditionalEventInfo.isEmpty()) {
                    mapBuilder.put(ADDITIONAL_EVENT_INFO, Maps.filterValues(mAdditionalEventInfo, Predicates.notNull()));
                }
                // With block ID "b" and data {k=v}, the event holds {"b"={k=v}}. Without a block
                // ID, k=v sits at the top level.
                if (null != mLogType.getBlockId()) {
                    mapBuilder.put(mLogType.getBlockId(), mEventData);
                } else {
                    mapBuilder.putAll(mEventData);
                }

                final EventData logEvent = mEventFactory.createLogEventData(mLogType, mEventSubtype, mapBuilder.build(),
                        mCreationTime, mTokenKey);

                DLog.devf("Insights: recording %s", logEvent.getBody());
                mEventManager.queueEventAsync(logEvent);
            } else {
                // Reporting is enabled only when the blocklist caused the skip, so that is the
                // reason logged.
                DLog.logf("Insights: Ignoring reporting %s event to Insights for %s because %s",
                        mLogType.getName(), mEventSubtype, mConfig.isReportingEnabled() ? "the event is blocklisted" : "reporting is disabled.");
            }
        }
    }
}
