/*
 * Defines the contract every event shares: a SonarEventType plus one timestamp in milliseconds and
 * one in nanoseconds. The nested enum lists 45 event kinds, including UnmappedEvent.
 */
package com.amazon.avod.sonarclientsdk

import com.amazon.pvsonaractionservice.metricType

interface SonarEvent {
    enum class SonarEventType {
        Acquisition,
        AcquisitionFailure,
        Bitstream,
        Error,
        Network,
        Device,
        DeviceCPU,
        AppCPU,
        Buffer,
        Thermal,
        Battery,
        Rebuffer,
        RebufferEnd,
        RebufferComplete,
        RebufferTimout,
        NetworkChangePoint,
        ObservationTimeout,
        PlaybackStarted,
        PlaybackEnded,
        PlayerClosed,
        PlayerCreated,
        UnmappedEvent,
        Manifest,
        GlobalThroughput,
        GlobalThroughputBitsPerSecond,
        ApplicationThroughputBitsPerSecond,
        BufferDurationRequestEvent,
        ContentBufferDurationEvent,
        PlayerBufferDurationEvent,
        SyeMetricsRequestEvent,
        SyeMetricsEvent,
        PlaybackResumed,
        LiveManifestError,
        ConsumptionId,
        Proxy,
        NetworkClusterLabel,
        NetworkClusterLabelRequestEvent,
        SonarNotificationActiveMonitorEvent,
        SonarNotificationMitigationEvent,
        SessionInitTypeEvent,
        SyeFallbackEvent,
        PlaybackRestartEvent,
        DeviceStatusEvent,
        BitrateCappedEvent,
        SonarCdnRankEvent
    }

    /**
     * Meant for companion objects to implement; getDeviceMetrics returns metricType values, the
     * same key type that the aggregator's metric overloads take.
     */
    interface SonarEventCompanionObject {
        fun getDeviceMetrics(): Collection<metricType>
    }

    val type: SonarEventType

    val timestampInMilliseconds: Long

    /**
     * Nothing here ties this value to timestampInMilliseconds; whether both describe the same
     * instant is up to each implementation.
     */
    val timestampInNanos: Long
}
