/*
 * Enumerates the five states a download can be reported in.
 */
package com.norrivan.presentation.myList.download

enum class DownloadStatus {
    DOWNLOADING,
    PLAYABLE,
    EXPIRED,
    REMOVABLE,
    INITIALIZING
}
