package com.amazon.avod.media.playback.util;

import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.NavigableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * VideoConfig represents video codec information that MediaCodec needs to
 * decode the video samples, as well as video stream related information
 * that we need for player to choose the correct video stream to play.
 */
public class VideoConfig extends CodecConfig {
    /** Initial video resolution */
    private final VideoResolution mInitialVideoResolution;
    /** Max video resolution */
    private final VideoResolution mMaxVideoResolution;
    /** Codec private data */
    @Nullable
    private final SampleCodecData mSampleCodecData;
    /** Codec string */
    @Nullable
    private final CodecString mCodecString;
    /** Whether the stream supports HDR */
    private final boolean mIsHdrEnabled;
    /** Whether the stream is FMM compatible */
    private final boolean mIsFmmCompatible;
    /** Whether the stream is dynamic */
    private final boolean mIsDynamic;
    /** Display aspect ratio of the video samples */
    private final double mDisplayAspectRatio;
    /** Max allowed video frame rate */
    private final float mMaxFrameRate;
    /** Quality levels */
    @Nullable
    private final QualityLevel[] mVideoQualityLevels;
    /** Whether part of an auto play session */
    private final boolean mIsAutoPlay;
    /** Whether tunnelMode should be disabled for this stream */
    private final boolean mDisableTunnelMode;
    /** Map of timestamps to display aspect ratios to determine what the aspect ratio of the stream is at any given timestamp.*/
    private final NavigableMap<Long, Double> mAspectRatioMap;

    /** Audio Bitrate */
    private final int mAudioBitrate;

    /** Should Disable Upscaler */
    private final boolean mShouldDisableUpscaler;

    /** Title id of the stream */
    private final String mTitleID;

    /**
     * Constructor
     */
    public VideoConfig(
            @Nonnull final String fourCC,
            @Nonnull final VideoResolution videoResolution,
            @Nonnull final VideoResolution maxVideoResolution,
            @Nullable final SampleCodecData sampleCodecData,
            final boolean isHdrEnabled,
            final boolean isFmmCompatible,
            final boolean isDynamic,
            final double displayAspectRatio,
            @Nullable final CodecString codecString) {
        // Short form. The resolution argument becomes the initial resolution. Max frame rate and
        // audio bitrate are 0, quality levels and aspect ratio map are null, and the auto play,
        // tunnel mode and upscaler flags are false.
        this(fourCC, videoResolution, maxVideoResolution, sampleCodecData, isHdrEnabled, isFmmCompatible, isDynamic, displayAspectRatio, 0f, null, false, false, null, codecString, 0, false);
    }

    /**
     * Constructor
     */
    public VideoConfig(
            @Nonnull final String fourCC,
            @Nonnull final VideoResolution initialVideoResolution,
            @Nonnull final VideoResolution maxVideoResolution,
            @Nullable final SampleCodecData sampleCodecData,
            final boolean isHdrEnabled,
            final boolean isFmmCompatible,
            final boolean isDynamic,
            final double displayAspectRatio,
            final float maxFrameRate,
            @Nullable final QualityLevel[] videoQualityLevels,
            final boolean isAutoPlay,
            final boolean disableTunnelMode,
            @Nullable final NavigableMap<Long, Double> aspectRatioSeekMap,
            @Nullable final CodecString codecString,
            final int audioBitrate,
            final boolean shouldDisableUpscaler) {
        // Supplies the fixed string "titleIdUnknown" as the title id, so getTitleId still returns
        // a non-null value when callers have none.
        this(fourCC, initialVideoResolution, maxVideoResolution, sampleCodecData, isHdrEnabled, isFmmCompatible, isDynamic, displayAspectRatio, maxFrameRate, videoQualityLevels, isAutoPlay, disableTunnelMode, aspectRatioSeekMap, codecString, audioBitrate, shouldDisableUpscaler, "titleIdUnknown");
    }

    /**
     * Constructor
     */
    public VideoConfig(
            @Nonnull final String fourCC,
            @Nonnull final VideoResolution initialVideoResolution,
            @Nonnull final VideoResolution maxVideoResolution,
            @Nullable final SampleCodecData sampleCodecData,
            final boolean isHdrEnabled,
            final boolean isFmmCompatible,
            final boolean isDynamic,
            final double displayAspectRatio,
            final float maxFrameRate,
            @Nullable final QualityLevel[] videoQualityLevels,
            final boolean isAutoPlay,
            final boolean disableTunnelMode,
            @Nullable final NavigableMap<Long, Double> aspectRatioSeekMap,
            @Nullable final CodecString codecString,
            final int audioBitrate,
            final boolean shouldDisableUpscaler,
            @Nonnull final String titleID) {
        // Only fourCC, both resolutions and the title id are checked. Every other argument,
        // including a negative frame rate or bitrate, is stored as given, and nullable fields stay
        // null.
        super(fourCC);
        mInitialVideoResolution = Preconditions.checkNotNull(initialVideoResolution, "initialVideoResolution");
        mMaxVideoResolution = Preconditions.checkNotNull(maxVideoResolution, "maxVideoResolution");
        mSampleCodecData = sampleCodecData;
        mIsHdrEnabled = isHdrEnabled;
        mIsFmmCompatible = isFmmCompatible;
        mIsDynamic = isDynamic;
        mDisplayAspectRatio = displayAspectRatio;
        mMaxFrameRate = maxFrameRate;
        // The quality level array and the aspect ratio map are kept by reference, so later changes
        // by the caller show through the getters.
        mVideoQualityLevels = videoQualityLevels;
        mIsAutoPlay = isAutoPlay;
        mDisableTunnelMode = disableTunnelMode;
        mAspectRatioMap = aspectRatioSeekMap;
        mCodecString = codecString;
        mAudioBitrate = audioBitrate;
        mShouldDisableUpscaler = shouldDisableUpscaler;
        mTitleID = Preconditions.checkNotNull(titleID, "titleIdUnknown");
    }

