/*
 * Mutable holder for a continuous optimization config, a playback settings map and a flat map of
 * playback settings. Jackson fills it through the setters and skips unknown properties.
 */
package com.amazon.avod.content.dash.quality.heuristic;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds the continuous optimization config and the playback settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompositePlaybackSettings {
    private ContinuousOptimizationConfigInterface mContinuousOptimizationConfig;
    private PlaybackSettingsMap mPlaybackSettingsMap;
    private Map<String, String> mPlaybackSettings;

    public @Nullable ContinuousOptimizationConfigInterface getContinuousOptimizationConfig() {
            return mContinuousOptimizationConfig;
    }

    public void setContinuousOptimizationConfig(@Nullable ContinuousOptimizationConfigInterface continuousOptimizationConfig) {
        this.mContinuousOptimizationConfig = continuousOptimizationConfig;
    }

    public @Nullable PlaybackSettingsMap getPlaybackSettingsMap(){
        return mPlaybackSettingsMap;
    }

    public void setPlaybackSettingsMap(@Nullable PlaybackSettingsMap playbackSettingsMap){
        mPlaybackSettingsMap = playbackSettingsMap;
    }

    /**
     * Never returns null. An unset or null-assigned map reads as an immutable empty map, while a
     * set map is returned as the same reference that was stored.
     */
    public @Nonnull Map<String, String> getPlaybackSettings(){
        if (mPlaybackSettings != null) {
            return mPlaybackSettings;
        }
        return Collections.emptyMap();
    }

    public void setPlaybackSettings(@Nullable Map<String, String> playbackSettings){
        mPlaybackSettings = playbackSettings;
    }
}
