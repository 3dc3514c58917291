/*
 * Caps each video proposal at the session state's sustainable quality level by returning whichever
 * of the two has the lower bitrate. initialize must supply a non-null context before
 * selectQuality, which checks for it.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * Caps the quality level at the sustainable quality level of the session state,
 * which is lowered if the device is having trouble playing back content.
 */
public class PlaybackPerformanceBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    private ContentSessionContext mContext;

    @Override
    public void initialize(final ContentSessionContext context) {
        Preconditions.checkNotNull(context);
        mContext = context;

    }

    @Override
    public QualityLevel selectQuality(final StreamingBitrateSelectionState state, final QualityLevel bitrate) {
        Preconditions.checkNotNull(mContext);
        Preconditions.checkNotNull(state);
        Preconditions.checkNotNull(state.getStream());


        // Only video streams are accepted; any other stream fails with an
        // IllegalArgumentException.
        Preconditions.checkArgument(state.getStream().isVideo());
        QualityLevel sustainableQualityLevel = null;
        // A missing session state leaves the sustainable level null, so the proposal is returned
        // uncapped.
        if (mContext.getState() != null) {
            sustainableQualityLevel = mContext.getState().getSustainableQualityLevel();
        }
        return getMinQualityLevel(bitrate, sustainableQualityLevel);
    }


    @Nullable
    private QualityLevel getMinQualityLevel(@Nullable  final QualityLevel first, @Nullable  final QualityLevel second) {
        // Ties go to the second argument, and a null first argument yields the second, which may
        // itself be null. For example, a proposal of 3000 with a sustainable level of 2000 gives
        // 2000.
        if (first == null || (second != null && first.getBitrate() >= second.getBitrate())) {
            return second;
        }

        return first;
    }
}
