/*
 * Queues a single series poster image. execute turns the URL into a DownloadFile stored at
 * episodeId/guessed file name, then passes it with the series title to DownloadsRepository.create.
 * Unlike the content download, it passes no Wi-Fi-only flag.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.di.UrlService
import com.norrivan.domain.model.DownloadFile
import com.norrivan.domain.repository.DownloadsRepository

class DownloadSeriesPosterImpl(
    private val downloadRepository: DownloadsRepository,
    private val urlService: UrlService,
    getSession: GetSession)
    : UseCaseImpl<DownloadSeriesPosterParams, Unit>(getSession), DownloadSeriesPoster {

    private fun toDownloadFile(
        url: String,
        params: DownloadSeriesPosterParams
    ): DownloadFile {
        return DownloadFile(
            url,
            params.episodeId + "/" + urlService.guessFileName(url)
        )
    }

    override suspend fun execute(params: DownloadSeriesPosterParams) {
        val file = toDownloadFile(params.fileUrl, params)
        downloadRepository.create(listOf(file), params.seriesTitle)
    }
}
