/*
 * Filters the stream's sorted quality levels through a clamper built from the session manifest and
 * hands the survivors to a subclass's pickQuality. initialize must run first to create the
 * clamper; until then every level counts as playable. selectQuality returns the caller's
 * suggestion unchanged when nothing survives, so subclasses always get a non-empty list.
 */
package com.amazon.avod.content.smoothstream.quality.override;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamper;
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamperFactory;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionComponent;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Base of the video quality pickers that replace the heuristics when a forced ABR mode is set.
 * The picked level is limited to the levels the server configured bitrate and resolution ranges
 * allow.
 */
public abstract class OverrideQualityPickerBase implements StreamingBitrateSelectionComponent {
    private final QualityLevelClamperFactory mClamperFactory;
    /**
     * Null until initialize runs; getPlayableQualities then skips filtering.
     */
    private QualityLevelClamper mClamper;

    protected OverrideQualityPickerBase(@Nonnull final QualityLevelClamperFactory clamperFactory) {
        mClamperFactory = Preconditions.checkNotNull(clamperFactory, "clamperFactory");
    }

    @Override
    public void initialize(final ContentSessionContext context) {
        // Replaces any clamper from an earlier initialize with one built from this context's
        // manifest.
        mClamper = mClamperFactory.newServerConfigurableQualityLevelClamper(context.getManifest());
    }

    @Override
    public QualityLevel selectQuality(final StreamingBitrateSelectionState state, final QualityLevel suggestion) {
        final List<QualityLevel> playable = getPlayableQualities(state);
        // Empty when the stream has no levels for the chunk or the clamper rejects them all.
        if (playable.isEmpty()) {
            return suggestion;
        }
        return pickQuality(state, playable, suggestion);
    }

    /**
     * @param playableQualities the playable levels of the stream, sorted by ascending bitrate (never empty)
     */
    protected abstract QualityLevel pickQuality(@Nonnull StreamingBitrateSelectionState state,
            @Nonnull List<QualityLevel> playableQualities, QualityLevel suggestion);

    @Nonnull
    private List<QualityLevel> getPlayableQualities(@Nonnull final StreamingBitrateSelectionState state) {
        final QualityLevel[] sorted = state.getStream().getSortedQualityLevels(state.getChunkIndex());
        final List<QualityLevel> playable = new ArrayList<>();
        if (sorted == null) {
            return playable;
        }
        for (final QualityLevel qualityLevel : sorted) {
            // Only video levels are checked against the clamper. Any other level type is always
            // kept, and so is every level before initialize.
            if (mClamper == null || !(qualityLevel instanceof VideoQualityLevel)
                    || mClamper.isValidQualityLevel((VideoQualityLevel) qualityLevel)) {
                playable.add(qualityLevel);
            }
        }
        return playable;
    }
}
