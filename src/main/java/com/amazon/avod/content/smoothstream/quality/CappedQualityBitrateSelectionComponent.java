/*
 * Limits the quality level picked upstream for a video stream to the best level that fits a
 * bitrate cap and the session's maximum resolution band. initialize copies the pre-player-bind cap
 * settings from MediaQualityConfig and keeps the session context, and selectQuality reads the live
 * session state on every call. Audio and other non-video streams pass through unchanged.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionState;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * This {@link StreamingBitrateSelectionComponent} caps the desired bit rate of video streams to a
 * predefined limit based on the media quality and resolution of the session.
 */
public class CappedQualityBitrateSelectionComponent implements StreamingBitrateSelectionComponent {

    private final MediaQualityConfig mConfig;
    private MediaQuality mQualityCapPrePlayerBind;
    /**
     * Matched against the session type's enum name, so entries must be spelled exactly as those
     * names.
     */
    private Set<String> mSessionTypesToCapPrePlayerBind;
    private ContentSessionContext mContext;

    public CappedQualityBitrateSelectionComponent(@Nonnull final MediaQualityConfig config) {
        mConfig = Preconditions.checkNotNull(config, "config");
    }
    
    /**
     * Must run before selectQuality, which reads mContext and both cap fields set here.
     */
    @Override
    public void initialize(@Nonnull final ContentSessionContext context) {
        mContext = Preconditions.checkNotNull(context, "context");
        mQualityCapPrePlayerBind = mConfig.getQualityCapPrePlayerBind();
        mSessionTypesToCapPrePlayerBind = mConfig.getSessionTypesToCapQualityPrePlayerBind();
    }

    @Override
    public QualityLevel selectQuality(final StreamingBitrateSelectionState state,
            final QualityLevel desiredQualityLevel) {
        final StreamIndex streamIndex = state.getStream();

        if (streamIndex.isVideo()) {
            final ContentSessionState sessionState = mContext.getState();
            final MediaQuality pushStartMediaQuality = sessionState.getMediaQuality();
            // Use the pre-player-bind quality cap for the configured session types while the cap applies.
            MediaQuality cappedMediaQuality = pushStartMediaQuality;
            // The configured pre-player-bind cap replaces the session's media quality only when
            // both conditions hold; otherwise the session's own media quality sets the cap.
            if (mSessionTypesToCapPrePlayerBind.contains(mContext.getSessionType().name())
                    && sessionState.shouldUseQualityCap()) {
                cappedMediaQuality = mQualityCapPrePlayerBind;
            }
            final VideoResolution.ResolutionBand cappedResolution = sessionState.getMaxResolution();

            // Use the same VideoQuality as the desired quality level
            final String videoQuality = desiredQualityLevel.getFourCC();
            // The cap also depends on the desired level's FourCC, so levels with different FourCC
            // values can get different limits.
            final int streamingBitrateCap = mConfig.getVideoStreamingBitrateCap(
                    cappedMediaQuality, mContext.getMaxResolution(), videoQuality);

            // The first sorted level is the fallback and is kept even when no level fits the cap.
            VideoQualityLevel cappedQualityLevel = (VideoQualityLevel)state.getStream().getSortedQualityLevels(state.getChunkIndex())[0];
            for (final QualityLevel qualityLevel : state.getStream().getSortedQualityLevels(state.getChunkIndex())) {
                final VideoQualityLevel smoothQuality = (VideoQualityLevel)qualityLevel;
                // There is no early exit, so the last fitting level in array order wins. An
                // UNKNOWN band skips the resolution check.
                if (smoothQuality.getBitrate() <= streamingBitrateCap && (cappedResolution == VideoResolution.ResolutionBand.UNKNOWN || cappedResolution.doesNotExceed(smoothQuality.getMaxWidth(), smoothQuality.getMaxHeight()))) {
                    cappedQualityLevel = smoothQuality;
                }
            }

            // With levels of 1000, 2500 and 5000 and a cap of 3000, the capped level is 2500. A
            // desired 5000 returns 2500, while a desired 1000 is returned unchanged.
            if (desiredQualityLevel.getBitrate() > cappedQualityLevel.getBitrate()) {
                PlayerDLog.devf("CAPPED QUALITY! heuristic: %s, capped: %s, maxBitrate %s, resolution %s",
                        desiredQualityLevel,
                        cappedQualityLevel,
                        streamingBitrateCap,
                        cappedResolution);
                return cappedQualityLevel;
            }
        }
        return desiredQualityLevel;
    }

}
