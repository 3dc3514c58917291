package com.norrivan.domain.interactor

import com.norrivan.domain.model.DownloadItem

/**
 * Starts a movie download and emits its item.
 */
interface DownloadMovieInteractor : UseCaseInteractor<DownloadItem, DownloadMovieParams>
