/*
 * Pairs a download's origin and destination; downloadId starts at 0L and complete at false.
 */
package com.norrivan.domain.model

data class DownloadFile(
    val origin: String,
    val destination: String,
    val downloadId: Long = 0L,
    val complete: Boolean = false,
)
