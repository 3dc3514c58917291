package com.amazon.avod.playbackresourcev2;

/** Definition of known model objects available from PRSv2 getPlaybackResources API. */
public enum ResourceV2 {
    /**
     * Renaming a constant changes its name() and valueOf() string.
     */
    PlaybackUrls,
    SyeUrlsV2,
    RapidRecap,
    PlayReadyLicense,
    Widevine2License,
    AuditPings,
    XRayMetadata,
    VodXrayMetadata,
    TrickplayUrls,
    TransitionTimecodes,
    TimedTextUrls,
    PlaybackData;
}
