package com.norrivan.data.core

/**
 * The stop reason MediaVideoDownloaderImpl sets when the user pauses a download.
 */
internal const val DOWNLOAD_PAUSE_REQUEST = 1
