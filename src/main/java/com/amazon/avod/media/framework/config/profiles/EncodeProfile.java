package com.amazon.avod.media.framework.config.profiles;

/**
 * Defines the encode profiles that are combined to create {@link ThirdPartyProfileName}
 */
public enum EncodeProfile {
    /**
     * H264
     */
    AVC,

    /**
     * HEVC / H265
     */
    HEVC,
    
    /**
     * AV1
     */
    AV1
}
