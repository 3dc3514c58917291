package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.media.AudioStreamType;
import com.amazon.avod.media.framework.util.BitUtils;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.amazon.avod.playback.sampling.SampleType;
import com.google.common.base.Strings;

import java.net.URL;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Supplies audio codec data. The AAC family header is built from the quality level's sample rate
 * and channel count. DDP and Atmos data comes from the fragment, and every other type comes from
 * hex private data.
 */
class AudioCodecData implements CodecData {
	public static final int AACL_AUDIO_OBJECT_TYPE = 2;
	
	/**
	 * A sample rate's position in this table is the frequency index written into the header, so
	 * entries must keep this order.
	 */
	public static final int[] AAC_SAMPLING_FREQUENCY = 
		{96000,  88200, 64000,
		 48000,  44100, 32000,
		 24000,  22050, 16000,
		 12000,  11025,  8000,
		  7350};
	
	/**
	 * Obtain sample codec data using the codec information from the {@link QualityLevel}.
	 * For AACL/AACH/AACHv2 audio, this call will generate the header information.
	 *  
	 * @param qualityLevel quality level
	 * @return sample codec data
	 */	
	@Override
	@Nullable
	public SampleCodecData getSampleCodecData(final QualityLevel qualityLevel) {
		return getSampleCodecData(qualityLevel, null, qualityLevel.getCodecData());
	}
	
	/**
	 * Obtain sample codec data using the codec information from the {@link Fragment}.
	 * For AACL/AACH/AACHv2, this method only returns the generated header information; the FourCC from 
	 * quality level will be used instead of from fragment.
	 * 
	 * @param request The stream request URI.
	 * @param fragment The fragment.
	 * @return sample codec data
	 */	
	@Override
	@Nullable
	public SampleCodecData getSampleCodecData(final SmoothStreamingURI request, final Fragment fragment) {
		return getSampleCodecData(request.getQualityLevel(), fragment, fragment.getCodecPrivateData());		
	}
	
	/**
	 * The cast means only AudioQualityLevel instances are accepted. For AAC types,
	 * rawCodecPrivateData is ignored.
	 */
	private SampleCodecData getSampleCodecData(final QualityLevel qualityLevel, @Nullable final Fragment fragment, 
			@Nullable final String rawCodecPrivateData) {
		final AudioQualityLevel audioQualityLevel = (AudioQualityLevel) qualityLevel;
		
		if (audioQualityLevel.getFourCC().equalsIgnoreCase(AudioStreamType.AACL.getFourCC()) || 
				audioQualityLevel.getFourCC().equalsIgnoreCase(AudioStreamType.AACH.getFourCC()) || 
				audioQualityLevel.getFourCC().equalsIgnoreCase(AudioStreamType.AACHV2.getFourCC())) {
			// Null when the sample rate is not in the table, which also makes this method return
			// null.
			final byte[] rawSpecificData = getAACLConfig(audioQualityLevel);
			if (rawSpecificData != null) {
				return new SampleCodecData(rawSpecificData, new byte[]{}, new byte[]{});
			} else {
				return null;
			} 
		} else if (fragment != null && (audioQualityLevel.getFourCC().equalsIgnoreCase(AudioStreamType.DDP.getFourCC()) ||
				audioQualityLevel.getFourCC().equalsIgnoreCase(AudioStreamType.ATMOS.getFourCC()))) {
			// Only reached with a fragment. DDP or Atmos requested through the quality-level
			// overload falls to the last branch and uses the quality level's codec data.
			final String sampleCodecPrivateData = fragment.getCodecPrivateData();
			if (Strings.isNullOrEmpty(sampleCodecPrivateData)) {
				return null;
			}
			
			return SampleCodecData.fromHexString(sampleCodecPrivateData);
		} else {
			// Null or empty private data yields null rather than empty codec data.
			if (Strings.isNullOrEmpty(rawCodecPrivateData)) {
				return null;
			}
			
			return SampleCodecData.fromHexString(rawCodecPrivateData);
		}
	}
	
	/**
	 * Returns null for any sample rate not listed in AAC_SAMPLING_FREQUENCY. Example, by the
	 * layout below: 48000 Hz (index 3) with 2 channels gives 00010|0011|0010 plus three zero bits,
	 * that is 0x11 0x90.
	 */
	public static byte[] getAACLConfig(final AudioQualityLevel audioQualityLevel) {
		// Finds an index of array AAC_SAMPLING_FREQUENCY using sample rate
		int samplingFrequencyIndex = 0;
		while (samplingFrequencyIndex < AAC_SAMPLING_FREQUENCY.length) {
			if (AAC_SAMPLING_FREQUENCY[samplingFrequencyIndex] == audioQualityLevel.getSampleRate()) {
				break;
			}
			
			samplingFrequencyIndex++;
		}
				
		if (samplingFrequencyIndex == AAC_SAMPLING_FREQUENCY.length) {
			return null;
		}
		
		final int channelCount = audioQualityLevel.getNumChannels();
		// 2 Bytes: AudioObjectType [5 bits] | Samplingfrequency [4 bits] | Channel count [4 bits] 
		final byte[] rawSpecificData = new byte[2];
		// Type and index take 9 bits, so the 4-bit frequency index straddles the byte boundary and
		// is written into both bytes.
		rawSpecificData[0] = (byte) BitUtils.createMaskedByte(AACL_AUDIO_OBJECT_TYPE, 0, 3, 5); 
		rawSpecificData[0] |= BitUtils.createMaskedByte(samplingFrequencyIndex, 1, 0, 3);
		rawSpecificData[1] = (byte) BitUtils.createMaskedByte(samplingFrequencyIndex, 0, 7, 1);
		// The channel count must fit in 4 bits (0 to 15) to match the layout.
		rawSpecificData[1] |= BitUtils.createMaskedByte(channelCount, 0, 3, 4);
		
		return rawSpecificData;
	}

	@Nonnull
	@Override
	public SampleType getSampleType() {
		return SampleType.AUDIO_SAMPLE;
	}

	/**
	 * Audio samples are not inspected. The sample time is returned unchanged.
	 */
	@Override
	public long validateSample(@Nonnull final ByteBuffer buffer, final long sampleTimeNano, @Nullable final URL contentSource) throws ContentException {
		return sampleTimeNano;
	}
}
