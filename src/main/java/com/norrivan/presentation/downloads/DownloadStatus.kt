/*
 * Pairs a download state with its byte counts, which default to zero.
 */
package com.norrivan.presentation.downloads

data class DownloadStatus (val type : DownloadStatusType, val payload : DownloadStatusPayload = DownloadStatusPayload())
