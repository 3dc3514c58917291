package com.amazon.avod.sonarclientsdk.platform.util

/**
 * Constants required for features logic calculations will be defined in this class
 */
object Constants {
    /**
     * this a threshold value which is used to identify if there is drop in throughput
     */
    const val NETWORK_TPUT_REGRESSION_THRESHOLD = 2.0
    /**
     * this a threshold value which is used to identify if there is spike in latency
     */
    const val NETWORK_LATENCY_SPIKE_THRESHOLD = 2.0
    /**
     * this constants is used to decide if a sample window is Fault window.
     */
    const val NETWORK_DEGRADATION_FAULT_WINDOW_SAMPLE_SIZE = 5
    /**
     * this constants is used to decide if a sample window is Steady window.
     */
    const val NETWORK_DEGRADATION_STEADY_WINDOW_SAMPLE_SIZE = 10

    /**
     * The maximum allowed value for the network request - response latency, computed by sonar
     * client sdk.
     */
    const val MAX_PLAYBACK_NETWORK_LATENCY_MS = 500L
}
