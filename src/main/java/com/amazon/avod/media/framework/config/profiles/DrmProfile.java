package com.amazon.avod.media.framework.config.profiles;

/**
 * Defines the DRM profiles that are combined to create {@link ThirdPartyProfileName}
 */
public enum DrmProfile {
    /**
     * WidevineL1
     */
    WIDEVINE_L1,
    /**
     * WidevineL3
     */
    WIDEVINE_L3,
    /**
     * PlayReady Software
     */
    PLAYREADY_SOFTWARE
}
