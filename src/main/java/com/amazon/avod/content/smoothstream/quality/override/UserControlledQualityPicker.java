/*
 * Reads the Spinner's selected position on every pick and uses it as an index into the filtered
 * playable list. The same position can therefore name a different level as the list changes.
 */
package com.amazon.avod.content.smoothstream.quality.override;

import android.widget.Spinner;

import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamperFactory;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Plays the video quality chosen in the user's quality selector: the selected position counts
 * from the lowest playable quality.
 */
public class UserControlledQualityPicker extends OverrideQualityPickerBase {
    /**
     * Only read by this class; the position is fetched fresh on each call and never cached.
     */
    private final Spinner mUserQualityLevelSelector;

    public UserControlledQualityPicker(@Nonnull final QualityLevelClamperFactory clamperFactory,
            @Nonnull final Spinner userQualityLevelSelector) {
        super(clamperFactory);
        mUserQualityLevelSelector = Preconditions.checkNotNull(userQualityLevelSelector, "userQualityLevelSelector");
    }

    @Override
    protected QualityLevel pickQuality(@Nonnull final StreamingBitrateSelectionState state,
            @Nonnull final List<QualityLevel> playableQualities, final QualityLevel suggestion) {
        // getSelectedItemPosition returns AdapterView.INVALID_POSITION, which is -1, when no item
        // is selected.
        final int position = mUserQualityLevelSelector.getSelectedItemPosition();
        if (position < 0) {
            // Nothing selected yet.
            return suggestion;
        }
        // Positions past the end select the last entry: with 4 playable levels, position 6 picks
        // index 3.
        return playableQualities.get(Math.min(position, playableQualities.size() - 1));
    }
}
