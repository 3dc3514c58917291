/*
 * Declares an empty marker interface for download list entries.
 */
package com.norrivan.presentation.myList.download

interface DownloadItem
