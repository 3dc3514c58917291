/*
 * Holds per-session overrides for adaptive bitrate mode, playable bitrate and resolution ranges,
 * and buffer windows around the playback position. Instances come only from the nested Builder,
 * because the constructor is private. The Builder starts from defaults, takes values from
 * individual setters or from setFromConfig, which merges the smooth streaming, heuristic and live
 * streaming configs. build copies the builder's current fields into final fields. After that, the
 * getters return those values unchanged.
 */
package com.amazon.avod.content;

import android.widget.Spinner;

import com.amazon.avod.content.config.LiveStreamingPlaybackConfig;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.collect.Range;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Configuration class to override values for {@link ContentSession}s or session factories.
 */
public class ContentSessionConfiguration {

    /**
     * Lower bound of the fallback bitrate range, used only when setFromConfig computes an inverted
     * range from heuristics and smooth streaming limits.
     */
    private static final int DEFAULT_MIN_PLAYABLE_BITRATE = 0;
    /**
     * Upper bound of that fallback range: 25*1000*1000 gives 25,000,000 bits per second.
     */
    private static final int DEFAULT_MAX_PLAYABLE_BITRATE = 25*1000*1000;
    /**
     * Bits in one kilobit as DataUnit reports it, truncated to int; it converts heuristics kbps
     * values to bps, so with 1000 bits per kilobit, 5000 kbps becomes 5,000,000.
     */
    private static final int BITS_IN_A_KILO_BIT = (int) DataUnit.KILOBITS.toBits(1.0f);

    /**
     * Selectable adaptive bitrate strategies for audio or video; each constant carries a display
     * string.
     */
    public enum ABRMode {
        HEURISTIC ("Heuristic"),
        LOWEST ("Lowest"),
        HIGHEST ("Highest"),
        ZIGZAG ("ZigZag"),
        LOWESTHIGHEST ("LowestHighest"),
        RANDOM ("Random"),
        USER_SELECTED ("UserSelected"),
        LEGACY_FIXED_AUDIO_BIRATE("LegacyFixedAudioBitrate");

        private final String mValue;
        
        ABRMode(final String mValue) {
            this.mValue = mValue;
        }
        
        /**
         * Returns the display string rather than the constant name, so LOWESTHIGHEST prints as
         * "LowestHighest".
         */
        @Override
        public String toString() {
            return mValue;
        }
    };

    /**
     * An absent value means no forced mode was configured; a present one comes from the Builder
     * setters or setFromConfig.
     */
    private final Optional<ABRMode> mOverrideVideoAbrMode;
    private final Optional<ABRMode> mOverrideAudioAbrMode;
    private final Optional<Spinner> mUserQualityLevelSelector;
    /**
     * Defaults to 1 when the Builder never sets it.
     */
    private final int mOverrideVideoAbrInterval;
    /**
     * Closed ranges, so both ends count as playable; the Builder default spans 0 to
     * Integer.MAX_VALUE.
     */
    private final Range<Integer> mBitrateRange;
    private final Range<Integer> mHorizontalResolutionRange;
    private final Range<Integer> mVerticalResolutionRange;
    private final int mBufferLookAheadSeconds;
    private final int mBufferLookBehindSeconds;
    private final int mLiveBufferLookAheadSeconds;
    /**
     * False unless setFromConfig copies it from the smooth streaming playback config.
     */
    private final boolean mHeuristicsDownloadControlsEnabled;
    private final int mLiveCacheBufferLookAheadSeconds;
    private final int mLiveCacheBufferLookBehindSeconds;

