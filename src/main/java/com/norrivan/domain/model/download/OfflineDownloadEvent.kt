/*
 * Describes one offline download event for a playlist; eventId defaults to zero.
 */
package com.norrivan.domain.model.download

data class OfflineDownloadEvent(
    val eventId: Int = 0,
    val playlistId: String,
    val eventName: OfflineDownloadEventType,
    val cta: String? = null
)
