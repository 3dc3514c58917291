package com.amazon.avod.playback.renderer;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * List of renderer plugins available.
 */

public enum RendererSchemeType {
    // Each entry states whether its decoder and its DRM scheme are hardware accelerated.
    OMXIL("OMX", true, true),
    MEDIACODEC_MEDIADRM("MCMD", true, true),
    MEDIACODEC_SOFTWAREPLAYREADY("MCPR", true, false),
    VISUAL_ON("VO", false, false),
    SYE("SYE", true, false),
    GENERIC("TEST", false, false);

    /**
     * Short-hand notion to refer to this plugin that can be used on log strings
     */
    @Nonnull
    private final String mShorthand;

    /**
     * Whether the decoder portion of the pipeline is hardware accelerated.
     */
    private final boolean mIsHardwareDecoder;

    /**
     * Whether the DRM portion of the pipeline is hardware accelerated.
     */
    private final boolean mIsHardwareDrm;

    private RendererSchemeType(@Nonnull final String shorthand, final boolean isHardwareDecoder,
            final boolean isHardwareDrm) {
        mShorthand = Preconditions.checkNotNull(shorthand, "shorthand");
        mIsHardwareDecoder = isHardwareDecoder;
        mIsHardwareDrm = isHardwareDrm;
    }

    /**
     * Get the RendererSchemeType that corresponds to the given candidate string.
     *
     * @param candidate The candidate string to use to find the RendererSchemeType.
     * @return an Optional containing a RendererSchemeType, or Optional.absent() if the candidate is a null string, or no corresponding
     *         RendererSchemeType is found.
     */
    @Nonnull
    public static Optional<RendererSchemeType> fromSchemeString(@Nullable final String candidate) {
        // Matching is against the enum name, trimmed and case-insensitive, so " omxil " yields
        // OMXIL; the shorthand such as "OMX" does not match. Null, blank or unknown input is
        // logged and yields absent, never an exception.
        if (null == candidate) {
            PlayerDLog.warnf("Input scheme string was null, returning absent!");
            return Optional.<RendererSchemeType>absent();
        }
        final String stripedCandidate = candidate.trim();

        // Only these four names are matched; "SYE" and "GENERIC" fall through to absent.
        if (stripedCandidate.equalsIgnoreCase(OMXIL.toString())) {
            return Optional.of(OMXIL);
        }
        if (stripedCandidate.equalsIgnoreCase(MEDIACODEC_MEDIADRM.toString())) {
            return Optional.of(MEDIACODEC_MEDIADRM);
        }
        if (stripedCandidate.equalsIgnoreCase(MEDIACODEC_SOFTWAREPLAYREADY.toString())) {
            return Optional.of(MEDIACODEC_SOFTWAREPLAYREADY);
        }
        if (stripedCandidate.equalsIgnoreCase(VISUAL_ON.toString())) {
            return Optional.of(VISUAL_ON);
        }
        
        // Logs the untrimmed input, so surrounding whitespace appears in the message.
        PlayerDLog.warnf("No matching Renderer scheme type found for: %s, returning absent!", candidate);
        return Optional.absent();
    }

    /**
     * fromSchemeString compares against this value, so returning anything other than name() would
     * change which strings parse.
     */
    @Nonnull
    @Override
    public String toString() {
        return name();
    }

    @Nonnull
    public String getShorthand() {
        return mShorthand;
    }

    /**
     * @return {@code true} if either the decoder or the DRM scheme are hardware accelerated.
     */
    public boolean isHardwareAccelerated() {
        // True if either part is hardware. For example, MEDIACODEC_SOFTWAREPLAYREADY is true
        // through its decoder alone, while VISUAL_ON and GENERIC are false.
        return mIsHardwareDecoder || mIsHardwareDrm;
    }

    /**
     * @return {@code true} if the DRM scheme is hardware accelerated.
     */
    public boolean isHardwareDrm() {
        return mIsHardwareDrm;
    }
}
