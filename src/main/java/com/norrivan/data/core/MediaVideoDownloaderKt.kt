package com.norrivan.data.core

/**
 * Private to this file, so other files cannot reference it.
 */
private const val DOWNLOAD_PAUSE_REQUEST = 1
