package com.amazon.avod.media.framework.config.profiles;

/**
 * Defines the ColorSpace profiles that are combined to
 * create {@link ThirdPartyProfileName}.
 */
public enum ColorSpaceProfile {
    /**
     * HDR color space profile.
     */
    HDR
}
