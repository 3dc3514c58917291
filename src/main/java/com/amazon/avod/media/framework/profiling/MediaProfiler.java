package com.amazon.avod.media.framework.profiling;

/**
 *  Allows the tagging of start/stop events for a given metric.  The purpose is to aid in identifying bottlenecks 
 *  when initial profiling is done.
 */
public interface MediaProfiler {
    /**
     * Starts tracking whatever metric is identified by the given {@code String}.
     */
    void start(final String metric);
    
    /**
     * Stops tracking whatever metric is identified by the given {@code String}.
     */
    void stop(final String metric);
    
    /**
     * Metric names for start and stop; both calls must pass the same string to be paired. Two
     * constants with the same value would share one timer.
     */
    class ProfilerMetrics {
        public static final String RTW_DOWNLOAD_MANIFEST = "rtwDownloadManifest";
        public static final String RTW_LOAD_MANIFEST_FROM_DISK = "rtwLoadManifestFromDisk";
        public static final String RTW_PARSE_MANIFEST = "rtwParseManifest";
        public static final String RTW_GET_STREAMING_URL = "rtwGetStreamingUrl";
        public static final String RTW_GET_PLAYREADY_LICENSE = "rtwGetPlayReadyLicense";
        public static final String RTW_PREPARING_STATE = "rtwInPreparingState";
        public static final String RTW_INITIALIZE_RENDERER = "rtwInitializeRenderer";
        public static final String RTW_INITIALIZING_STATE = "rtwInInitializingState";
        public static final String RTW_GET_PLAYBACK_RESOUCES_AUDIOVIDEOURLS = "rtwGetPlaybackResourcesAudioVideoUrls";
    }
}
