/*
 * Event types in alphabetical order. Renaming a constant changes what is reported, and QoSMetric
 * refers to several of these constants directly.
 */
package com.amazon.avod.qos.metadata;

/**
 * Names of the QoS event types; the constant's name is the event type reported.
 */
public enum QOSEventName {
    BookmarkStartTime,
    CacheStatus,
    CDNSwitch,
    DownloadException,
    DrmAcquired,
    DrmAcquisitionError,
    DrmRequest,
    Error,
    Information,
    PlaybackError,
    PlaybackStart,
    PlaybackStop,
    PlaybackUpdate,
    PlayerSdkDownloadEvent,
    RendererStatus,
    StartPlayback,
    WhisperCache
}
