/*
 * Chooses the QoE formula from the configured model type:
 * MODEL_USING_PLAYBACK_AND_NETWORK_FEATURES gets the playback-and-network evaluator, and any other
 * type gets the network-only evaluator.
 */
package com.amazon.avod.content.urlvending

import com.amazon.avod.util.DLog

public object QoeEvaluatorFactory {
    /**
     * Provide a new QoeEvaluator object, with a selected model type
     */
    public fun newQoeEvaluator(qoeConfig: QoeConfigInterface) : QoeEvaluator {
        if (qoeConfig.getQoeModelType() === QoeModelType.MODEL_USING_PLAYBACK_AND_NETWORK_FEATURES) {
            DLog.logf("QoeEvaluator is created with MODEL_USING_PLAYBACK_AND_NETWORK_FEATURES.")
            return QoeEvaluatorUsingPlaybackAndNetworkFeatures(qoeConfig)
        }
        DLog.logf("QoeEvaluator is created with MODEL_USING_NETWORK_FEATURES.")
        return QoeEvaluatorUsingNetworkFeatures(qoeConfig)
    }
}
