/*
 * Carries one snapshot of video and audio player buffer fill and capacity in milliseconds, stamped
 * with a nanosecond timestamp, as a PlayerBufferDurationEvent. Callers build it through
 * Factory.createEvent. Consumers read it back as metrics through deconstruct, whose keys come from
 * the same DEVICE_METRICS set that getDeviceMetrics exposes.
 */
package com.amazon.avod.sonarclientsdk.platform.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.pvsonaractionservice.metricType

/**
 * Container for any Player buffer duration information which needs to be sent to any interested party for audio and video content.
 */
public class SonarPlayerBufferDurationEvent(
        timestampInNanos: Long,
        private val videoBufferDurationMillis: Long,
        private val videoBufferMaxDurationMillis: Long,
        private val audioBufferDurationMillis: Long,
        private val audioBufferMaxDurationMillis: Long)
    : SonarEvent(SonarEventType.PlayerBufferDurationEvent, timestampInNanos) {
    /**
     * Factory to create a [SonarPlayerBufferDurationEvent].
     */
    public abstract class Factory {
        public companion object {
            public fun createEvent(
                    timestampInNanos: Long,
                    videoBufferDurationMillis: Long,
                    videoBufferMaxDurationMillis: Long,
                    audioBufferDurationMillis: Long,
                    audioBufferMaxDurationMillis: Long): SonarPlayerBufferDurationEvent {
                return SonarPlayerBufferDurationEvent(
                        timestampInNanos,
                        videoBufferDurationMillis,
                        videoBufferMaxDurationMillis,
                        audioBufferDurationMillis,
                        audioBufferMaxDurationMillis)
            }
        }
    }

    /**
     * Adds one entry for each metric in DEVICE_METRICS, so the map has exactly four keys. For
     * example, video 1500 of 30000 and audio 1200 of 30000 appear as those four numbers under
     * their matching keys.
     */
    override fun deconstruct(): Map<metricType, Any> {
        val map = HashMap<metricType, Any>()
        for (type in DEVICE_METRICS) {
            map[type] = when (type) {
                metricType.VIDEO_PLAYER_BUFFER_DURATION_MILLIS -> videoBufferDurationMillis
                metricType.VIDEO_PLAYER_BUFFER_MAX_DURATION_MILLIS -> videoBufferMaxDurationMillis
                metricType.AUDIO_PLAYER_BUFFER_DURATION_MILLIS -> audioBufferDurationMillis
                metricType.AUDIO_PLAYER_BUFFER_MAX_DURATION_MILLIS -> audioBufferMaxDurationMillis
                else -> 0L
            }
        }
        return map
    }

    public companion object : SonarEventCompanionObject {
        /**
         * Adding a metric here without a matching when branch makes deconstruct report 0L for it.
         */
        private val DEVICE_METRICS: Set<metricType> = setOf(
                metricType.VIDEO_PLAYER_BUFFER_DURATION_MILLIS,
                metricType.VIDEO_PLAYER_BUFFER_MAX_DURATION_MILLIS,
                metricType.AUDIO_PLAYER_BUFFER_DURATION_MILLIS,
                metricType.AUDIO_PLAYER_BUFFER_MAX_DURATION_MILLIS)

        /**
         * JvmStatic lets Java callers call getDeviceMetrics on the class itself instead of on the
         * Companion instance.
         */
        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = DEVICE_METRICS
    }
}
