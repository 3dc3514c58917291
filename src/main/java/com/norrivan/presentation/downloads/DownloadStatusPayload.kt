/*
 * Holds downloaded and total byte counts as doubles, both zero by default.
 */
package com.norrivan.presentation.downloads

data class DownloadStatusPayload (
    val downloadedBytes : Double = 0.00,
    val totalBytes : Double = 0.00
)