    /**
     * Copies every Builder field as it stands at the time build is called.
     */
    private ContentSessionConfiguration(final Builder builder) {
        this.mOverrideVideoAbrMode = builder.mOverrideVideoAbrMode;
        this.mOverrideAudioAbrMode = builder.mOverrideAudioAbrMode;
        this.mUserQualityLevelSelector = builder.mUserQualityLevelSelector;
        this.mOverrideVideoAbrInterval = builder.mOverrideVideoAbrInterval;
        this.mBitrateRange = builder.mBitrateRange;
        this.mHorizontalResolutionRange = builder.mHorizontalResolutionRange;
        this.mVerticalResolutionRange = builder.mVerticalResolutionRange;
        this.mBufferLookAheadSeconds = builder.mBufferLookAheadSeconds;
        this.mBufferLookBehindSeconds = builder.mBufferLookBehindSeconds;
        this.mLiveBufferLookAheadSeconds = builder.mLiveBufferLookAheadSeconds;
        this.mHeuristicsDownloadControlsEnabled = builder.mHeuristicsDownloadControlsEnabled;
        this.mLiveCacheBufferLookAheadSeconds = builder.mLiveCacheBufferLookAheadSeconds;
        this.mLiveCacheBufferLookBehindSeconds = builder.mLiveCacheBufferLookBehindSeconds;
    }

    /**
     * @return The optional forced video ABR mode.
     */
    public Optional<ABRMode> getOverrideVideoAbrMode() {
        return mOverrideVideoAbrMode;
    }

    /**
     * @return The optional forced audio ABR mode.
     */
    public Optional<ABRMode> getOverrideAudioAbrMode() {
        return mOverrideAudioAbrMode;
    }

    /**
     * @return The user quality level spinner to be used by heuristics to determine the user
     * selection
     */
    public Optional<Spinner> getUserQualityLevelSelector() {
        return mUserQualityLevelSelector;
    }

    /**
     * @return Optional interval to override ABR quality evaluation.
     */
    public int getOverrideVideoAbrInterval() {
        return mOverrideVideoAbrInterval;
    }

    /**
     * @return the bitrate range
     */
    public Range<Integer> getBitrateRange() {
        return mBitrateRange;
    }

    /**
     * @return the horizontal resolution range
     */
    public Range<Integer> getHorizontalResolutionRange() {
        return mHorizontalResolutionRange;
    }

    /**
     * @return the vertical resolution range
     */
    public Range<Integer> getVerticalResolutionRange() {
        return mVerticalResolutionRange;
    }

    /**
     * @return get the amount of buffer to try to keep ahead of playback position
     */
    public int getBufferLookAheadSeconds() {
        return mBufferLookAheadSeconds;
    }

    /**
     * @return get the amount of buffer to try to keep ahead of playback position for live content
     */
    public int getLiveBufferLookAheadSeconds() {
        return mLiveBufferLookAheadSeconds;
    }
    
    /*
     * @return get the amount of buffer to traverse behind the playback position
     */
    public int getBufferLookBehindSeconds() {
        return mBufferLookBehindSeconds;
    }

    /**
     * @return if declarative heuristics should be used to determine additional download controls
     */
    public boolean isHeuristicsDownloadControlsEnabled() {
        return mHeuristicsDownloadControlsEnabled;
    }

    /**
     * @return cache time to buffer ahead of playback position
     */
    public int getLiveCacheBufferLookAheadSeconds() {
        return mLiveCacheBufferLookAheadSeconds;
    }

    /**
     * @return cache time to buffer behind playback position
     */
    public int getLiveCacheBufferLookBehindSeconds() {
        return mLiveCacheBufferLookBehindSeconds;
    }

    /**
     * The only public way to obtain a Builder, since its constructor is private.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder to construct an immutable {@link ContentSessionConfiguration} instance.
     */
    public static class Builder {

