/*
 * Carries a poster file URL together with the series title and episode ID it belongs to.
 */
package com.norrivan.domain.useCase

data class DownloadSeriesPosterParams(
    val fileUrl: String,
    val seriesTitle: String,
    val episodeId: String,
)