    /**
     * @return the initial video resolution that should be played.
     */
    @Nonnull
    public VideoResolution getVideoResolution() {
        // Returns the initial resolution fixed at construction, not a resolution that changes
        // during playback. getMaxVideoResolution gives the upper bound.
        return mInitialVideoResolution;
    }

    /**
     * @return the titleId of the stream that will be played
     */
    @Nonnull
    public String getTitleId() {
        return mTitleID;
    }

    /**
     * @return the maximum video resolution.
     */
    @Nonnull
    public VideoResolution getMaxVideoResolution() {
        return mMaxVideoResolution;
    }

    /**
     * @return codec private data.
     */
    @Nullable
    public SampleCodecData getSampleCodecData() {
        return mSampleCodecData;
    }

    /**
     * @return the HDR flag.
     */
    public boolean isHdrEnabled() {
        return mIsHdrEnabled;
    }

    /**
     * @return the display aspect ratio.
     */
    public double getDisplayAspectRatio() {
        return mDisplayAspectRatio;
    }

    /**
     * @return the max frame rate.
     */
    public float getMaxFrameRate() {
        // 0 when built with the shortest constructor. The value is stored without a range check.
        return mMaxFrameRate;
    }

    /**
     * @return the video qualitylevels.
     */
    @Nullable
    public QualityLevel[] getVideoQualityLevels() {
        // Returns the stored array itself, so changes to it affect this config.
        return mVideoQualityLevels;
    }

    /**
     * @return the dynamic flag.
     */
    public boolean isDynamic() {
        return mIsDynamic;
    }

    /**
     * @return the FMM compatibility flag.
     */
    public boolean isFmmCompatible() {
        return mIsFmmCompatible;
    }

    /**
     * @return the auto play flag.
     */
    public boolean isAutoPlay() {
        return mIsAutoPlay;
    }

    /**
     * @return the Disable Tunnel Mode flag.
     */
    public boolean shouldDisableTunnelMode() {
        return mDisableTunnelMode;
    }

    /**
     * Gets the AspectRatioMap.
     */
    @Nullable
    public NavigableMap<Long, Double> getAspectRatioMap() {
        // Null when built with the shortest constructor or when the caller passed null. Being a
        // NavigableMap, it supports floor lookups by timestamp.
        return mAspectRatioMap;
    }

    /**
     * @return the codec string.
     */
    @Nullable
    public CodecString getCodecString() {
        return mCodecString;
    }

    /**
     * @return the audio bitrate used to manifest this {@link VideoConfig}.
     */
    public int getAudioBitrate() {
        // 0 when built with the shortest constructor.
        return mAudioBitrate;
    }

    /**
     * @return whether upscaler should be disabled
     */
    public boolean shouldDisableUpscaler() {
        return mShouldDisableUpscaler;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Uses getClass(), so a subclass prints under its own name. Missing codec data and codec
        // string print as "Absent", while a null aspect ratio map prints as null.
        return MoreObjects.toStringHelper(getClass())
                .add("FourCC", getFourCC())
                .add("InitialVideoResolution", getVideoResolution())
                .add("MaxVideoResolution", getMaxVideoResolution())
                .add("CodecPrivateData", getSampleCodecData() == null ? "Absent" : getSampleCodecData())
                .add("IsHdrEnabled", isHdrEnabled())
                .add("IsFmmCompatible", isFmmCompatible())
                .add("DisplayAspectRatio", getDisplayAspectRatio())
                .add("MaxFrameRate", getMaxFrameRate())
                .add("IsAutoPlay", isAutoPlay())
                .add("DisableTunnelMode", shouldDisableTunnelMode())
                .add("AspectRatioMap", getAspectRatioMap())
                .add("CodecString", getCodecString() != null ? getCodecString() : "Absent")
                .add("AudioBitrate", getAudioBitrate())
                .add("DisableUpscaler", shouldDisableUpscaler())
                .toString();
    }
}
