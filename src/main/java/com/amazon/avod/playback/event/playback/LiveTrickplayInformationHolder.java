package com.amazon.avod.playback.event.playback;

import com.amazon.avod.content.image.ImageQualityLevelInterface;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Encapsulates trickplay fragment resolution information
 */
public class LiveTrickplayInformationHolder {

    /**
     * The values are copied from imageQualityLevel when the holder is built, so later changes to
     * that object are not reflected.
     */
    private final int mFragmentIndex;
    private final int mFragmentDurationMs;
    private final int mFragmentResolutionWidth;
    private final int mFragmentResolutionHeight;
    private final int mFragmentBitrate;

    /**
     * @param fragmentIndex fragment index of trickplay fragment
     * @param imageQualityLevel image quality and resolution information of trickplay fragment
     */
    public LiveTrickplayInformationHolder(final long fragmentIndex, @Nonnull ImageQualityLevelInterface imageQualityLevel)
    {
        // The long index is cast to int; a cast from long to int keeps only the low 32 bits.
        this.mFragmentIndex = (int)fragmentIndex;
        Preconditions.checkNotNull(imageQualityLevel, "imageQualityLevel");
        // Converting nanoseconds to milliseconds truncates. For example, 2,000,000,000 ns gives
        // 2000 ms, and 1,500,000 ns gives 1 ms.
        this.mFragmentDurationMs = (int)TimeUnit.NANOSECONDS.toMillis(imageQualityLevel.getImageDurationNanos());
        this.mFragmentResolutionWidth = imageQualityLevel.getMaxWidth();
        this.mFragmentResolutionHeight = imageQualityLevel.getMaxHeight();
        this.mFragmentBitrate = imageQualityLevel.getBitrate();
    }

    /**
     * @return fragment index
     */
    public int getFragmentIndex() {
        return mFragmentIndex;
    }

    /**
     * @return fragment duration in millisecond
     */
    public int getFragmentDurationMs() {
        return mFragmentDurationMs;
    }

    /**
     * @return horizontal pixel dimension of the fragment
     */
    public int getFragmentResolutionWidth() {
        return mFragmentResolutionWidth;
    }

    /**
     * @return vertical pixel dimension of the fragment
     */
    public int getFragmentResolutionHeight() {
        return mFragmentResolutionHeight;
    }

    /**
     * @return fragment bit rate
     */
    public int getFragmentBitrate() {
        return mFragmentBitrate;
    }
}
