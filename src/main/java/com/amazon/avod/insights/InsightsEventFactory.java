package com.amazon.avod.insights;

import com.amazon.avod.events.EventData;
import com.amazon.avod.http.internal.TokenKey;

import java.util.Map;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates {@link EventData} objects for a particular Insights compatible service.
 */
public interface InsightsEventFactory {

    /**
     * Create a {@link EventData} for a log.
     *
     * @param logType           type of log
     * @param eventSubType      sub type of log
     * @param eventData         data to include with the log event
     * @param creationTime      time the log event was created
     * @param tokenKey          customer information
     * @return a {@link EventData} object.
     */
    @Nonnull
    EventData createLogEventData(@Nonnull InsightsEventType logType,
            @Nonnull String eventSubType,
            @Nonnull Map<String, Object> eventData,
            @Nonnegative long creationTime,
            @Nullable TokenKey tokenKey);
}
