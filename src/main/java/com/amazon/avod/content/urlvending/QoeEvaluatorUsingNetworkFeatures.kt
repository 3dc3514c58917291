package com.amazon.avod.content.urlvending

/**
 * [QoeEvaluatorUsingNetworkFeatures] recalculates the QoE value every time it receives a notification. The formula is
 * <pre><code>
 * qoe = <br/>
 * (bandwidthChangeinBps/averageBandwidthInBps) x b1 <br/>
 * - (latencyChangeinMillis/averageLatencyInMillis) x l1 <br/>
 * - (averageManifestLatencyChangeinMillis/averageManifestLatencyInMillis) x l2 <br/>
 * + bandwidthInBps x b3 <br/>
 * - averageLatencyInMillis x l3 <br/>
 * - averageManifestLatencyInMillis x l4 <br/>
 * </code></pre>
 * The weight of each feature comes from the [QoeConfigInterface].
 * */
public class QoeEvaluatorUsingNetworkFeatures(qoeConfig: QoeConfigInterface) : QoeEvaluator(qoeConfig) {
    /**
     * Rising bandwidth raises the score; rising latency and manifest latency lower it.
     */
    override fun reCalculateQoe() {
        qoeValue =
                bandwidthChangeInput -
                latencyChangeInput -
                manifestLatencyChangeInput +
                bandwidthInput -
                latencyInput -
                manifestLatencyInput
    }
}
