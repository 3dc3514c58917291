package com.amazon.avod.playbackclient.subtitle.views.util;

import com.amazon.avod.playbackclient.subtitle.SubtitlePresetSource;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Pairs a list of presets with the source it came from. Both are required, but an empty list is
 * accepted.
 */
public class SubtitleRenderPresets {
    private final SubtitlePresetSource mPresetSource;
    private final ImmutableList<SubtitleRenderPreset> mList;

    
    public SubtitleRenderPresets(@Nonnull final SubtitlePresetSource presetSource,
                                 @Nonnull final ImmutableList<SubtitleRenderPreset> list) {
        mPresetSource = Preconditions.checkNotNull(presetSource);
        mList = Preconditions.checkNotNull(list);
    }
    
    /**
     * Gets the source of this presets object.
     */
    @Nonnull
    public SubtitlePresetSource getPresetSource() {
        return mPresetSource;
    }
    
    /**
     * Gets the list of presets. This list is immutable; callers that need to modify it
     * must copy it into another data structure first.
     */
    @Nonnull
    public ImmutableList<SubtitleRenderPreset> getList() {
        return mList;
    }
    
    @Override
    public String toString() {
        final MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(getClass().getSimpleName());
        // Logs the count rather than the presets themselves, so the output stays short however
        // long the list is.
        return toStringHelper
                .add("source", mPresetSource)
                .add("numPresets", mList.size())
                .toString();
    }
}
