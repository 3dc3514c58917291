/*
 * Moves the reporting code's maps to and from JSON through the shared JacksonCache.OBJECT_MAPPER,
 * and cuts reported keys and values to size. transformStringBodyToHash never throws on bad input
 * and returns an empty map instead. mapListToMultimap drops nulls, which truncateMultimap needs,
 * since its immutable builder rejects null keys and values. When keys collide after cutting,
 * truncateMap keeps only the first, while truncateMultimap keeps every value.
 */
package com.amazon.avod.util;

import com.amazon.avod.json.JacksonCache;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * JSON helpers of the reporting code: writing maps as JSON, reading a JSON object into a flat
 * map, and bounding the length of reported keys and values.
 */
public final class JSONUtils {
    private JSONUtils() {
    }

    /**
     * @return the map as a JSON object
     * @throws IllegalArgumentException when a value cannot be written as JSON
     */
    @Nonnull
    public static String getMapAsJsonString(@Nonnull final Map<String, ?> map) {
        Preconditions.checkNotNull(map, "map");
        try {
            return JacksonCache.OBJECT_MAPPER.writeValueAsString(map);
        } catch (final JsonProcessingException e) {
            // Rethrown unchecked, so callers need not handle the checked Jackson exception.
            throw new IllegalArgumentException("Map cannot be written as JSON", e);
        }
    }

    /**
     * Reads a JSON object into a map of its top-level fields. Text values are taken as they are;
     * numbers, booleans, arrays and objects as their JSON text; null values are left out.
     *
     * @return the fields, empty when the body is null, empty or no JSON object
     */
    @Nonnull
    public static Map<String, String> transformStringBodyToHash(@Nullable final String body) {
        final Map<String, String> result = new HashMap<>();
        if (body == null || body.isEmpty()) {
            return result;
        }
        try {
            final JsonNode root = JacksonCache.OBJECT_MAPPER.readTree(body);
            // Whitespace-only text parses to no node or to a missing node, and arrays or scalars
            // are not objects; all of these give an empty map.
            if (root == null || !root.isObject()) {
                DLog.warnf("JSON body is not an object");
                return result;
            }
            final Iterator<Map.Entry<String, JsonNode>> fields = root.fields();
            while (fields.hasNext()) {
                final Map.Entry<String, JsonNode> field = fields.next();
                final JsonNode value = field.getValue();
                if (value == null || value.isNull()) {
                    continue;
                }
                // E.g. {"a":"x","b":1,"c":[1,2],"d":null} gives a=x, b=1 and c=[1,2], with d left
                // out.
                result.put(field.getKey(), value.isTextual() ? value.asText() : value.toString());
            }
        } catch (final IOException e) {
            // Parse errors arrive here before any field is read, so the returned map is empty.
            DLog.exceptionf(e, "Unable to parse JSON body");
        }
        return result;
    }

    /**
     * @return the text cut to at most maxLength characters; null stays null
     */
    @Nullable
    public static String truncateString(@Nullable final String text, final int maxLength) {
        Preconditions.checkArgument(maxLength >= 0, "maxLength must not be negative");
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // E.g. "abcdef" with 3 gives "abc"; maxLength 0 gives "" for any non-null text.
        return text.substring(0, maxLength);
    }

    /**
     * @return the map with every key and value cut to the given lengths; when two keys become
     *         equal, the first one is kept
     */
    @Nonnull
    public static ImmutableMap<String, String> truncateMap(@Nonnull final Map<String, String> map,
            final int maxKeyLength, final int maxValueLength) {
        Preconditions.checkNotNull(map, "map");
        // Insertion order follows the input map, so which of two colliding keys wins depends on
        // that map's iteration order.
        final Map<String, String> truncated = new java.util.LinkedHashMap<>();
        for (final Map.Entry<String, String> entry : map.entrySet()) {
            final String key = truncateString(entry.getKey(), maxKeyLength);
            final String value = truncateString(entry.getValue(), maxValueLength);
            // Null keys or values are dropped, since ImmutableMap.copyOf rejects nulls. E.g. keys
            // "abc1" and "abc2" cut to 3 both become "abc", and only the first one's value is
            // kept.
            if (key != null && value != null && !truncated.containsKey(key)) {
                truncated.put(key, value);
            }
        }
        return ImmutableMap.copyOf(truncated);
    }

    /**
     * @return a multimap holding every value of every list under its key; empty for null
     */
    @Nonnull
    public static Multimap<String, String> mapListToMultimap(@Nullable final Map<String, List<String>> map) {
        final Multimap<String, String> multimap = ArrayListMultimap.create();
        if (map == null) {
            return multimap;
        }
        for (final Map.Entry<String, List<String>> entry : map.entrySet()) {
            // Null keys, null lists and null values are skipped. A key with an empty list adds
            // nothing, and duplicates within a list are kept in order.
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            for (final String value : entry.getValue()) {
                if (value != null) {
                    multimap.put(entry.getKey(), value);
                }
            }
        }
        return multimap;
    }

    /**
     * @return the multimap with every key and value cut to the given lengths
     */
    @Nonnull
    public static ImmutableMultimap<String, String> truncateMultimap(@Nonnull final Multimap<String, String> multimap,
            final int maxKeyLength, final int maxValueLength) {
        Preconditions.checkNotNull(multimap, "multimap");
        final ImmutableMultimap.Builder<String, String> builder = ImmutableMultimap.builder();
        for (final Map.Entry<String, String> entry : multimap.entries()) {
            // Every key and value must be non-null, as the builder throws NullPointerException on
            // null; keys that collide after cutting keep all their values.
            builder.put(truncateString(entry.getKey(), maxKeyLength), truncateString(entry.getValue(), maxValueLength));
        }
        return builder.build();
    }
}
