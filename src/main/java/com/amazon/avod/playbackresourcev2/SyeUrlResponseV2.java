/*
 * Models the PRSv2 SyE URL response that Jackson builds from "result" and "error". It holds CDN
 * entries, a duration, a maximum bitrate, a start time and dynamic range and frame rate metadata,
 * all as Guava Optionals. transformToSyeUrlResponse converts it to a SyeUrlResponse. That
 * conversion flattens each SyeCdnV2 into plain CDN entries and turns the ISO 8601 duration into
 * seconds. It returns null when an error is present or a required field is missing.
 */
package com.amazon.avod.playbackresourcev2;

import com.amazon.atvplaybackresource.SyeUrlResponse;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.Period;

public class SyeUrlResponseV2
{
    private final Optional<ImmutableList<SyeCdnV2>> mCdns;
    private final Optional<String> mDuration;
    private final Optional<Integer> mMaxBitrateBps;
    private final Optional<String> mStartTime;
    private final Optional<DynamicRange> mDynamicRange;
    private final Optional<FrameRateFeature> mFrameRateFeature;

    /**
     * Kept separate from the result fields; transformToSyeUrlResponse treats its presence as a
     * failure even if result data also arrived.
     */
    private final Optional<Prsv2Error> mError;

    /**
     * @param result the SyE URL result, or null if absent
     * @param error  the PRSv2 error, or null if absent
     */
    @JsonCreator
    public SyeUrlResponseV2(@Nullable @JsonProperty("result") final SyeUrlResponseV2Result result,
                            @Nullable @JsonProperty("error") final Prsv2Error error) {
        // When a result is present, each value is wrapped as given, so a result without dynamic
        // range or frame rate yields absent values for them.
        if (result != null) {
            mCdns = Optional.fromNullable(result.mCdns);
            mDuration = Optional.fromNullable(result.mDuration);
            mMaxBitrateBps = Optional.fromNullable(result.mMaxBitrateBps);
            mStartTime = Optional.fromNullable(result.mStartTime);
            mDynamicRange = Optional.fromNullable(result.mDynamicRange);
            mFrameRateFeature = Optional.fromNullable(result.mFrameRateFeature);
        } else {
            mCdns = Optional.absent();
            mDuration = Optional.absent();
            mMaxBitrateBps = Optional.absent();
            mStartTime = Optional.absent();
            // Only when the result is missing entirely do dynamic range and frame rate default to
            // UNKNOWN rather than absent, unlike every other result field.
            mDynamicRange = Optional.of(DynamicRange.UNKNOWN);
            mFrameRateFeature = Optional.of(FrameRateFeature.UNKNOWN);
        }

        mError = Optional.fromNullable(error);
    }

    @Nonnull
    public Optional<ImmutableList<SyeCdnV2>> getCdns() {
        return mCdns;
    }

    @Nonnull
    public Optional<String> getDuration() {
        return mDuration;
    }

    @Nonnull
    public Optional<Integer> getMaxBitrateBps() {
        return mMaxBitrateBps;
    }

    @Nonnull
    public Optional<String> getStartTime() {
        return mStartTime;
    }

    @Nonnull
    public Optional<Prsv2Error> getError() {
        return mError;
    }

    /**
     * @return optional value of DynamicRange; absent if the result does not contain the dynamic range.
     */
    @Nonnull
    public Optional<DynamicRange> getDynamicRange() {
        return mDynamicRange;
    }

    /**
     * @return optional value of FrameRateFeature; absent if the result does not contain the frame rate feature.
     */
    @Nonnull
    public Optional<FrameRateFeature> getFrameRateFeature() {
        return mFrameRateFeature;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("cdns", mCdns)
                .add("duration", mDuration)
                .add("maxBitrateBps", mMaxBitrateBps)
                .add("startTime", mStartTime)
                .add("dynamicRange", mDynamicRange)
                .add("frameRateFeature", mFrameRateFeature)
                .add("error", mError)
                .toString();
    }

