/*
 * Holds the fixed key strings for metrics in the event metadata sent to PlaybackInsights. Each
 * constant is a compile-time string, so the literal is inlined at every use site and a changed
 * value is what gets emitted.
 */
package com.amazon.avod.media.playback.reporting.insights

/**
 * Defines data key names for metrics data included in event metadata sent to PlaybackInsights.
 */
object PlaybackInsightsDataKeys {

    const val UNIQUE_ID: String = "uniqueId"

    const val DELIVERY_TYPE: String = "deliveryType"

    const val STORAGE_LOCATION: String = "storageLocation"

    const val NOTE: String = "note"

    const val DEVICE_ID = "deviceId"

    const val DEVICE_TYPE_ID = "deviceTypeId"

    const val APP_PACKAGE_NAME = "appPackageName"

    const val APP_VERSION_NAME = "appVersionName"

    const val APP_INSTANCE_ID = "appInstanceId"

    const val PLAYER_INSTANCE_ID = "playerInstanceId"

    const val QOS_REPORTING_CONFIG_VERSION = "qosReportingConfigVersion"

    const val URL_SET_ID = "urlSetId"

    const val WATCH_SESSION_ID = "watchSessionId"

    const val TITLE_ID = "titleId"

    const val ERROR_MESSAGE = "errorMessage"

    const val ERROR_SEVERITY = "errorSeverity"

    const val EVENT_TYPE = "eventType"

    const val EVENT_SUBTYPE = "eventSubtype"

    const val DOWNLOAD_EVENT_SUBTYPE = "downloadEventSubtype"

    const val EVENT_TIMESTAMP = "eventTimestamp"

    /**
     * Unlike the other keys, these two literals start with a capital letter; the constant names do
     * not show this, so the exact strings must be kept when editing.
     */
    const val LOG_TYPE = "LogType"

    const val LOG_VALUE = "LogValue"
}
