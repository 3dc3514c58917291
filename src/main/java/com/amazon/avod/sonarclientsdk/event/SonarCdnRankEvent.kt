/*
 * Wraps a CDN rank list as a Sonar event and reports it as a single JSON-string metric.
 * deconstruct builds its map by walking the companion's metric set.
 */
package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.pvsonaractionservice.CdnInfo
import com.amazon.pvsonaractionservice.metricType
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * A Sonar event that includes the CDN rank list.
 */
class SonarCdnRankEvent(val cdnRankList: List<CdnInfo>) : SonarEvent(SonarEventType.SonarCdnRankEvent) {

    public override fun deconstruct(): Map<metricType, Any> {
        val map = HashMap<metricType, Any>()
        for (type in DEVICE_METRICS) {
            // Keys come only from DEVICE_METRICS, so the map holds one CDN_RANKINGS entry. The 0
            // branch runs only if that set gains types.
            map[type] = when (type) {
                metricType.CDN_RANKINGS -> ObjectMapper().writeValueAsString(cdnRankList)
                else -> 0
            }
        }
        return map
    }

    companion object : SonarEventCompanionObject {
        const val id = "SonarCdnRankEvent"
        private val DEVICE_METRICS = setOf(metricType.CDN_RANKINGS)

        /**
         * JvmStatic lets getDeviceMetricsByEventClass find this method by reflection. Without it,
         * that lookup falls back to an empty set.
         */
        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = DEVICE_METRICS
    }
}
