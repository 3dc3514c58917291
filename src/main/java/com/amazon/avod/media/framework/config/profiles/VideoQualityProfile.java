package com.amazon.avod.media.framework.config.profiles;

/**
 * Defines the video quality profiles that
 * can be combined to create {@link ThirdPartyProfileName}
 */
public enum VideoQualityProfile {
    /**
     * Standard Definition (SD)
     */
    SD,
    /**
     * High Definition (HD)
     */
    HD,
    /**
     * Ultra High Definition (UHD)
     */
    UHD
}
