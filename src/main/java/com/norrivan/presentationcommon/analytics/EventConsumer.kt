/*
 * Contract for a component whose start call begins consuming analytics events.
 */
package com.norrivan.presentationcommon.analytics

interface EventConsumer {
    fun start()
}
