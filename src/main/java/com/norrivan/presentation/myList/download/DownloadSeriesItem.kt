/*
 * Groups a series' downloaded episodes under its title, id and poster; the episode list may be
 * null.
 */
package com.norrivan.presentation.myList.download

data class DownloadSeriesItem(
    val episodes: List<DownloadEpisodeItemViewModel>?,
    val seriesTitle: String,
    val seriesId: String,
    val seriesPoster: String
): DownloadItem
