package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionConfiguration;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.Range;

import javax.annotation.Nonnull;

/**
 * Builds QualityLevelClampers whose bitrate range is the configured one, optionally narrowed by
 * playback or device limits.
 */
public class QualityLevelClamperFactory {
    /**
     * This value is the number of bits contained in one kilo bit(kb).
     */
    private static final int BITS_IN_A_KILO_BIT = (int) DataUnit.KILOBITS.toBits(1.0F);

    /**
     * This value is highest allowed value(in kilo bits) for an INTEGER type so that an integer overflow is prevented.
     */
    private static final int KILO_BIT_CEILING = Integer.MAX_VALUE / BITS_IN_A_KILO_BIT;

    private final ContentSessionConfiguration mHeuristicConfig;

    public QualityLevelClamperFactory(final ContentSessionConfiguration heuristicConfig) {
        mHeuristicConfig = heuristicConfig;
    }

    /**
     * Creates new QualityLevelClamper from the configured bitrate and resolution ranges.
     */
    public QualityLevelClamper newServerConfigurableQualityLevelClamper(final Manifest manifest) {
        // Uses the configured bitrate and resolution ranges unchanged.
        return new QualityLevelClamper(manifest,
                mHeuristicConfig.getBitrateRange(),
                mHeuristicConfig.getHorizontalResolutionRange(),
                mHeuristicConfig.getVerticalResolutionRange());
    }

    /**
     * Creates new QualityLevelClamper from the configured bitrate range narrowed by the given {@link
     * HeuristicsPlaybackConfig}.
     */
    @Nonnull
    public QualityLevelClamper newServerConfigurableQualityLevelClamper(final Manifest manifest,
            final HeuristicsPlaybackConfig playbackConfig) {
        final Range<Integer> bitrateRange = mHeuristicConfig.getBitrateRange();

        // Negative minimums are raised to 0 before the conversion to bits.
        final int minVideoBitrate = Math.max(playbackConfig.getMinBitrateKbps(), 0) * BITS_IN_A_KILO_BIT;
        // The maximum is capped at KILO_BIT_CEILING first, so the conversion to bits cannot
        // overflow int.
        final int maxVideoBitrate =
            Math.min(playbackConfig.getMaxBitrateKbps(), KILO_BIT_CEILING) * BITS_IN_A_KILO_BIT;

        Range<Integer> smoothStreamingBitrateRange;
        try {
            // The result is the intersection of the two ranges, for example configured [300000,
            // 6000000] and requested [500000, 9000000] give [500000, 6000000]. Range.closed throws
            // IllegalArgumentException when lower exceeds upper, such as when the requested
            // minimum is above the configured maximum. Equal endpoints are accepted.
            smoothStreamingBitrateRange = Range.closed(
                    Math.max(bitrateRange.lowerEndpoint(), minVideoBitrate),
                    Math.min(bitrateRange.upperEndpoint(), maxVideoBitrate));
        } catch (final IllegalArgumentException e) {
            /*
             * Fallback to the configured bitrate range when the narrowed range is invalid, for example when the
             * minimum exceeds the maximum.
             */
            PlayerDLog.errorf("%s. Using G2S2 bitrate range values.", e);
            smoothStreamingBitrateRange = mHeuristicConfig.getBitrateRange();
        }

        return new QualityLevelClamper(manifest,
            smoothStreamingBitrateRange,
            mHeuristicConfig.getHorizontalResolutionRange(),
            mHeuristicConfig.getVerticalResolutionRange());
    }

    /**
     * Creates new QualityLevelClamper from the configured bitrate range narrowed by the given max and min video
     * bitrates.
     */
    @Nonnull
    public QualityLevelClamper newServerConfigurableQualityLevelClamper(final Manifest manifest,
                                                                        final int maxVideoBitrateKbps,
                                                                        final int minVideoBitrateKbps) {
        final Range<Integer> bitrateRange = mHeuristicConfig.getBitrateRange();
        // Same conversion as the HeuristicsPlaybackConfig overload. Note that the maximum is the
        // first int argument.
        final int minVideoBitrate = Math.max(minVideoBitrateKbps, 0) * BITS_IN_A_KILO_BIT;
        final int maxVideoBitrate =
            Math.min(maxVideoBitrateKbps, KILO_BIT_CEILING) * BITS_IN_A_KILO_BIT;

        Range<Integer> smoothStreamingBitrateRange;
        try {
            smoothStreamingBitrateRange =  Range.closed(
                Math.max(bitrateRange.lowerEndpoint(), minVideoBitrate),
                Math.min(bitrateRange.upperEndpoint(), maxVideoBitrate));
        } catch (final IllegalArgumentException e) {
            /*
             * Fallback to the configured bitrate range when the narrowed range is invalid, for example when the
             * minimum exceeds the maximum.
             */
            PlayerDLog.errorf("%s. Using G2S2 bitrate range values.", e);
            smoothStreamingBitrateRange = mHeuristicConfig.getBitrateRange();
        }

        return new QualityLevelClamper(manifest,
            smoothStreamingBitrateRange,
            mHeuristicConfig.getHorizontalResolutionRange(),
            mHeuristicConfig.getVerticalResolutionRange());
    }

    public QualityLevelClamper newDeviceCapabilityBasedQualityLevelClamper(final Manifest manifest,
            final int maxVideoDeviceBitrate) {
        // Range.closed throws IllegalArgumentException for a negative cap, and nothing here
        // catches it. A cap of Integer.MAX_VALUE admits every bitrate.
        final Range<Integer> bitrateRange = Range.closed(0, maxVideoDeviceBitrate);

        // Resolutions are not restricted here, only the bitrate.
        return new QualityLevelClamper(manifest,
                bitrateRange,
                Range.closed(0, Integer.MAX_VALUE),
                Range.closed(0, Integer.MAX_VALUE));
    }
}
