/*
 * Mirrors every warning and error both to logcat, through Log, and to a lazily built Datadog
 * Logger, under one tag.
 */
package com.norrivan.presentationcommon.core

import android.util.Log
import com.datadog.android.log.Logger

/**
 * Writes each entry to logcat and to the Datadog logs. The Datadog logger is built on first use,
 * after the SDK has been initialised by the application.
 */
class DatadogLoggerImpl : DatadogLogger {

    /**
     * Datadog's own logcat echo is turned off because logWarn and logError already call Log
     * themselves, which would otherwise print each line twice.
     */
    private val logger: Logger by lazy {
        Logger.Builder()
            .setName(LOGGER_NAME)
            .setLogcatLogsEnabled(false)
            .build()
    }

    override fun logWarn(message: String?, throwable: Throwable?) {
        // Fallback chain: logWarn(throwable = IOException()) with no messages gives
        // "java.io.IOException". With no throwable either, the text is empty.
        val text = message ?: throwable?.message ?: throwable?.javaClass?.name ?: ""
        Log.w(LOGGER_NAME, text, throwable)
        logger.w(text, throwable)
    }

    override fun logError(message: String, throwable: Throwable?) {
        Log.e(LOGGER_NAME, message, throwable)
        logger.e(message, throwable)
    }

    private companion object {
        const val LOGGER_NAME = "EpixLogger"
    }
}