        /**
         * Defaults apply to any field that neither a setter nor setFromConfig touches: no ABR
         * overrides, no selector, interval 1, full int ranges and 10 second buffers.
         */
        private Optional<ABRMode> mOverrideVideoAbrMode = Optional.absent();
        private Optional<ABRMode> mOverrideAudioAbrMode = Optional.absent();
        private Optional<Spinner> mUserQualityLevelSelector = Optional.absent();
        private int mOverrideVideoAbrInterval = 1;
        private Range<Integer> mBitrateRange = Range.closed(0, Integer.MAX_VALUE);
        private Range<Integer> mHorizontalResolutionRange = Range.closed(0, Integer.MAX_VALUE);
        private Range<Integer> mVerticalResolutionRange = Range.closed(0, Integer.MAX_VALUE);
        private int mBufferLookAheadSeconds = 10;
        private int mBufferLookBehindSeconds = 10;
        private int mLiveBufferLookAheadSeconds = 10;
        private boolean mHeuristicsDownloadControlsEnabled;
        private int mLiveCacheBufferLookAheadSeconds = 10;
        private int mLiveCacheBufferLookBehindSeconds = 10;

        private Builder() {}

        /**
         * Optional.of rejects null with a NullPointerException, so a null mode cannot clear an
         * override; each setter returns this for chaining.
         */
        public Builder setOverrideVideoAbrMode(final ABRMode overrideVideoAbrMode) {
            mOverrideVideoAbrMode = Optional.of(overrideVideoAbrMode);
            return this;
        }

        public Builder setOverrideAudioAbrMode(final ABRMode overrideAudioAbrMode) {
            mOverrideAudioAbrMode = Optional.of(overrideAudioAbrMode);
            return this;
        }

        public Builder setUserQualityLevelSelector(final Spinner userQualityLevelSelector) {
            mUserQualityLevelSelector = Optional.of(userQualityLevelSelector);
            return this;
        }

        public Builder setOverrideVideoAbrInterval(final int overrideVideoAbrInterval) {
            this.mOverrideVideoAbrInterval = overrideVideoAbrInterval;
            return this;
        }

        /**
         * The range is stored as given, with no check against the other limits.
         */
        public Builder setBitrateRange(final Range<Integer> bitrateRange) {
            this.mBitrateRange = bitrateRange;
            return this;
        }

        public Builder setHorizontalResolutionRange(final Range<Integer> horizontalResolutionRange) {
            this.mHorizontalResolutionRange = horizontalResolutionRange;
            return this;
        }

        public Builder setVerticalResolutionRange(final Range<Integer> verticalResolutionRange) {
            this.mVerticalResolutionRange = verticalResolutionRange;
            return this;
        }

        public Builder setBufferLookAheadSeconds(final int bufferLookAheadSeconds) {
            this.mBufferLookAheadSeconds = bufferLookAheadSeconds;
            return this;
        }
        
        public Builder setBufferLookBehindSeconds(final int bufferLookBehindSeconds) {
            this.mBufferLookBehindSeconds = bufferLookBehindSeconds;
            return this;
        }

        public Builder setLiveBufferLookAheadSeconds(final int liveBufferLookAheadSeconds) {
            this.mLiveBufferLookAheadSeconds = liveBufferLookAheadSeconds;
            return this;
        }

