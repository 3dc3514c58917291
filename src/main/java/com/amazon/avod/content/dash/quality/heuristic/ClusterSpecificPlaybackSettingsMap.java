/*
 * Maps a cluster id to that cluster's settings, each a map of string keys to string values.
 * Jackson builds it through the annotated constructor from the "playbackSettingsMap" property,
 * skips unknown properties, and writes it back under the same name through the getter.
 */
package com.amazon.avod.content.dash.quality.heuristic;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * POJO holding playback settings keyed by cluster.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClusterSpecificPlaybackSettingsMap implements PlaybackSettingsMap {
    private final Map<String, Map<String, String>> mPlaybackSettingsMap;

    @JsonCreator
    public ClusterSpecificPlaybackSettingsMap(@JsonProperty("playbackSettingsMap") @Nonnull Map<String, Map<String, String>> playbackSettingsMap) {
        // A missing or null property fails here with a NullPointerException. The map passed in is
        // kept as the same reference, not copied.
        this.mPlaybackSettingsMap = Preconditions.checkNotNull(playbackSettingsMap,"playbackSettingsMap");
    }

    // Returns null if there is no map for the given cluster id
    @Override
    public Map<String, String> getSettingsMapByCluster(@Nonnull String clusterId) {
        Preconditions.checkNotNull(clusterId,"cluster");
        // A cluster id with no entry yields null, so callers must handle the absent case.
        return mPlaybackSettingsMap.get(clusterId);
    }

    // Returns true if the playbackSettingsMap is empty
    @Override
    public boolean isEmpty() {
        return mPlaybackSettingsMap.isEmpty();
    }

    @JsonProperty("playbackSettingsMap")
    public @Nonnull
    Map<String, Map<String, String>> getPlaybackSettingsMap() {
        return mPlaybackSettingsMap;
    }
}
