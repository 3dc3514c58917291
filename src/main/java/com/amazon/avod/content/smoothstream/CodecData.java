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
 * Per-track source of decoder configuration and sample validation. It is consulted once per
 * quality level and again per downloaded fragment, and either lookup may return null when no codec
 * data applies.
 */
interface CodecData {
	/**
	 * Retrieve the sample codec data from a provided {@link QualityLevel}.
	 * 
	 * @param qualityLevel A quality level
	 * @return Sample codec data if it is needed for quality level; otherwise; returns {@code NULL}.
	 */
	@Nullable
	SampleCodecData getSampleCodecData(QualityLevel qualityLevel);
	
	/**
	 * Retrieve the sample codec data for a stream request and its fragment.
	 * 
	 * @param request A stream request URI
	 * @param fragment A fragment
	 * @return Sample codec data if it is needed for quality level; otherwise; returns {@code NULL}.
	 */
	@Nullable
	SampleCodecData getSampleCodecData(SmoothStreamingURI request, Fragment fragment);
	
	/**
	 * Which kind of sample this codec data handles. Never null.
	 */
	@Nonnull
	SampleType getSampleType();
	
	/**
	 * Validate a sample within a fragment with a specific sample time. 
	 *   
	 * @param sampleBuffer sample buffer
	 * @param sampleTimeNano The sample time
	 * @param sampleUrl The sample URL
	 * @return The validated sample time
	 */
	long validateSample(@Nonnull ByteBuffer sampleBuffer, long sampleTimeNano, @Nullable URL sampleUrl) throws ContentException;
}
