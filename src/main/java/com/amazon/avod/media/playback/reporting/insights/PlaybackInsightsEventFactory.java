/*
 * Creates playback insights event data and turns stored event data back into events that can be
 * sent. createLogEventData wraps a caller's fields with the event type, a timestamp, app identity,
 * a random unique id and the tag into a JSON body typed PLAYBACK_INSIGHTS. createEvent later maps
 * that type, when the name is a known insights event type, to an InsightsLogEvent. It maps the
 * PLAYBACK_INSIGHTS_BATCH type to a batched request sent under the players-android path. The
 * device identity supplies both the app fields and the device query parameters, and initialize can
 * replace it after construction.
 */
package com.amazon.avod.media.playback.reporting.insights;

import com.amazon.avod.events.DefaultEventPolicy;
import com.amazon.avod.events.Event;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventModelFactory;
import com.amazon.avod.events.EventPriority;
import com.amazon.avod.events.batch.BatchedEventPolicy;
import com.amazon.avod.events.data.BaseEventData;
import com.amazon.avod.http.internal.TokenKey;
import com.amazon.avod.insights.InsightsConfig;
import com.amazon.avod.insights.InsightsEventFactory;
import com.amazon.avod.insights.InsightsEventType;
import com.amazon.avod.insights.InsightsLogEvent;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.util.AtvImmutableMapBuilder;
import com.amazon.avod.util.JSONUtils;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates the Events for Player Insights Metrics.
 */
public class PlaybackInsightsEventFactory implements EventModelFactory, InsightsEventFactory {

    private static final String INSIGHTS_ENDPOINT_BASE = "players-android";

    private final InsightsConfig mConfig;
    /**
     * Not final, because initialize swaps it, and every later log event and batch request reads
     * the new identity.
     */
    private DeviceIdentity mDeviceIdentity;

    /**
     * Default wiring: a PlaybackInsights config keyed to the batch event type with the playback_
     * prefix and an empty string set, plus the shared device identity.
     */
    public PlaybackInsightsEventFactory() {
        this(new InsightsConfig("PlaybackInsights", PlaybackReportableEventType.PLAYBACK_INSIGHTS_BATCH,
                        "playback_", Collections.<String>emptySet()),
                MediaSystemSharedDependencies.getInstance().getDeviceIdentity());
    }

    public void initialize(@Nonnull final DeviceIdentity deviceIdentity) {
        mDeviceIdentity = deviceIdentity;
    }

    PlaybackInsightsEventFactory(@Nonnull final InsightsConfig insightsConfig, @Nonnull final DeviceIdentity deviceIdentity) {
        this.mConfig = Preconditions.checkNotNull(insightsConfig, "insightsConfig");
        this.mDeviceIdentity = Preconditions.checkNotNull(deviceIdentity, "deviceIdentity");
    }

    @Override
    @Nullable
    public Event createEvent(@Nonnull final EventData eventData) {
        // Batch data is checked first, so it never reaches the single-event branch below.
        if (eventData.getType() == PlaybackReportableEventType.PLAYBACK_INSIGHTS_BATCH) {
            return new PlaybackInsightsBatchedEventRequest(eventData, getQueryParams(), INSIGHTS_ENDPOINT_BASE,
                    mConfig, new BatchedEventPolicy(PlaybackReportableEventType.PLAYBACK_INSIGHTS));
        // A loggable event is only created if the event name maps to a known PlaybackInsightsEventType
        } else if (PlaybackInsightsEventType.fromString(eventData.getName()) != null 
                && eventData.getType() == PlaybackReportableEventType.PLAYBACK_INSIGHTS) {
            return new InsightsLogEvent(eventData, new DefaultEventPolicy(), mConfig.getBatchedHelper());
        } else {
            PlayerDLog.warnf("PlaybackInsightsEventFactory ignoring unknown event: %s - %s", eventData.getType(),
                    eventData.getName());
            // An unknown type or name gives null after a warning, not an exception.
            return null;
        }
    }

    @Override
    public EventData createLogEventData(@Nonnull final InsightsEventType eventType, @Nonnull final String tag,
                                        @Nonnull final Map<String, Object> eventData,
                                        @Nonnegative final long creationTimeMillis,
                                        @Nullable final TokenKey tokenKey) {
        Preconditions.checkNotNull(eventType, "eventType");
        Preconditions.checkNotNull(tag, "tag");
        Preconditions.checkNotNull(eventData, "eventData");
        Preconditions2.checkNonNegative(creationTimeMillis, "creationTime");
        // A fresh random id on each call, so two calls with identical input still produce distinct
        // events.
        final String uniqueId = UUID.randomUUID().toString();
        // The timestamp is whole seconds stored as a double: 1500 ms becomes 1 second, then 1.0,
        // so the millisecond remainder is dropped.
        final ImmutableMap<String, Object> mergedEventData = new AtvImmutableMapBuilder<String, Object>()
                .put("eventType", eventType.getName())
                .put("eventTimestamp", (double) TimeUnit.MILLISECONDS.toSeconds(creationTimeMillis))
                .put("appPackageName", mDeviceIdentity.getAppPackageName())
                .put("appVersionName", mDeviceIdentity.getAppVersionName())
                .put("uniqueId", uniqueId)
                .put("eventSubtype", tag)
                .putAll(eventData)
                .build();
        // Typed PLAYBACK_INSIGHTS and named with the event type's name, the two things createEvent
        // checks to choose the InsightsLogEvent branch.
        return new BaseEventData(PlaybackReportableEventType.PLAYBACK_INSIGHTS, eventType.getName(), "NONE",
                EventPriority.Medium, tag, JSONUtils.getMapAsJsonString(mergedEventData),
                tokenKey);
    }

    /**
     * Returns the {@link InsightsConfig} for Playback Insights
     */
    @Nonnull
    public InsightsConfig getConfig() {
        return mConfig;
    }

    @Nonnull
    private ImmutableMap<String, String> getQueryParams() {
        // Rebuilt for each batch from the current device identity and sent as the deviceId and
        // deviceTypeId URL parameters.
        return new AtvImmutableMapBuilder<String, String>()
                .put("deviceId", mDeviceIdentity.getDeviceId())
                .put("deviceTypeId", mDeviceIdentity.getDeviceTypeId())
                .build();
    }
}
