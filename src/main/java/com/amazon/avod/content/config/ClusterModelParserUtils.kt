package com.amazon.avod.content.config

import com.google.common.collect.ImmutableList

/** Holds default value and utility functions for ClusterLabel */
object ClusterModelParserUtils {

    /**
     * Four entries so that every stats index used below (0, 2 and 3) stays within range when the
     * fallback is returned.
     */
    private val DEFAULT_NETWORK_STATS = listOf(UNDEFINED_VALUE, UNDEFINED_VALUE, UNDEFINED_VALUE, UNDEFINED_VALUE)
    /**
     * Given settingsId as str (from settings file),
     * An example for settingsId as str ("urn:dash:system:omc:settings:2007--t6_Yellowstone_Tier6--v0")
     * We expect settings fileID to be in the [CLUSTER_LABEL_POSITION] e.g. "t6_Yellowstone_Tier6", and return this as cluster label
     */
    fun parseClusterLabel(settingsId: String?): String {
        // For "urn:dash:system:omc:settings:2007--t6_Yellowstone_Tier6--v0" the sections are
        // ["urn:dash:system:omc:settings:2007", "t6_Yellowstone_Tier6", "v0"], so index 1 gives
        // "t6_Yellowstone_Tier6". Null, blank, no "--", or a blank section all give
        // LEGACY_CLUSTER_LABEL.
        val splits = settingsId?.split("--") ?: emptyList()
        return if (settingsId.isNullOrBlank()
            || splits.size <= CLUSTER_LABEL_POSITION
            || splits[CLUSTER_LABEL_POSITION].isBlank()
        ) LEGACY_CLUSTER_LABEL else splits[CLUSTER_LABEL_POSITION]
    }

    /**
     * Given clusterLabel as str (from settingsId in settings file),
     * splits it on "-" and returns the section at [CLUSTER_MODEL_POSITION] as the cluster model version,
     * falling back to [DEFAULT_CLUSTER_MODEL]
     */
    fun parseClusterModelVersion(clusterLabel: String?): String {
        val splits = clusterLabel?.split("-") ?: emptyList()
        // "Legacy", or a label with no "-" such as "t6_Yellowstone_Tier6", gives
        // DEFAULT_CLUSTER_MODEL "v4".
        return if ((clusterLabel == LEGACY_CLUSTER_LABEL || clusterLabel.isNullOrBlank()) || splits.size <= CLUSTER_MODEL_POSITION) {
            DEFAULT_CLUSTER_MODEL
        } else {
            splits[CLUSTER_MODEL_POSITION]
        }
    }

    /**
     * Util function to reference getNetworkStats corresponding to clusterLabel and return corresponding network speed
     */
    fun getAverageThroughputMbps(clusterLabel: String?): Double {
        val revisionTag = parseClusterModelVersion(clusterLabel)
        val stats = getNetworkStats(clusterLabel)
        // Null only when the config maps this label to null. Missing entries come back as the
        // all-undefined default instead.
        return if (stats != null) {
            // Throughput is index 0 in every revision. Latency is index 3 for "v0" and index 2
            // otherwise.
            if (revisionTag == "v0") stats[AVERAGE_THROUGHPUT_INDEX_V0] else stats[AVERAGE_THROUGHPUT_INDEX_DEFAULT]
        } else UNDEFINED_VALUE
    }

    /**
     * Util function to reference cluster model stats corresponding to cluster label and return corresponding latency speed
     */
    fun getAverageLatencyMillis(clusterLabel: String?): Double {
        val revisionTag = parseClusterModelVersion(clusterLabel)
        val stats = getNetworkStats(clusterLabel)
        return if (stats != null) {
            if (revisionTag == "v0") stats[AVERAGE_LATENCY_INDEX_V0] else stats[AVERAGE_LATENCY_INDEX_DEFAULT]
        } else UNDEFINED_VALUE
    }

    private fun getNetworkStats(clusterLabel : String?): ImmutableList<Double>? {
        val revisionTag = parseClusterModelVersion(clusterLabel)
        val clusterModel = ClusterModelConfig.getInstance().clusterModel
        // An unknown revision or label falls back to the default stats, so callers get
        // UNDEFINED_VALUE rather than an exception.
        if (clusterModel != null && clusterModel.containsKey(revisionTag)) {
            val modelStats = clusterModel[revisionTag]
            if (modelStats != null && modelStats.containsKey(clusterLabel)) {
                return modelStats[clusterLabel]
            }
        }
        return ImmutableList.copyOf(DEFAULT_NETWORK_STATS)
    }

    private const val CLUSTER_LABEL_POSITION = 1
    private const val CLUSTER_MODEL_POSITION = 1
    private const val AVERAGE_THROUGHPUT_INDEX_V0 = 0
    private const val AVERAGE_LATENCY_INDEX_V0 = 3
    private const val AVERAGE_THROUGHPUT_INDEX_DEFAULT = 0
    private const val AVERAGE_LATENCY_INDEX_DEFAULT = 2
    private const val DEFAULT_CLUSTER_MODEL = "v4"
    /**
     * Sentinel for "no stats known". Callers must check for it before using the value as a speed
     * or latency.
     */
    const val UNDEFINED_VALUE = -1.0
    const val LEGACY_CLUSTER_LABEL = "Legacy"
}