    /**
     * Converts this SyeUrlResponseV2 to a {@link SyeUrlResponse}.
     * @return the converted response, or null if there is an error or a required field is missing
     */
    @Nullable
    public SyeUrlResponse transformToSyeUrlResponse() {
        final ImmutableList.Builder cdns = new ImmutableList.Builder();

        // An error takes precedence over any result data, and this path returns null without
        // logging.
        if (mError.isPresent()) {
            return null;
        }
        // Cdns, start time, bitrate and duration must all be present, and a warning logs the whole
        // response. Dynamic range and frame rate are not needed, because the converted response
        // does not carry them.
        if (!mCdns.isPresent() || !mStartTime.isPresent() || !mMaxBitrateBps.isPresent() || !mDuration.isPresent()) {
            PlayerDLog.warnf("SyeUrlResponseV2 %s transformToSyeUrlResponse returning null.", this);
            return null;
        }
        // Each SyeCdnV2 may expand to several entries; they are appended in the order of mCdns
        // into one flat list.
        for (final SyeCdnV2 cdnV2 : mCdns.get()) {
            cdns.addAll(cdnV2.transformToSyeCdnList());
        }
        // The duration must be an ISO 8601 period. "PT1M30S" becomes 90 seconds, while a malformed
        // string makes Period throw IllegalArgumentException. A period with years or months makes
        // toStandardSeconds throw, and neither exception is caught here.
        final SyeUrlResponse.Builder responseBuilder = new SyeUrlResponse.Builder();
        responseBuilder.listOfCdns = cdns.build();
        responseBuilder.startTime = mStartTime.get();
        // The int bitrate is widened to long without any change in value, so 8000000 stays
        // 8000000.
        responseBuilder.maxBitrateBps = (long) mMaxBitrateBps.get().intValue();
        // duration is an ISO 8601 period, converted to seconds
        responseBuilder.duration = (long) new Period(mDuration.get()).toStandardSeconds().getSeconds();
        return responseBuilder.build();
    }

    /**
     * Holder for the "result" JSON object. Every member may be null, and its fields are read only
     * by the outer constructor.
     */
    private static class SyeUrlResponseV2Result {
        private final ImmutableList<SyeCdnV2> mCdns;
        private final String mDuration;
        private final Integer mMaxBitrateBps;
        private final String mStartTime;
        private final DynamicRange mDynamicRange;
        private final FrameRateFeature mFrameRateFeature;

        @JsonCreator
        public SyeUrlResponseV2Result(@Nullable @JsonProperty("cdns") final ImmutableList<SyeCdnV2> cdns,
                                      @Nullable @JsonProperty("duration") final String duration,
                                      @Nullable @JsonProperty("maxBitrateBps") final Integer maxBitrateBps,
                                      @Nullable @JsonProperty("startTime") final String startTime,
                                      @Nullable @JsonProperty("dynamicRange") final DynamicRange dynamicRange,
                                      @Nullable @JsonProperty("frameRateFeature") final FrameRateFeature frameRateFeature)
        {
            mCdns = cdns;
            mDuration = duration;
            mMaxBitrateBps = maxBitrateBps;
            mStartTime = startTime;
            mDynamicRange = dynamicRange;
            mFrameRateFeature = frameRateFeature;
        }
    }

    /**
     * DynamicRange denotes the SDR/HDR metadata of the video asset.
     */
    public enum DynamicRange {
        /**
         * Jackson uses this constant for unrecognized strings only when the ObjectMapper enables
         * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE; otherwise an unknown value fails
         * deserialization.
         */
        @JsonEnumDefaultValue
        UNKNOWN("Unknown"),

        @JsonProperty("None")
        NONE("None"),

        @JsonProperty("Hdr10")
        HDR10("Hdr10"),

        @JsonProperty("DolbyVision")
        DOLBY_VISION("DolbyVision");

        private final String value;

        DynamicRange(final String value) {
            this.value = value;
        }

        /**
         * Writes the wire string, for example DOLBY_VISION as "DolbyVision", which matches the
         * JsonProperty names used when reading.
         */
        @JsonValue
        public String getValue() {
            return value;
        }
    }

    /**
     * Enum for FrameRateFeature signal/metadata.
     */
    public enum FrameRateFeature {
        /**
         * Unlike DynamicRange, the wire names here for NONE and HYBRID_SFR_HFR are the upper-case
         * constant names themselves.
         */
        @JsonEnumDefaultValue
        UNKNOWN("Unknown"),

        @JsonProperty("NONE")
        NONE("NONE"),

        @JsonProperty("HYBRID_SFR_HFR")
        HYBRID_SFR_HFR("HYBRID_SFR_HFR");

        private final String value;

        FrameRateFeature(final String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }
    }
}