        /**
         * Overwrites every Builder field except the user quality level selector, so any setter
         * called before it is lost. Setters called after it still take effect.
         */
        public Builder setFromConfig(@Nonnull final SmoothStreamingPlaybackConfig ssPlaybackConfig,
                                            @Nonnull final SmoothStreamingHeuristicConfig ssHeuristicConfig,
                                            @Nullable final Heuristics heuristics,
                                            @Nonnull final LiveStreamingPlaybackConfig liveStreamingPlaybackConfig) {
            ABRMode videoAbrMode = ssHeuristicConfig.getOverrideVideoAbrMode();
            // USER_SELECTED from the heuristic config is turned into HEURISTIC, so only
            // setOverrideVideoAbrMode can force user selection. The audio mode is copied without
            // this mapping.
            videoAbrMode = videoAbrMode == ABRMode.USER_SELECTED ? ABRMode.HEURISTIC : videoAbrMode;
            mOverrideVideoAbrMode = Optional.of(videoAbrMode);
            mOverrideAudioAbrMode = Optional.of(ssHeuristicConfig.getOverrideAudioAbrMode());
            mOverrideVideoAbrInterval = ssHeuristicConfig.getOverrideVideoAbrInterval();

            //If application also has heuristics configured then we need to retrieve min and max bitrate from
            //heuristics config. After resolving, if max bitrate is less than min bitrate, we should not generate exception
            //here and throw out invalid configuration error. Instead, we should send the default full range back,
            //and let media player buckle the configuration mess.
            if (heuristics != null && heuristics.getHeuristicsPlaybackConfig() != null) {
                // Heuristics limits are in kilobits per second and are multiplied into bits per
                // second before being compared with the smooth streaming limits.
                final int minBps = heuristics.getHeuristicsPlaybackConfig().getMinBitrateKbps() * BITS_IN_A_KILO_BIT;
                // The higher of the two minimums and the lower of the two maximums are taken, so
                // the result is the overlap of both ranges. With 1000 bits per kilobit, heuristics
                // of 500 to 8000 kbps and smooth streaming limits of 300,000 to 6,000,000 give
                // 500,000 to 6,000,000.
                final int minBitrate = Math.max(minBps, ssHeuristicConfig.getLowestPlayableBitrate());
                final int maxBps = heuristics.getHeuristicsPlaybackConfig().getMaxBitrateKbps() * BITS_IN_A_KILO_BIT;
                final int maxBitrate = Math.min(maxBps, ssHeuristicConfig.getHighestPlayableBitrate());
                try {
                    // Range.closed throws IllegalArgumentException when the lower bound exceeds
                    // the upper one. For example, a minimum of 7,000,000 against a maximum of
                    // 6,000,000 lands in the catch and yields 0 to 25,000,000.
                    mBitrateRange = Range.closed(minBitrate, maxBitrate);
                } catch (IllegalArgumentException e) {
                    PlayerDLog.warnf("Invalid bitrate range [%s - %s]! Fall back to default range.", minBitrate, maxBitrate);
                    mBitrateRange = Range.closed(DEFAULT_MIN_PLAYABLE_BITRATE, DEFAULT_MAX_PLAYABLE_BITRATE);
                }
            } else {
                // Without heuristics, the smooth streaming limits are used directly and there is
                // no fallback, so an inverted pair throws out of setFromConfig.
                mBitrateRange = Range.closed(ssHeuristicConfig.getLowestPlayableBitrate(), ssHeuristicConfig.getHighestPlayableBitrate());
            }
            
            // Resolution ranges are built the same way with no fallback, so a minimum above its
            // maximum also throws here.
            mHorizontalResolutionRange = Range.closed(ssHeuristicConfig.getMinimumPlayableHorizontalResolution(), ssHeuristicConfig.getMaximumPlayableHorizontalResolution());
            mVerticalResolutionRange = Range.closed(ssHeuristicConfig.getMinimumPlayableVerticalResolution(), ssHeuristicConfig.getMaximumPlayableVerticalResolution());
            // Buffer sizes are resolved by the playback configs with the heuristics argument,
            // which may be null at this point.
            mBufferLookAheadSeconds = ssPlaybackConfig.getStreamingFutureBufferSizeSeconds(heuristics);
            mBufferLookBehindSeconds = ssPlaybackConfig.getStreamingPastBufferSizeSeconds(heuristics);
            mLiveBufferLookAheadSeconds = liveStreamingPlaybackConfig.getLiveStreamingFutureBufferSizeSeconds(heuristics);
            mHeuristicsDownloadControlsEnabled = ssPlaybackConfig.getHeuristicsDownloadControlsEnabled();
            // The live cache windows are durations in the config and are reduced to whole seconds
            // here.
            mLiveCacheBufferLookAheadSeconds = ssPlaybackConfig.getLiveCacheBufferLookAhead().getTotalSeconds();
            mLiveCacheBufferLookBehindSeconds = ssPlaybackConfig.getLiveCacheBufferLookBehind().getTotalSeconds();
            return this;
        }
        
        /**
         * Constructs the config instance.
         */
        public ContentSessionConfiguration build() {
            return new ContentSessionConfiguration(this);
        }
    }


}
