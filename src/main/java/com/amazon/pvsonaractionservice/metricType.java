/*
 * Enumerates the metric names that may appear in telemetry history, each mapped to a camel-case
 * wire string. getValue gives the string for a constant, and forValue returns the constant for a
 * string or null when none matches. Matching is exact, so a string must use the same
 * capitalization as the wire string, for example "cdnName" and not "CDNName".
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * Device and network metrics that the client reports in its telemetry history.
 */
public enum metricType implements NamedEnum {
    /**
     * Declaration order does not affect lookup: every wire string here differs from all the
     * others, so at most one constant can match.
     */
    NETWORK_THROUGHPUT("networkThroughput"),
    CONSUMPTION_ID("consumptionId"),
    CDN_NAME("cdnName"),
    NETWORK_LATENCY("networkLatency"),
    WIDTH_PIXELS("widthPixels"),
    VIDEO_BITRATE_BPS("videoBitrateBps"),
    ORIGIN_NAME("originName"),
    HEIGHT_PIXELS("heightPixels"),
    GLOBAL_THROUGHPUT("globalThroughput"),
    /**
     * GLOBAL_THROUGHPUT and GLOBAL_THROUGHPUT_BITS_PER_SECOND are separate constants with separate
     * strings; forValue("globalThroughput") returns only the former.
     */
    GLOBAL_THROUGHPUT_BITS_PER_SECOND("globalThroughputBitsPerSecond"),
    CONNECTION_TYPE("connectionType"),
    WIFI_SIGNAL_STRENGTH("wifiSignalStrength"),
    VIDEO_PLAYER_BUFFER_MAX_DURATION_MILLIS("videoPlayerBufferMaxDurationMillis"),
    VIDEO_PLAYER_BUFFER_DURATION_MILLIS("videoPlayerBufferDurationMillis"),
    VIDEO_CONTENT_BUFFER_MAX_DURATION_MILLIS("videoContentBufferMaxDurationMillis"),
    VIDEO_CONTENT_BUFFER_DURATION_MILLIS("videoContentBufferDurationMillis"),
    THERMAL_STATUS("thermalStatus"),
    REBUFFER_TYPE("rebufferType"),
    POWER_SAVE_MODE("powerSaveMode"),
    NETWORK_CLUSTER_LABEL("networkClusterLabel"),
    MANIFEST_ACQUISITION_TIME("manifestAcquisitionTime"),
    LIVE_MANIFEST_STATUS("liveManifestStatus"),
    DOWNLOAD_TIME("downloadTime"),
    CELLULAR_SIGNAL_STRENGTH("cellularSignalStrength"),
    CDN_RANKINGS("cdnRankings"),
    BUFFER_FULLNESS("bufferFullness"),
    BATTERY_PERCENT("batteryPercent"),
    AUDIO_PLAYER_BUFFER_MAX_DURATION_MILLIS("audioPlayerBufferMaxDurationMillis"),
    AUDIO_PLAYER_BUFFER_DURATION_MILLIS("audioPlayerBufferDurationMillis"),
    AUDIO_CONTENT_BUFFER_MAX_DURATION_MILLIS("audioContentBufferMaxDurationMillis"),
    AUDIO_CONTENT_BUFFER_DURATION_MILLIS("audioContentBufferDurationMillis"),
    AUDIO_BITRATE_BPS("audioBitrateBps"),
    APPLICATION_THROUGHPUT_BITS_PER_SECOND("applicationThroughputBitsPerSecond"),
    VIDEO_DIVERGENCE("videoDivergence"),
    SYE_EGRESS_POINT("syeEgressPoint"),
    PACKETS_LOST_PCT("packetsLostPct"),
    PACKETS_LOST("packetsLost"),
    NATIVE_MAX_MEMORY_MB("nativeMaxMemoryMb"),
    NATIVE_CURRENT_MEMORY_MB("nativeCurrentMemoryMb"),
    CPU_USAGE("cpuUsage"),
    BITRATE_CAPPED_VALUE_IN_BPS("bitrateCappedValueInBps"),
    APP_MAX_MEMORY_MB("appMaxMemoryMb"),
    APP_CURRENT_MEMORY_MB("appCurrentMemoryMb"),
    APP_CPU_USAGE("appCpuUsage"),
    BUFFER_DURATION_REQUEST("bufferDurationRequest"),
    /**
     * BITRATE_BPS ("bitrateBps") is distinct from VIDEO_BITRATE_BPS and AUDIO_BITRATE_BPS;
     * forValue compares whole strings and never matches on a part of one.
     */
    BITRATE_BPS("bitrateBps");

    private final String strValue;

    private metricType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Exact, case-sensitive match on the string value. Unmatched strings return null, and a null
     * argument throws NullPointerException.
     */
    @Nullable
    public static metricType forValue(final String value) {
        Preconditions.checkNotNull(value);

        // A miss walks every constant, so an unknown string costs one comparison per constant
        // before null is returned.
        for (final metricType enumVal : values()) {
            if (enumVal.strValue.equals(value)) {
                return enumVal;
            }
        }
        return null;
    }
}
