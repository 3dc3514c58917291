/*
 * Forces each proposed video quality into the bitrate and resolution ranges of a clamper.
 * initialize builds the clamper from the session manifest through the factory. updateClamper may
 * later replace it, and every following selectQuality call uses the newest one.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Selects quality levels within the range defined by the {@link QualityLevelClamper}.
 */
public class MidstreamSwitchingBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    private final QualityLevelClamperFactory mClamperFactory;
    private QualityLevelClamper mClamper;

    public MidstreamSwitchingBitrateSelectionComponent(final QualityLevelClamperFactory clamperFactory) {
        mClamperFactory = clamperFactory;
    }

    @Override
    public void initialize(@Nonnull final ContentSessionContext context) {
        // selectQuality depends on the clamper set here or by updateClamper, so this must run
        // before the first selection.
        mClamper = mClamperFactory.newServerConfigurableQualityLevelClamper(context.getManifest());
        
    }

    @Nonnull
    @Override
    public QualityLevel selectQuality(@Nonnull final StreamingBitrateSelectionState state,
                                      @Nonnull final QualityLevel bitrate) {
        // Non-video streams are rejected with an IllegalArgumentException, because the proposal is
        // cast to VideoQualityLevel.
        Preconditions.checkArgument(state.getStream().isVideo(), "Only video streams are supported for now.");
        return mClamper.clampQualityLevel((VideoQualityLevel) bitrate);
    }

    /**
     * Replaces the presently used {@link QualityLevelClamper} with the one provided.
     *
     * @param clamper to be used from this point forward
     */
    public void updateClamper(@Nonnull final QualityLevelClamper clamper) {
        // A null clamper is refused with an exception before assignment, which leaves the previous
        // clamper in place.
        mClamper = Preconditions.checkNotNull(clamper, "clamper");
    }
}
