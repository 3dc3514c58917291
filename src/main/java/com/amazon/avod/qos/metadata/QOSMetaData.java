/*
 * Defines the string and integer constants used as QOS metadata keys and values, and a fixed map
 * from plugin names to attribute keys. The class has no behaviour, only public static final
 * fields. The map is built once, when the class is initialized, and cannot be modified afterwards.
 */
package com.amazon.avod.qos.metadata;

import com.google.common.collect.ImmutableMap;

/**
 * Constants used as QOS metadata keys and values.
 */
public class QOSMetaData {
    public static final String DOWNLOADED_PLAYBACK = "FullyDownloaded";
    public static final String PROGRESSIVE_PLAYBACK = "Progressive";
    public static final String XRAY = "XRay";
    /**
     * The three severities are ordered by number: FATAL is 2, HIGH is 3 and LOW is 4. A smaller
     * value goes with a more severe name, so code that compares severities numerically treats 2 as
     * the worst.
     */
    public static final int ERROR_SEVERITY_FATAL = 2;
    public static final int ERROR_SEVERITY_HIGH = 3;
    public static final int ERROR_SEVERITY_LOW = 4;
    public static final String START_DOWNLOAD = "StartDownload";
    public static final String RESUME_DOWNLOAD = "ResumeDownload";
    public static final String STREAMING_PLAYBACK = "Streaming";
    public static final String BUFFERING = "Buffer";
    public static final String SEEKING = "Seeking";

    /**
     * The MB suffix appears only in the constant names. The key strings themselves carry no unit,
     * so anything that reads these keys must apply the megabyte scale itself.
     */
    public static final String JAVA_HEAP_MAX_MB = "javaHeapMax";
    public static final String NATIVE_MEMORY_MAX_MB = "nativeMemoryMax";
    public static final String JAVA_HEAP_SESSION_AVERAGE_MB = "javaHeapSessionAverage";
    public static final String NATIVE_MEMORY_SESSION_AVERAGE_MB = "nativeMemorySessionAverage";
    public static final String ADDITIONAL_DEVICE_PROPERTIES = "additionalDeviceProperties";

    public static final String START_TIME_NOTE = "startTimeNote";
    public static final String WEBLAB = "Weblab";
    public static final String STREAMING_QUALITY_PREF = "streamingQualityPref";
    public static final String MEDIA_QUALITY = "MediaQuality";

    public static final String HARDWARE_ACCELERATION = "hwAccl";
    public static final String NEON_SUPPORT = "neon";
    public static final String CORE_FREQUENCY = "coreFreq";
    public static final String NUMBER_OF_CORES = "cores";
    public static final String VIDEO_FOURCC = "videoFourCC";
    public static final String AUDIO_FOURCC = "audioFourCC";
    public static final String CRITICAL_PERF_COUNT = "criticalPerfCount";
    public static final String MAJOR_PERF_COUNT = "majorPerfCount";
    public static final String MINOR_PERF_COUNT = "minorPerfCount";
    public static final String PERFORMANCE_SUMMARY = "performanceDegradationEvents";
    public static final String STREAM_META_DATA = "streamMetaData";
    /**
     * Maps each plugin name to the attribute key it reports under. The two keys here are written
     * as literals that match XRAY_FOR_TITLE and XRAY_FOR_USER, so renaming those constants does
     * not update this map. Looking up any other name returns null. If the same key is put twice,
     * ImmutableMap's build() throws IllegalArgumentException while the class is initializing.
     */
    public static final ImmutableMap<String, String> PLUGIN_NAME_TO_AVAILABILITY_ATTRIBUTES_MAP = ImmutableMap.<String,String>builder()
            .put("XrayForTitle", "drakeAvailable")
            .put("XrayForUser", "drakeEnabled")
            .build();

    /**
     * These are plain key strings with no structure between them. BATTERY_INFO and the BATTERY_*
     * values are independent constants, and the code ties none of them to another.
     */
    public static final String ABI = "Abi";
    public static final String BATTERY_INFO = "battery";
    public static final String BATTERY_POWER_SOURCE = "power";
    public static final String BATTERY_LEVEL = "level";
    public static final String BATTERY_LEVEL_DROP = "levelDrop";
    public static final String BATTERY_HEALTH = "health";
    public static final String BATTERY_VOLTAGE = "volt";
    public static final String BATTERY_TEMPERATURE = "temp";
    public static final String BATTERY_STATUS = "stat";
    public static final String PRECACHE_NOTE = "Precache";
    public static final String DISPLAY_INFO = "DisplayInfo";

    /**
     * User Flow Events.
     */
    public static final String REQUEST = "Request";
    public static final String RESPONSE = "Response";
    /**
     * These values equal the keys of PLUGIN_NAME_TO_AVAILABILITY_ATTRIBUTES_MAP, so a user-flow
     * event name can be used directly to look up its availability attribute.
     */
    public static final String XRAY_FOR_TITLE = "XrayForTitle";
    public static final String XRAY_FOR_USER = "XrayForUser";

    /**
     * Report Event Version.
     */
    public static final String REPORT_EVENT_VERSION = "1";

    /**
     * DD+ Track.
     */
    public static final String RENDERER_SCHEME = "RendererScheme";
    public static final String RENDERER_INFO = "rendererInfo";
    public static final String DD_PLUS_TIME_MILLIS = "ddPlusTimeInMillis";
    public static final String HDMI_TIME_MILLIS = "hdmiTimeInMillis";

    /**
     * First playback Breakdown
     */
    public static final String FIRST_PLAYBACK_AFTER_STARTUP = "FirstPlaybackAfterStartup";

}
