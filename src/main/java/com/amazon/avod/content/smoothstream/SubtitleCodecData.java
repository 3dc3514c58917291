/*
 * Describes subtitle samples for the smooth streaming sample pipeline: it reports the subtitle
 * sample type, supplies no codec data from either a quality level or an init fragment, and accepts
 * every sample by returning the caller's size unchanged.
 */
package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.amazon.avod.playback.sampling.SampleType;

import java.net.URL;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementation of CodecData for Smooth Streaming subtitle streams
 */
class SubtitleCodecData implements CodecData {

    @Nonnull
    @Override
    public SampleType getSampleType() {
        return SampleType.SUBTITLE_SAMPLE;
    }

    @Nullable
    @Override
    public SampleCodecData getSampleCodecData(@Nonnull final SmoothStreamingURI initFragmentUri, @Nonnull final Fragment fragment) {
        return null;
    }

    @Nullable
    @Override
    public SampleCodecData getSampleCodecData(@Nonnull final QualityLevel qualityLevel) {
        return null;
    }
    @Override
    public long validateSample(@Nonnull final ByteBuffer sampleBuffer, final long sampleSize, @Nullable final URL contentUrl)
            throws ContentException {
        // No parsing is done, so the buffer's position and limit are left exactly as the caller
        // set them.
        return sampleSize;
    }
}
