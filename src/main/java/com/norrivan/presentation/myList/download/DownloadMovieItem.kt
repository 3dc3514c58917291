/*
 * Wraps one download view model as a movie entry in the downloads list.
 */
package com.norrivan.presentation.myList.download

data class DownloadMovieItem(
    val movie: DownloadItemViewModel
): DownloadItem
