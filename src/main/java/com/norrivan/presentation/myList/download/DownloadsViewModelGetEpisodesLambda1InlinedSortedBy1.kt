/*
 * Orders episodes by ascending episodeNumber, and the stable sort keeps ties in their order.
 */
package com.norrivan.presentation.myList.download

internal fun List<DownloadEpisodeItemViewModel>.sortedByEpisodeNumber(): List<DownloadEpisodeItemViewModel> {
    return sortedBy { it.episodeNumber }
}
