package com.amazon.avod.media.playback.support;

import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.service.PlaybackResourceServiceConstants;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reports what the device can play, covering codecs, audio formats, resolutions, HDR, HFR, DRM key
 * handling and bitrate limits. DefaultDeviceCapabilityDetector probes the platform only for HEVC,
 * AV1, Atmos and UHD, and returns fixed answers for the rest. Platforms with other needs supply
 * their own implementation. Callers should treat each answer as device-level, not per-title, and
 * check getSupportedHdrFormats whenever isHdrSupported is true.
 */
public interface DeviceCapabilityDetector {

    /**
     * Returns a set of details on the device playback support.
     *
     * @return {@link PlaybackSupportInfo} details
     */
    @Nonnull
    PlaybackSupportInfo getPlaybackSupportInfo();

    /**
     * Returns the device-level information about what capabilities this device has.
     *
     * @return The information about what capabilities this device has.
     */
    @Nullable
    DeviceCapability getDeviceCapability();

    /**
     * Indicates whether UHD can be supported in the current environment
     *
     * @return true if UHD is supported
     */
    boolean isUhdSupported();

    /**
     * Provides insight into the maximum number of instances of a MediaCodec decoder that can
     * support this device.
     *
     * @param mimeType decoder mime type
     * @param hardwareCodec decoder type: hardware or software
     * @return the maximum number of instances this decoder can support (1 or greater)
     */
    int getMaxSupportedDecoderInstances(@Nonnull String mimeType, boolean hardwareCodec);

    /**
     * Identifies whether an H.265 codec is supported on this device
     *
     * @return true if an h.265 codec is supported on this device
     */
    boolean isHevcSupported();

    /**
     * Identifies whether an AV1 codec is supported on this device
     *
     * @return true if an av1 codec is supported on this device
     */
    boolean isAv1Supported();

    /**
     * Returns whether the device supports either Intra Frame Identifier highlighting or VPS SPS PPS buffer usage
     *
     * @return true if device supports at least one strategy for Adaptive bitrate streaming, false otherwise
     */
    boolean supportsFrameAccurateVariableAspectRatioHandling();

    /**
     * Identifies whether Dolby Digital Plus is supported on this device, without Atmos capability
     *
     * @return true if Dolby Digital Plus is supported
     */
    boolean isDolbyDigitalPlusSupported();

    /**
     * Identifies whether Dolby Digital Plus is supported on this device, with Atmos capability
     *
     * @return true if Dolby Digital Plus with Atmos is supported
     */
    boolean isDolbyDigitalPlusWithAtmosSupported();

    /**
     * Retrieves audio codecs supported by the device.
     *
     * @return list that contains all supported audio codecs.
     */
    @Nonnull
    List<String> getSupportedAudioCodecs();

    /**
     * Identifies whether HD is supported on this device
     *
     * @return true if HD is supported
     */
    boolean isHdSupported();

    /**
     * Identifiers whether HDR is supported on this device.  If this returns true, individual HDR
     * formats should be checked as well to accurately determine support.
     *
     * @return True if HDR is supported.  False otherwise.
     * @see #getSupportedHdrFormats()
     */
    boolean isHdrSupported();

    /**
     * The HDR formats supported by this device.
     *
     * @return An immutable list of HDR formats supported by this device.  May be empty if HDR
     * formats are not supported.
     */
    @Nonnull
    ImmutableList<PlaybackResourceServiceConstants.HdrFormat> getSupportedHdrFormats();

    /**
     * Identifies whether HFR is supported on this device
     *
     * @return true if HFR is supported
     */
    boolean isHfrSupported();

    /**
     * Identifies whether Multi key decryption is supported on this device
     *
     * @param drmHeader the content type
     * @return true if Multi Key decryption supported
     */
    boolean isMultiKeyDecryptionSupported(@Nonnull ContentType drmHeader);

    /**
     * Returns the maximum bitrate that can be sustained. This may
     * change based on the thermal status of the device.
     */
    int getHighestSustainableBitrate();
}
