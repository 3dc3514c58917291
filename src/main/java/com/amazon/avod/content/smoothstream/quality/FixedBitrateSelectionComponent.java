/*
 * Ignores the proposed bitrate and any earlier choice, returning whatever default quality level
 * the injected configuration gives for the state's stream and the session context stored by
 * initialize.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;

/**
 * Always returns the default quality level of {@link DefaultQualityConfiguration}.
 */
public class FixedBitrateSelectionComponent implements StreamingBitrateSelectionComponent {

    private final DefaultQualityConfiguration mQualityConfig;
    private ContentSessionContext mContext;

    public FixedBitrateSelectionComponent(final DefaultQualityConfiguration qualityConfig) {
        mQualityConfig = qualityConfig;
    }

    @Override
    public void initialize(final ContentSessionContext context) {
        mContext = context;
    }

    @Override
    public QualityLevel selectQuality(final StreamingBitrateSelectionState state, final QualityLevel bitrate) {
        // The incoming bitrate argument is discarded; only the state's stream feeds the lookup, so
        // initialize must have run first.
        return mQualityConfig.getDefaultQualityLevel(mContext, state.getStream());
    }
}
