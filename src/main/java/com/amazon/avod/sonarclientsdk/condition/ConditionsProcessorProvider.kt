package com.amazon.avod.sonarclientsdk.condition

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext

/**
 *  Condition pipeline provider for passing incoming events to matching processors.
 */
class ConditionsProcessorProvider {
    /**
     * Map of the conditions processor for the sonar event.
     */
    private val conditionProcessorsMap: MutableMap<String, MutableSet<TriggerConditionProcessor>> = mutableMapOf()

    /**
     * Initialize provider with list of available processors.
     *
     * @param sonarContext The sonar context.
     * @param sonarConfig The Sonar config set by the client
     */
    fun initialize (sonarContext: SonarInternalContext, sonarConfig: SonarConfigInterface) {
        // Each call creates fresh processors and overwrites the map entries, so state held by
        // earlier instances is dropped.
        val bufferExhaustionConditionProcessor = BufferExhaustionConditionProcessor(sonarConfig)
        val networkOutageConditionProcessor = NetworkOutageEventConditionProcessor()
        // Passing null makes the processor build its own rolling aggregator from the bootstrap min
        // history count.
        val lowQualityPlaybackConditionProcessor = LowQualityPlaybackConditionProcessor(sonarContext, sonarConfig, null)
        val proactiveReportConditionProcessor = ProactiveReportConditionProcessor(sonarConfig)
        val bitrateFluctuationConditionProcessor = BitrateFluctuationProcessor(sonarContext, sonarConfig)
        val syeFallbackMidStreamConditionProcessor = SyeFallbackMidStreamConditionProcessor()
        val playbackRestartConditionProcessor = PlaybackRestartConditionProcessor()
        val proactiveNetworkDegradationConditionProcessor = ProactiveNetworkDegradationConditionProcessor(sonarContext, sonarConfig)

        conditionProcessorsMap["UnexpectedRebufferEvent"] = mutableSetOf(bufferExhaustionConditionProcessor)
        conditionProcessorsMap["NetworkOutageEvent"] = mutableSetOf(networkOutageConditionProcessor)
        // Each fragment event is routed to three processors. Each keeps its own cooldown, so one
        // event can satisfy several conditions.
        conditionProcessorsMap["FragmentAcquisitionEvent"] = mutableSetOf(lowQualityPlaybackConditionProcessor, bitrateFluctuationConditionProcessor, proactiveNetworkDegradationConditionProcessor)
        // The same instance is registered here and under FragmentAcquisitionEvent, so Sye and
        // fragment bitrates feed one rolling average and one cooldown.
        conditionProcessorsMap["SonarSyeMetricsEvent"] = mutableSetOf(lowQualityPlaybackConditionProcessor)
        conditionProcessorsMap["ProxyEvent"] = mutableSetOf(proactiveReportConditionProcessor)
        conditionProcessorsMap["SonarSyeFallbackMidStreamEvent"] = mutableSetOf(syeFallbackMidStreamConditionProcessor)
        conditionProcessorsMap["SonarPlaybackRestartEvent"] = mutableSetOf(playbackRestartConditionProcessor)

    }

    /**
     * Get set of condition processors that needs to be registered to the incoming event.
     *
     * @param event The Sonar event uniquely identifying incoming event.
     * @return Set of processors which needs to process the incoming event.
     */
    fun getConditionsProcessorForSonarEvent(event: String): Set<TriggerConditionProcessor> {
        // Unknown event names get an empty set instead of null. For known names the map's own
        // mutable set is returned.
        return if (conditionProcessorsMap.containsKey(event)) {
            conditionProcessorsMap[event]!!
        } else {
            mutableSetOf()
        }
    }

    /**
     * Get all processors registered with provider
     *
     * @return  Set of registered condition processors
     */
    fun getConditionProcessors(): Set<TriggerConditionProcessor> {
        // Built as a set, so an instance registered under several keys, such as the low quality
        // processor, appears only once.
        val conditionProcessors: MutableSet<TriggerConditionProcessor> = mutableSetOf()
        for ((_, processors) in conditionProcessorsMap) {
            conditionProcessors.addAll(processors)
        }
        return conditionProcessors
    }
}
