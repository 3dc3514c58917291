/*
 * Enumerates the eight download states that details screens can represent.
 */
package com.norrivan.presentation.details.common

enum class DownloadStatus {
    DOWNLOADING, DOWNLOADED, READY_TO_DOWNLOAD, PAUSED, REMOVABLE, EXPIRED, PLAYABLE, INITIALIZING
}
