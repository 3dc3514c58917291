package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.google.common.base.Preconditions;

/**
 * Enforces an upper {@link QualityLevel} threshold based on device capabilities. May be configured
 * by the server.
 */
public class DeviceCapabilityBitrateSelectionComponent implements StreamingBitrateSelectionComponent {

    private final QualityLevelClamperFactory mClamperFactory;
    private QualityLevelClamper mClamper;

    /**
     * Creates a new {@code DeviceCapabilityBitrateSelectionComponent}.
     *
     * @param qualityLevelClamperFactory Creates the {@code QualityLevelClamper}
     *      for this bitrate selector.
     */
    public DeviceCapabilityBitrateSelectionComponent(
            final QualityLevelClamperFactory qualityLevelClamperFactory) {
        mClamperFactory = qualityLevelClamperFactory;
    }

    @Override
    public void initialize(final ContentSessionContext context) {
        // A new clamper is built from the manifest on each initialize. mClamper is null until
        // initialize runs, so it must precede selectQuality.
        mClamper = mClamperFactory.newServerConfigurableQualityLevelClamper(context.getManifest());
    }

    @Override
    public QualityLevel selectQuality(final StreamingBitrateSelectionState state, final QualityLevel representation) {
        // Throws IllegalArgumentException for non-video streams. The cast below depends on this
        // check.
        Preconditions.checkArgument(state.getStream().isVideo(), "Only video streams are supported for now.");

        return mClamper.clampQualityLevel((VideoQualityLevel) representation);
    }
}
