package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.LiveStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.FragmentType;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

/**
 * Quality selection component that ensures that every fragment of baseline quality
 * is less than or equal to the calculated baseline maximum bitrate, and every fragment
 * of upgrade quality is less than or equal to the calculated upgrade maximum bitrate.
 *
 * The baseline maximum bitrate is limited as follows:
 * <ol>
 *     <li> To the highest possible bitrate less than mDownloadConfig.getBaselineShare()
 *     of the capped bitrate.</li>
 *     <li> The maximum bitrate allowed from the server as a variant to the
 *     baseline, set as a value in {@link LiveStreamingPlaybackConfig}</li>
 * </ol>
 * The upgrade maximum bitrate is limited as follows:
 * <ol>
 *     <li> Such that the max baseline bitrate + the max upgrade bitrate is
 *     less than or equal to the capped bitrate.</li>
 *     <li> The maximum bitrate allowed from the server's bitrate ladder, based
 *     on the server side baseline selection</li>
 * </ol>
 * The selectQuality method will return the calculated baseline and
 * upgrade maxima if it detects that a baseline or upgrade quality chunk has a bitrate
 * greater than the respective baseline or upgrade max.
 */
class LiveStreamingCappedQualityBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    private final MediaQualityConfig mConfig;
    private final int mServerSideBaselineBitrateCap;
    private boolean mIsInitialized = false;
    private LiveCappedVideoBitrates mLiveCappedVideoBitrates;

    public LiveStreamingCappedQualityBitrateSelectionComponent(final MediaQualityConfig config,
                                                               final LiveStreamingPlaybackConfig liveStreamingPlaybackConfig) {
        mConfig = config;
        mServerSideBaselineBitrateCap = liveStreamingPlaybackConfig.getLiveStreamingBaselineBitrateCap();
    }


    @Override
    public void initialize(final ContentSessionContext context) {
        // Non-live sessions return before mIsInitialized is set, so selectQuality passes every
        // level through unchanged for them.
        if (!context.getSpecification().isLiveStream()) {
            return;
        }
        final QualityLevel[] sortedVideoQualityLevels = context
                .getStreamSelections()
                .getVideoStream()
                .getSortedQualityLevels(context.getState().getConsumptionHead(context.getStreamSelections().getVideoStream().getIndex()));
        // Index 0 is read just below and later serves as the fallback cap, so an empty ladder is
        // rejected.
        Preconditions.checkArgument(sortedVideoQualityLevels.length > 0, "No quality found in video stream.");
        final MediaQuality quality = context.getState().getMediaQuality();
        final int videoBitratesToCap = mConfig.getVideoStreamingBitrateCap(quality,
                context.getMaxResolution(), sortedVideoQualityLevels[0].getFourCC());
        // A null heuristics object throws here, and the component then stays uninitialized.
        mLiveCappedVideoBitrates =
                LiveCappedVideoBitrates.newLiveCappedVideoBitrates(videoBitratesToCap,
                        sortedVideoQualityLevels,
                        Preconditions.checkNotNull(context.getHeuristics(), "Heuristics must be nonnull in live streaming.").getDownloadConfig().getBaselineShare(),
                        mServerSideBaselineBitrateCap);
        PlayerDLog.logf("Live streaming client side capping information: total cap -> %sbps | baseline -> %sbps | upgrade -> %sbps",
                videoBitratesToCap,
                mLiveCappedVideoBitrates.getBaselineBitrateCap().getBitrate(),
                mLiveCappedVideoBitrates.getUpgradeBitrateCap().getBitrate());
        mIsInitialized = true;
    }

    @Override
    public QualityLevel selectQuality(final StreamingBitrateSelectionState state, final QualityLevel qualityLevel) {
        if (!mIsInitialized) {
            // Usually we expect this component to be initialized properly.
            return qualityLevel;
        }

        final FragmentType fragmentType = state.getFragmentType();
        final QualityLevel qualityLevelCap;

        // Only baseline and upgrade fragments are capped. Other fragment types keep the given
        // level.
        switch (fragmentType) {
            case BASELINE:
                qualityLevelCap = mLiveCappedVideoBitrates.getBaselineBitrateCap();
                break;
            case UPGRADE:
                qualityLevelCap = mLiveCappedVideoBitrates.getUpgradeBitrateCap();
                break;
            default:
                return qualityLevel;
        }

        // An equal bitrate keeps the incoming level. Only a strictly higher bitrate is replaced by
        // the cap level.
        return qualityLevel.getBitrate() > qualityLevelCap.getBitrate() ? qualityLevelCap : qualityLevel;
    }

    static class LiveCappedVideoBitrates {
        private final QualityLevel mBaselineBitrateCap;
        private final QualityLevel mUpgradeBitrateCap;

        /**
         * @param sortedVideoQualityLevels Must be sorted and not null
         */
        static LiveCappedVideoBitrates newLiveCappedVideoBitrates(
                final int videoBitrateToCap,
                final QualityLevel[] sortedVideoQualityLevels,
                final double baselineShare,
                final int serverSideBaselineBitrateCap) {
            Preconditions.checkArgument(videoBitrateToCap > 0, "videoBitrateToCap");
            Preconditions.checkArgument(baselineShare >= 0, "baselineShare");
            Preconditions.checkNotNull(sortedVideoQualityLevels, "sortedVideoQualityLevels");
            Preconditions.checkArgument(sortedVideoQualityLevels.length > 0, "sortedVideoQualityLevels should contain at least one element");
            // Together with the check above, baselineShare must lie in [0, 0.5).
            Preconditions.checkArgument(baselineShare < .5, "baselineShare should be less than 0.5");
            Preconditions.checkArgument(serverSideBaselineBitrateCap > 0, "serverSideBaselineBitrateCap");

            // The fraction is truncated toward zero. Example: a cap of 6,000,000 with share 0.3
            // gives 1,800,000. A server cap of 1,500,000 would then win in the min below.
            final int clientSideBaselineBitrateCap = Double.valueOf(videoBitrateToCap * baselineShare).intValue();
            final int finalBaselineBitrateCap = Math.min(serverSideBaselineBitrateCap, clientSideBaselineBitrateCap);

            // If every level exceeds the baseline cap, the lowest level is the fallback. The
            // result is therefore never null, but it can exceed the cap.
            QualityLevel baselineMax = sortedVideoQualityLevels[0];

            // The ladder is ascending, so the last level within the cap is the highest one that
            // fits.
            for (final QualityLevel qualityLevel : sortedVideoQualityLevels) {
                if (qualityLevel.getBitrate() <= finalBaselineBitrateCap) {
                    baselineMax = qualityLevel;
                }
            }

            // The upgrade budget is what the total cap leaves after the chosen baseline, but never
            // less than the lowest level. Example: a cap of 6,000,000 with a baseline of 1,500,000
            // leaves 4,500,000.
            final int maxUpgradeBitrate = Math.max(sortedVideoQualityLevels[0].getBitrate(), videoBitrateToCap - baselineMax.getBitrate());

            // This repeats the ascending scan used for the baseline, with the lowest level as the
            // fallback.
            QualityLevel upgradeMax = sortedVideoQualityLevels[0];

            for (final QualityLevel qualityLevel : sortedVideoQualityLevels) {
                if (qualityLevel.getBitrate() <= maxUpgradeBitrate) {
                    upgradeMax = qualityLevel;
                }
            }
            return new LiveCappedVideoBitrates(baselineMax, upgradeMax);
        }

        private LiveCappedVideoBitrates(final QualityLevel baselineMax,
                                final QualityLevel upgradeMax) {
            mBaselineBitrateCap = baselineMax;
            mUpgradeBitrateCap = upgradeMax;
        }

        QualityLevel getBaselineBitrateCap() {
            return mBaselineBitrateCap;
        }

        QualityLevel getUpgradeBitrateCap() {
            return mUpgradeBitrateCap;
        }
    }
}
