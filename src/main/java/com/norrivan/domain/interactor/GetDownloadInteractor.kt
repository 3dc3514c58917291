package com.norrivan.domain.interactor

import com.norrivan.domain.model.DownloadItem

/**
 * Emits the download of a movie, or completes empty when there is none.
 */
interface GetDownloadInteractor : UseCaseInteractor<DownloadItem, GetDownloadParams>
