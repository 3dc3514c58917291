/*
 * Snapshots a MetricsBuilder by reflection. The constructor copies eventType and titleId and reads
 * every public instance field into an ordered map, and getJsonString serializes that map with the
 * shared Jackson mapper. Reassigning builder fields afterwards doesn't change a built Metrics.
 */
package com.amazon.avod.qos.internal.metrics;

import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.qos.QosReportingTag;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One QoS metric event as built by a {@link MetricsBuilder}: the values set on the builder, taken
 * when the metric is built, and their JSON form (the fields that were set, by field name; custom
 * tags by tag name, suffixed by their instance id when they have one).
 */
public class Metrics {
    private final String mEventType;
    private final String mTitleId;
    private final ImmutableMap<String, Object> mValues;

    public Metrics(@Nonnull final MetricsBuilder builder) {
        Preconditions.checkNotNull(builder, "builder");
        mEventType = builder.eventType;
        mTitleId = builder.titleId;
        // copyOf keeps the map's order, so the JSON keys follow the field order reflection
        // returns, which Java doesn't fix.
        mValues = ImmutableMap.copyOf(readValues(builder));
    }

    @Nullable
    public String getEventType() {
        return mEventType;
    }

    @Nullable
    public String getTitleId() {
        return mTitleId;
    }

    /**
     * @return the values of the metric as a JSON object
     */
    @Nonnull
    public String getJsonString() {
        try {
            return JacksonCache.OBJECT_MAPPER.writeValueAsString(mValues);
        } catch (final JsonProcessingException e) {
            PlayerDLog.exceptionf(e, "Unable to write metric %s as JSON", mEventType);
            // On a serialization failure, callers still get a JSON object, just an empty one.
            return "{}";
        }
    }

    @Nonnull
    private static Map<String, Object> readValues(@Nonnull final MetricsBuilder builder) {
        final Map<String, Object> values = new LinkedHashMap<>();
        // getFields lists only public fields, inherited ones included. eventType and titleId are
        // public fields, so unless static they are read here too and appear in the JSON when set.
        for (final Field field : MetricsBuilder.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            final Object value;
            try {
                value = field.get(builder);
            } catch (final IllegalAccessException e) {
                continue;
            }
            // An unset (null) field is left out rather than written as null.
            if (value == null) {
                continue;
            }
            if (value instanceof Map) {
                // A Map-valued field contributes only its QosReportingTag values. Its keys, its
                // other entries and the field's own name are dropped.
                for (final Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (entry.getValue() instanceof QosReportingTag) {
                        final QosReportingTag<?> tag = (QosReportingTag<?>) entry.getValue();
                        // A tag named A with instance id 1 becomes key A_1, and with no id it is
                        // just A. A later tag or field with the same key replaces the earlier
                        // value.
                        final String name = tag.getInstanceId() == null
                                ? tag.getName() : tag.getName() + "_" + tag.getInstanceId();
                        values.put(name, tag.getValue());
                    }
                }
            } else {
                values.put(field.getName(), value);
            }
        }
        return values;
    }
}
