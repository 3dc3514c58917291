/*
 * Lists the five states a DownloadStatus can report for a download.
 */
package com.norrivan.presentation.downloads

enum class DownloadStatusType{ NOT_FOUND, DOWNLOADED, STARTING, IN_PROGRESS, EXPIRED
}
