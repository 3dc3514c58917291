package com.amazon.avod.content.urlvending;

import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.AudioStreamType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility methods around {@link AudioTrackMetadata}.
 */
public class AudioTrackUtils {
    /** Audio configuration value that marks an otherwise surround track as stereo. */
    private static final String DASH_EC3_STEREO_AUDIO_CONFIGURATION_VALUE = "A000";
    /** Language code used to identify audio tracks as not assigned to a language. */
    public static final String UNKNOWN_LANGUAGE = "unknown";

    /**
     * Computes the list of audio language codes for the given audio track IDs.
     * If there is exactly one metadata entry, its language is returned.
     * Otherwise the audio track IDs are matched against the metadata, in the order of the IDs.
     * If nothing matches, falls back to the language of the default audio track.
     * If even that fails, returns an empty language list.
     */
    @Nonnull
    public static ImmutableList<String> getAudioLanguageCodes(@Nonnull final ImmutableList<String> audioTrackIds,
                                                              @Nonnull final ImmutableList<AudioTrackMetadata> metadataList) {
        Preconditions.checkNotNull(audioTrackIds, "audioTrackIds");
        Preconditions.checkNotNull(metadataList, "metadataList");

        // A single entry wins outright. Its language is returned even when its id matches none of
        // the requested ids, or when the id list is empty. An empty metadata list skips this and
        // ends with an empty result.
        if (metadataList.size() == 1) {
            // Only one audio track, so its language is the only candidate
            return ImmutableList.of(metadataList.get(0).getLanguageCode());
        }

        // Attempt to find the language codes for all the interesting audio ids.
        // This is intentionally a LinkedSet set so that the order we add elements is by the order they are matched.
        Set<String> bundledAudioLanguageCodes = Sets.newLinkedHashSet();
        // The ids drive the outer loop, so the result follows the requested order. The linked set
        // drops repeated languages and keeps each at its first position. For example, ids [b, a]
        // against a=en, b=fr, c=fr give [fr, en].
        for (String interestingAudioTrackId : audioTrackIds) {
            for (AudioTrackMetadata metadata: metadataList) {
                if (metadata.getAudioTrackId().equals(interestingAudioTrackId)) {
                    bundledAudioLanguageCodes.add(metadata.getLanguageCode());
                }
            }
        }

        if (!bundledAudioLanguageCodes.isEmpty()) {
            // We have found audio tracks to match interesting audio track IDs
            return ImmutableList.copyOf(bundledAudioLanguageCodes);
        }

        // Fall back to the language of the default audio track.
        for (AudioTrackMetadata metadata: metadataList) {
            // The first flagged track in list order decides, and later defaults are ignored.
            if (metadata.getIsDefaultAudioTrack()) {
                return ImmutableList.of(metadata.getLanguageCode());
            }
        }

        return ImmutableList.of();
    }

    /**
     * Same as {@link #getAudioLanguageCodes(ImmutableList, ImmutableList)}, but grabs the "best" language to use.
     * If we are unable to compute any languages, it returns null.
     */
    @Nullable
    public static String getDefaultLanguageCode(@Nonnull ImmutableList<String> audioTrackIds,
                                                @Nonnull ImmutableList<AudioTrackMetadata> metadataList) {
        Preconditions.checkNotNull(audioTrackIds, "audioTrackIds");
        Preconditions.checkNotNull(metadataList, "metadataList");
        final ImmutableList<String> audioLanguageCodes = getAudioLanguageCodes(audioTrackIds, metadataList);
        // This is empty only when the metadata list is empty, or when it has several entries with
        // no id match and no default track.
        if (audioLanguageCodes.isEmpty()) {
            return null;
        } else {
            // Just get the first value
            return audioLanguageCodes.get(0);
        }
    }

    /**
     * Maps an {@link AudioFormat} to a stream type FourCC.
     */
    @Nonnull
    public static String convertAudioFormatToFourCC(@Nonnull final AudioFormat audioFormat) throws ContentException {
        Preconditions.checkNotNull(audioFormat, "audioFormat");
        // Formats other than these three throw, so a new AudioFormat constant needs its own case
        // to be convertible.
        switch (audioFormat) {
            case AC_3_7_1:
                return AudioStreamType.ATMOS.getFourCC();
            case AC_3_5_1:
                return AudioStreamType.DDP.getFourCC();
            case STEREO:
                return AudioStreamType.AACL.getFourCC();
            default: {
                throw new ContentException(ContentException.ContentError.UNKNOWN_AUDIO_TRACK,
                        String.format(Locale.US,"Unknown audio stream type %s.", audioFormat));
            }
        }
    }

