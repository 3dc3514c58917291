package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.amazon.avod.playback.sampling.SampleType;

/**
 * Event signalling that the bitrate has changed.
 */
public class BitrateChangeEvent extends PlaybackEvent  {

    /**
     * None of the arguments are checked. Equal, zero or negative bitrates are kept as given, and
     * the sample type may be null.
     */
    private final int mNewBitrate;
    private final int mOldBitrate;
    private final SampleType mSampleType;

    /**
     * The new bitrate comes before the old one, and both are int, so swapping them still compiles.
     */
    public BitrateChangeEvent(final TimeSpan eventTimeStamp,
                              final int newBitrate,
                              final int oldBitrate,
                              final SampleType sampleType) {
        super(eventTimeStamp);
        this.mNewBitrate = newBitrate;
        this.mOldBitrate = oldBitrate;
        this.mSampleType = sampleType;
    }

    /**
     * Get current (new) bitrate.
     * @return current bitrate
     */
    public int getNewBitrate() {
        return mNewBitrate;
    }

    /**
     * Get old bitrate.
     * @return old bitrate
     */
    public int getOldBitrate() {
        return mOldBitrate;
    }

    /**
     * Get media sample type associated with the change in bitrate.
     * @return media sample type
     */
    public SampleType getSampleType() {
        return mSampleType;
    }
}
