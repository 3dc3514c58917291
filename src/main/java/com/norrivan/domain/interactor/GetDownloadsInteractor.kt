package com.norrivan.domain.interactor

import com.norrivan.domain.model.DownloadItem

/**
 * Emits the downloads on the device.
 */
interface GetDownloadsInteractor : UseCaseInteractor<List<DownloadItem>, Unit>
