package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This bitrate selection component check if a video quality override value is specified (typically set by the user)
 * and returns that value if so.
 */
public class VideoBitrateOverrideSelectionComponent implements StreamingBitrateSelectionComponent  {
    /**
     * This stays null until initialize runs, and selectQuality dereferences it.
     */
    private ContentSessionContext mContext;

    @Override
    public void initialize(@Nonnull final ContentSessionContext context) {
        mContext = Preconditions.checkNotNull(context, "context");
    }

    @Override
    public QualityLevel selectQuality(StreamingBitrateSelectionState input, QualityLevel suggestion) {
        final QualityLevel userOverrideQuality = mContext.getState().getVideoQualityOverride();

        // The override applies only to video streams and replaces the suggestion outright.
        // Components after this one in a set can still change it.
        if (input.getStream().isVideo() && userOverrideQuality != null) {
            suggestion = userOverrideQuality;
        }

        return suggestion;
    }
}
