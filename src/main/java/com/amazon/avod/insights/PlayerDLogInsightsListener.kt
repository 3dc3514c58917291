package com.amazon.avod.insights

/**
 * Interface for listening to d-log lines.
 */
interface PlayerDLogInsightsListener {
    /**
     * Method to listen for new d-log lines.
     * @param logline [String] - d-log line
     * @param level [String] - log level of the line
     */
    fun onLogLine(logline: String, level: String)

    /**
     * Flag to enable/disable the dLog insights feature.
     */
    fun getInsightsConfig(): Boolean

    /**
     * Flag to enable/disable the Android d-log insights feature.
     */
    fun getAndroidLogConfig(): Boolean
}
