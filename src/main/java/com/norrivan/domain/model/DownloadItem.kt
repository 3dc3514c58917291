/*
 * Holds one downloadable title's metadata, media URLs, prerolls and per-file download state as an
 * immutable value, and derives the file destinations and overall completion from its download
 * files.
 */
package com.norrivan.domain.model

import java.util.Date

data class DownloadItem(
    val id: String = "",
    val playlistId: String,
    val title: String = "",
    val releaseYear: String = "",
    val synopsis: String = "",
    val expiresDate: Date = Date(),
    val playbackDurationInSeconds: Long = 0L,
    val rating: String = "",
    val durationInSeconds: Double = 0.0,
    val genres: String = "",
    val posterUrl: String = "",
    val videoUrl: String = "",
    val audioUrl: String = "",
    val mpdUrl: String = "",
    val closeCaptionUrl: String = "",
    val prerolls: List<OVXAsset> = listOf(),
    val downloadFiles: List<DownloadFile> = listOf(),
    val canceled: Boolean = false,
    val progress: Int = 0
) {
    /**
     * Computed once on first access; safe to cache because downloadFiles is a val and the list is
     * never replaced in this instance.
     */
    val fileNames: List<String> by lazy { downloadFiles.map { it.destination } }
    /**
     * Uses all, so an item with no download files counts as complete.
     */
    val downloadComplete: Boolean get() = downloadFiles.all { it.complete }
}
