package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This {@link StreamingBitrateSelectionComponent} caps the desired bit rate to a predefined limit
 * based on the maximum resolution band allowed for the session's manifest.
 *
 * The major difference between this component and {@link CappedQualityBitrateSelectionComponent} is
 * that this component uses the resolution band to cap the bit rate rather than a maximum bit rate.
 */
public class CappedResolutionBandBitrateSelectionComponent implements StreamingBitrateSelectionComponent {

    private final MediaQualityConfig mConfig;

    private final boolean mIsResolutionBandBasedCappingEnabled;

    private ContentSessionContext mContext;

    private VideoResolution.ResolutionBand mResolutionBandCap = VideoResolution.ResolutionBand.UNKNOWN;

    public CappedResolutionBandBitrateSelectionComponent(@Nonnull final MediaQualityConfig config) {
        mConfig = Preconditions.checkNotNull(config, "config");
        // The enable flag is read once per instance, whereas the band cap is recomputed on each
        // initialize.
        mIsResolutionBandBasedCappingEnabled = mConfig.isResolutionBandBasedCappingEnabled();
    }
    
    @Override
    public void initialize(@Nonnull final ContentSessionContext context) {
        mContext = Preconditions.checkNotNull(context, "context");
        // With no available resolutions the cap stays UNKNOWN, which turns capping off in
        // selectQuality.
        if (mContext.getAvailableResolutions().length > 0) {
            // Cap our maximum allowable resolution and pass down to our bitrate selection component.
            VideoResolution.ResolutionBand inputMaxResolutionBand = mContext.getMaxResolution().getResolutionBand();
            mResolutionBandCap = mConfig.getResolutionBandCapForManifestType(inputMaxResolutionBand);
        }
    }

    @Override
    public QualityLevel selectQuality(@Nonnull final StreamingBitrateSelectionState state, 
                                      @Nonnull final QualityLevel desiredQualityLevel) {
        final StreamIndex streamIndex = state.getStream();

        // Non-video streams, or a disabled feature, pass through unchanged.
        if (streamIndex.isVideo() && mIsResolutionBandBasedCappingEnabled) {
            if (mResolutionBandCap != VideoResolution.ResolutionBand.UNKNOWN) {
                // Don't apply resolution capping to downloads.
                if (!mContext.getSessionType().isDownload() && mContext.getState().shouldUseQualityCap()) {
                    // Walk through available qualities in ascending order to find the highest entry fitting
                    // the requirements.
                    VideoQualityLevel oldCappedQualityLevel = (VideoQualityLevel)
                            state.getStream().getSortedQualityLevels(state.getChunkIndex())[state.getStream().getSortedQualityLevels(state.getChunkIndex()).length - 1];
                    // The loop stops at the first level exceeding the band, so it relies on
                    // ascending order. For 480p, 720p and 1080p with a 720p band, it ends on 720p.
                    // If even the first level exceeds the band, the starting value, the highest
                    // level, is kept and nothing is lowered.
                    for (final QualityLevel qualityLevel : state.getStream().getSortedQualityLevels(state.getChunkIndex())) {
                        final VideoQualityLevel smoothQuality = (VideoQualityLevel) qualityLevel;
                        if (mResolutionBandCap.doesNotExceed(smoothQuality.getMaxWidth(), smoothQuality.getMaxHeight())) {
                            oldCappedQualityLevel = smoothQuality;
                        } else {
                            //This is the first quality level that exceeds our capped resolution band.
                            break;
                        }
                    }

                    VideoQualityLevel cappedQualityLevel = oldCappedQualityLevel;

                    // This step only lowers quality. A desired bitrate at or below the capped
                    // level is returned unchanged.
                    if (desiredQualityLevel.getBitrate() > cappedQualityLevel.getBitrate()) {
                        // The band's minimum width and height are logged as the cap.
                        PlayerDLog.devf("CAPPED QUALITY! heuristic: %s, capped: %s, resolutionBandCap(%s x %s), cappedResolution(%s x %s)",
                                desiredQualityLevel,
                                cappedQualityLevel,
                                mResolutionBandCap.getMinWidth(),
                                mResolutionBandCap.getMinHeight(),
                                cappedQualityLevel.getMaxWidth(),
                                cappedQualityLevel.getMaxHeight());
                        return cappedQualityLevel;
                    }
                }
            }
        }
        return desiredQualityLevel;
    }
}
