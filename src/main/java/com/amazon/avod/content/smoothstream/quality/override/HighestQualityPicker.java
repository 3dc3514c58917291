/*
 * Ignores the state and the suggestion and returns the last entry of the playable list it is
 * given; the clamper factory is only passed on to the base constructor.
 */
package com.amazon.avod.content.smoothstream.quality.override;

import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamperFactory;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Always picks the highest playable video quality.
 */
public class HighestQualityPicker extends OverrideQualityPickerBase {
    public HighestQualityPicker(@Nonnull final QualityLevelClamperFactory clamperFactory) {
        super(clamperFactory);
    }

    @Override
    protected QualityLevel pickQuality(@Nonnull final StreamingBitrateSelectionState state,
            @Nonnull final List<QualityLevel> playableQualities, final QualityLevel suggestion) {
        // The list must not be empty, since with no playable qualities get(-1) throws
        // IndexOutOfBoundsException.
        return playableQualities.get(playableQualities.size() - 1);
    }
}
