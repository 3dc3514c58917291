/*
 * Supplies the fractions that place and size the diagnostics graphs in the regular and compact
 * layouts, each read from a configuration key with a built-in default. One shared INSTANCE holds
 * one ConfigurationValue per setting. Each getter calls getValue when it is called, so this class
 * caches nothing itself. The values are fractions of the view's size: on a 1920 by 1080 view the
 * compact graphs start 0.5 * 1920 = 960 px across and are 0.5 * 1920 = 960 px wide.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

/**
 * Layout of the diagnostics graphs ({@link GraphSurfaceView}) in the regular and the compact view, as fractions of
 * the view's size: where the graphs start (their bottom-left corner), how high the bandwidth and the buffer graphs
 * are, and, in the compact view, how wide they are.
 */
class DebugGraphViewConfig extends MediaConfigBase {
    /**
     * With the private constructor this is the only instance, and its fields are built once, when
     * it is created.
     */
    static final DebugGraphViewConfig INSTANCE = new DebugGraphViewConfig();

    private final ConfigurationValue<Float> mRegularViewStartXOffset =
            newFloatConfigValue("playback_debugGraphRegularViewStartXOffset", 0.0f);
    /**
     * The default 0.9 puts the regular graphs' starting corner at nine tenths of the view height,
     * 972 px on a 1080 px view.
     */
    private final ConfigurationValue<Float> mRegularViewStartYOffset =
            newFloatConfigValue("playback_debugGraphRegularViewStartYOffset", 0.9f);
    /**
     * The bandwidth graph default, 0.5, is taller than the buffer graph default, 0.2: 540 px
     * against 216 px on a 1080 px view.
     */
    private final ConfigurationValue<Float> mRegularBandwidthGraphHeightFactor =
            newFloatConfigValue("playback_debugGraphRegularBandwidthGraphHeightFactor", 0.5f);
    private final ConfigurationValue<Float> mRegularBufferGraphHeightFactor =
            newFloatConfigValue("playback_debugGraphRegularBufferGraphHeightFactor", 0.2f);

    /**
     * The compact defaults move the start to the middle of the width and shrink the graphs to 0.3
     * and 0.1 of the height.
     */
    private final ConfigurationValue<Float> mCompactViewStartXOffset =
            newFloatConfigValue("playback_debugGraphCompactViewStartXOffset", 0.5f);
    private final ConfigurationValue<Float> mCompactViewStartYOffset =
            newFloatConfigValue("playback_debugGraphCompactViewStartYOffset", 0.95f);
    private final ConfigurationValue<Float> mCompactBandwidthGraphHeightFactor =
            newFloatConfigValue("playback_debugGraphCompactBandwidthGraphHeightFactor", 0.3f);
    private final ConfigurationValue<Float> mCompactBufferGraphHeightFactor =
            newFloatConfigValue("playback_debugGraphCompactBufferGraphHeightFactor", 0.1f);
    /**
     * Only the compact layout has a width setting; the regular layout defines none here.
     */
    private final ConfigurationValue<Float> mCompactViewGraphWidthFactor =
            newFloatConfigValue("playback_debugGraphCompactViewGraphWidthFactor", 0.5f);

    private DebugGraphViewConfig() {
    }

    float getRegularViewStartXOffset() {
        return mRegularViewStartXOffset.getValue();
    }

    float getRegularViewStartYOffset() {
        return mRegularViewStartYOffset.getValue();
    }

    float getRegularBandwidthGraphHeightFactor() {
        return mRegularBandwidthGraphHeightFactor.getValue();
    }

    float getRegularBufferGraphHeightFactor() {
        return mRegularBufferGraphHeightFactor.getValue();
    }

    float getCompactViewStartXOffset() {
        return mCompactViewStartXOffset.getValue();
    }

    float getCompactViewStartYOffset() {
        return mCompactViewStartYOffset.getValue();
    }

    float getCompactBandwidthGraphHeightFactor() {
        return mCompactBandwidthGraphHeightFactor.getValue();
    }

    float getCompactBufferGraphHeightFactor() {
        return mCompactBufferGraphHeightFactor.getValue();
    }

    float getCompactViewGraphWidthFactor() {
        return mCompactViewGraphWidthFactor.getValue();
    }
}
