/*
 * Scores QoE from playback state (bitrate position, front buffer fill, buffering time and count)
 * together with network measures, using the weighted inputs supplied by QoeEvaluator.
 */
package com.amazon.avod.content.urlvending

public class QoeEvaluatorUsingPlaybackAndNetworkFeatures(qoeConfig: QoeConfigInterface) : QoeEvaluator(qoeConfig) {
    /**
     * Combines the weighted playback and network inputs into the QoE value.
     * */
    override fun reCalculateQoe() {
        // Bitrate, buffer and bandwidth terms raise the score, while every latency and buffering
        // term lowers it.
        qoeValue =
                bitrateInput +
                frontBufferSizeInput +
                bandwidthChangeInput -
                latencyChangeInput -
                manifestLatencyChangeInput -
                timeSpentBufferingInput -
                numOfBufferingEventInput +
                bandwidthInput -
                latencyInput -
                manifestLatencyInput
    }
}
