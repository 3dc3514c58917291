/*
 * Turns one JSON string from the server into a nested immutable map: revision to cluster label to
 * number list. getClusterModel reads and parses the string on every call, using a shared static
 * ObjectMapper and type token. It returns null instead of throwing when the string is empty or
 * can't be parsed, so callers must handle null.
 */
package com.amazon.avod.content.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * The server configured network cluster model: per model revision (e.g. "v4"), the network
 * statistics of each cluster label, as a JSON object of objects of number lists, e.g.
 * {"v4": {"t6_Yellowstone_Tier6": [25.0, 3.1, 40.0, 35.0]}}.
 */
public class ClusterModelConfig extends MediaConfigBase {
    /**
     * INSTANCE is built before OBJECT_MAPPER and MODEL_TYPE are assigned, so the constructor must
     * not use them. They are only read later, from getClusterModel.
     */
    private static final ClusterModelConfig INSTANCE = new ClusterModelConfig();
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private static final TypeReference<Map<String, Map<String, List<Double>>>> MODEL_TYPE =
            new TypeReference<Map<String, Map<String, List<Double>>>>() { };

    private final ConfigurationValue<String> mClusterModelJson = newStringConfigValue("playback_clusterModel", "");

    private ClusterModelConfig() {
    }

    public static ClusterModelConfig getInstance() {
        return INSTANCE;
    }

    /**
     * @return the cluster model by revision and cluster label, null when none is configured or it
     *         can't be parsed
     */
    @Nullable
    public ImmutableMap<String, ImmutableMap<String, ImmutableList<Double>>> getClusterModel() {
        final String json = mClusterModelJson.getValue();
        if (Strings.isNullOrEmpty(json)) {
            return null;
        }
        try {
            final Map<String, Map<String, List<Double>>> parsed = OBJECT_MAPPER.readValue(json, MODEL_TYPE);
            final ImmutableMap.Builder<String, ImmutableMap<String, ImmutableList<Double>>> model = ImmutableMap.builder();
            for (final Map.Entry<String, Map<String, List<Double>>> revision : parsed.entrySet()) {
                final ImmutableMap.Builder<String, ImmutableList<Double>> stats = ImmutableMap.builder();
                // A revision whose value is JSON null becomes an empty map, so {"v4": null} gives
                // {"v4": {}}. A label whose list is null is dropped, so {"v4": {"a": null, "b":
                // [1.0]}} keeps only "b".
                if (revision.getValue() != null) {
                    for (final Map.Entry<String, List<Double>> label : revision.getValue().entrySet()) {
                        if (label.getValue() != null) {
                            stats.put(label.getKey(), ImmutableList.copyOf(label.getValue()));
                        }
                    }
                }
                model.put(revision.getKey(), stats.build());
            }
            return model.build();
        } catch (final IOException | RuntimeException e) {
            PlayerDLog.warnf("Unable to parse the cluster model config: %s", e.getMessage());
            return null;
        }
    }
}
