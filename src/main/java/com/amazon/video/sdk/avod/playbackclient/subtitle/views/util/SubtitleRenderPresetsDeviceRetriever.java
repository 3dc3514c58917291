package com.amazon.video.sdk.avod.playbackclient.subtitle.views.util;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.amazon.avod.playbackclient.subtitle.SubtitlePresetSource;
import com.amazon.avod.playbackclient.subtitle.views.util.EdgeRenderer;
import com.amazon.avod.playbackclient.subtitle.views.util.SubtitleRenderPreset;
import com.amazon.avod.playbackclient.subtitle.views.util.SubtitleRenderPresets;
import com.amazon.video.sdk.avod.playbackclient.subtitle.SubtitleDefaults;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Supplies presets tagged with the DEVICE source. Here those presets are a single built-in
 * default.
 */
public class SubtitleRenderPresetsDeviceRetriever {

    protected static final String DEFAULT_PRESET_NAME = "Default Device";
    protected static final String PRESET_NAME = "Device";
    /**
     * Device presets carry no icon.
     */
    protected static final Drawable ICON = null;
    private static final Typeface DEFAULT_TYPEFACE = Typeface.DEFAULT;

    /**
     * A shared instance; the class holds no instance state.
     */
    public static final SubtitleRenderPresetsDeviceRetriever DEFAULT_RETRIEVER = new SubtitleRenderPresetsDeviceRetriever();

    /**
     * Returns the default presets to use.
     *
     * @return a SubtitleRenderPresets containing the default presets.
     */
    @Nonnull
    public SubtitleRenderPresets getDefaultPresets() {
        // Builds the default preset from the system default typeface, no transformation, no edge,
        // text size 1.0f and the SubtitleDefaults colors.
        return fromSinglePreset(new SubtitleRenderPreset(DEFAULT_PRESET_NAME, ICON, DEFAULT_TYPEFACE,
                TransformationMethods.NO_OP,
                EdgeRenderer.EdgeType.NONE,
                1.0f, SubtitleDefaults.TEXT_ARGB_COLOR, SubtitleDefaults.BACKGROUND_ARGB_COLOR,
                SubtitleDefaults.WINDOW_ARGB_COLOR));
    }

    /**
     * Returns the presets provided by the device.
     *
     * @return a SubtitleRenderPresets containing the preset from the device.
     */
    @Nonnull
    public SubtitleRenderPresets retrievePresets() {
        // Returns the same single default preset as getDefaultPresets.
        return getDefaultPresets();
    }

    /**
     * Creates a new SubtitleRenderPresets instance which contains the given SubtitleRenderPreset.
     *
     * @param preset the preset to create the list of presets with
     * @return a SubtitleRenderPresets instance which only contains the given preset.
     */
    @Nonnull
    protected static SubtitleRenderPresets fromSinglePreset(@Nonnull final SubtitleRenderPreset preset) {
        // Always exactly one element. ImmutableList.of throws on a null preset.
        final ImmutableList<SubtitleRenderPreset> presetList = ImmutableList.of(preset);

        return new SubtitleRenderPresets(SubtitlePresetSource.DEVICE, presetList);
    }
}
