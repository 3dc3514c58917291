/*
 * Warnings may carry a message, a throwable, both or neither, while errors always need a message.
 */
package com.norrivan.presentationcommon.core

/**
 * Sends warnings and errors to the remote log.
 */
interface DatadogLogger {
    fun logWarn(message: String? = null, throwable: Throwable? = null)

    fun logError(message: String, throwable: Throwable?)
}
