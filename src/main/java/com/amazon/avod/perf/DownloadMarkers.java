/*
 * One shared Marker instance; conditionals match markers by identity, so code must reuse this
 * constant.
 */
package com.amazon.avod.perf;

public class DownloadMarkers {
    public static final Marker PLAYBACK_PERF_WRITABLE_CACHE_RECORD_STATE =
            new Marker("PLAYBACK_PERF_WRITABLE_CACHE_RECORD_STATE");
}
