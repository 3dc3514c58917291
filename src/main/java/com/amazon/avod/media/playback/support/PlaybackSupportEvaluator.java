package com.amazon.avod.media.playback.support;

import com.amazon.avod.media.MediaApi;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.service.PlaybackResourceServiceConstants;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface for getting information about the playback support offered by the device MediaCodecs.
 */
@MediaApi
public interface PlaybackSupportEvaluator {

    /**
     * Returns true if the device supports HD for the scheme's content type.
     *
     * @param schemeType The scheme to check support with. Required; if null, false is returned.
     * @return true if the device supports HD for the scheme's content type
     */
    boolean isHdSupported(@Nullable RendererSchemeType schemeType);

    /**
     * Returns true if the device supports UHD for the scheme's content type.
     *
     * @param schemeType The scheme to check support with. Required; if null, false is returned.
     * @return true if the device supports UHD for the scheme's content type
     */
    boolean isUhdSupported(@Nullable RendererSchemeType schemeType);

    /**
     * Returns true if the device supports AV1 for the scheme's content type.
     *
     * @param schemeType The scheme to check support with. Required; if null, false is returned.
     * @return true if the device supports AV1 for the scheme's content type
     */
    boolean isAv1Supported(@Nullable RendererSchemeType schemeType);

    /**
     * Returns true if the device supports HEVC for the scheme's content type.
     *
     * @param schemeType The scheme to check support with; may be null.
     * @return true if the device supports HEVC for the scheme's content type
     */
    boolean isHevcSupported(@Nullable RendererSchemeType schemeType);

    /**
     * The device supports Dolby Digital Plus if it can play back the audio codec.
     *
     * @param schemeType The scheme to check Dolby Digital Plus support with. Required; if null,
     * false is returned.
     * @return true if the device supports Dolby Digital Plus for the scheme's content type
     */
    boolean isDolbyDigitalPlusSupported(@Nullable RendererSchemeType schemeType);

    /**
     * Returns true if the device is capable of rendering HDR video.
     *
     * @param schemeType The scheme to check HDR support with. Required; if null, false is
     * returned.
     * @return true if the device supports HDR for the scheme's content type
     */
    boolean isHdrSupported(@Nullable RendererSchemeType schemeType);

    /**
     * Returns true if the device supports High Frame Rate (HFR) for the supplied content type.
     *
     * @param schemeType The scheme to check support with. Required; if null, false is returned.
     * @return true if the device supports HFR for the scheme's content type
     */
    boolean isHfrSupported(@Nullable RendererSchemeType schemeType);

    /**
     * Returns which HDR formats are supported on this device, as a list. If none are supported,
     * returns an empty list.
     *
     * @param schemeType The scheme to check HDR format support with
     * @return the supported HDR formats; never null, but may be empty
     */
    @Nonnull
    ImmutableList<PlaybackResourceServiceConstants.HdrFormat> getSupportedHdrFormats(@Nullable RendererSchemeType schemeType);

    /**
     * Returns a list of the video codecs (i.e. H264, HEVC, VP9, etc.) supported for this
     * scheme's content type. An override may be returned that is more restrictive than the list
     * of actual supported codecs for a device.
     *
     * @param schemeType The scheme that supports the list of codecs
     * @return A list of the video codecs (e.g. ["H264", "HEVC"]) for this schemeType. Will
     *         never be null, but may be empty.
     */
    @Nonnull
    List<String> getDeviceVideoCodecOverride(@Nullable RendererSchemeType schemeType);

    /**
     * Returns a list of the bitrate adaptations supported for this scheme's content type. An
     * override may be returned that is more restrictive than the list of actual supported ABRs
     * for a device.
     *
     * @param schemeType The scheme that supports the list of ABRs
     * @return A list of the bitrate adaptations for this schemeType. Will never be null.
     */
    @Nonnull
    List<String> getDeviceBitrateAdaptationsOverride(@Nullable RendererSchemeType schemeType);

    /**
     * Returns true if the codecs used in multi-key decryption are supported for the given scheme.
     * Will also return false if the provided scheme is null.
     *
     * @param schemeType The scheme to check. If null, false is returned.
     * @param contentType The content type to check
     * @return true if multi-key decryption is supported
     */
    boolean isMultiKeyDecryptionSupported(@Nullable RendererSchemeType schemeType,
                                          @Nonnull ContentType contentType);

    /**
     * Returns info about the level of playback supported for the supplied scheme.
     * @param schemeType The scheme to check support for
     */
    @Nonnull
    PlaybackSupportInfo getPlaybackSupportInfo(@Nullable RendererSchemeType schemeType);
}
