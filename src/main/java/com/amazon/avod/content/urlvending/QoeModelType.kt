package com.amazon.avod.content.urlvending

/** The type of model used for calculating the QoE. */
enum class QoeModelType {
    /** Model using network-level features for computing QoE. */
    MODEL_USING_NETWORK_FEATURES,

    /** Model using video-playback and network-level features for computing QoE. */
    MODEL_USING_PLAYBACK_AND_NETWORK_FEATURES
}