    /**
     * Maps a stream type FourCC to an {@link AudioFormat}. Atmos and DDP map to their surround formats,
     * everything else maps to {@code AudioFormat#STEREO}.
     */
    @Nonnull
    public static AudioFormat convertFourCCToAudioFormat(@Nonnull final String fourCC, @Nullable final String audioConfig) {
        Preconditions.checkNotNull(fourCC, "fourCC");
        final AudioFormat audioFormat;
        // Matching ignores case. An unrecognized FourCC falls back to stereo instead of failing as
        // the reverse mapping does.
        if (AudioStreamType.ATMOS.getFourCC().equalsIgnoreCase(fourCC)) {
            audioFormat = AudioFormat.AC_3_7_1;
        } else if (AudioStreamType.DDP.getFourCC().equalsIgnoreCase(fourCC)) {
            audioFormat = AudioFormat.AC_3_5_1;
        } else {
            audioFormat = AudioFormat.STEREO; // Everything that's not Atmos or DDP is treated as Stereo
        }

        // A surround format with the stereo audio configuration value is treated as stereo.
        if (audioFormat != AudioFormat.STEREO
                && audioConfig != null
                && audioConfig.equalsIgnoreCase(DASH_EC3_STEREO_AUDIO_CONFIGURATION_VALUE)) {
            // Only a surround result is downgraded. A null configuration keeps the format chosen
            // from the FourCC.
            return AudioFormat.STEREO;
        } else {
            return audioFormat;
        }
    }

    /**
     * @return the audio formats that are available in the given {@link StreamIndex} objects and that
     *         the device can play.
     */
    @Nonnull
    public static ImmutableSet<AudioFormat> getAvailableAudioFormats(@Nonnull final List<StreamIndex> streamIndexes) {
        Preconditions.checkNotNull(streamIndexes, "streamIndices");

        final ImmutableSet.Builder<AudioFormat> availableFormatsFromUrls = ImmutableSet.builder();

        // Compute the available audio formats based on what we map into "AudioFormat" objects
        for (final StreamIndex streamIndex: streamIndexes) {
            for (final QualityLevel qualityLevel : streamIndex.getSortedQualityLevels(0)) {
                // Quality levels without a FourCC are skipped. Because the configuration passed is
                // null, Atmos and DDP levels are never downgraded to stereo here.
                if (qualityLevel.getFourCC() != null) {
                    // No audio configuration is known here, so a null value is passed
                    availableFormatsFromUrls.add(convertFourCCToAudioFormat(qualityLevel.getFourCC(), null));
                }
            }
        }

        // Compute the highest audio format the device supports
        AudioFormat maxDeviceAudioFormat = AudioFormat.DEFAULT;
        final boolean isDolbyDigitalPlusSupported = DeviceCapabilityConfig.getInstance().supportsDolby51();
        final boolean isDolbyDigitalPlusWithAtmosSupported = DeviceCapabilityConfig.getInstance().isDolbyDigitalPlusWithAtmosSupported();
        if (isDolbyDigitalPlusSupported) {
            maxDeviceAudioFormat = AudioFormat.AC_3_5_1;
        }
        // This is checked after the 5.1 flag, so Atmos support wins when both are set. It also
        // raises the maximum to 7.1 even if the 5.1 flag is false.
        if (isDolbyDigitalPlusWithAtmosSupported) {
            maxDeviceAudioFormat = AudioFormat.AC_3_7_1;
        }

        // Return all the audio formats that fall within the max that a device can play
        final Sets.SetView<AudioFormat> supportedAndAvailable = Sets.intersection(availableFormatsFromUrls.build(), AudioFormat.getLessThanOrEqualFormats(maxDeviceAudioFormat));
        // The intersection is a live view over its inputs, and the copy freezes it. The result is
        // empty when no quality level carries a FourCC.
        return supportedAndAvailable.immutableCopy();
    }
}
