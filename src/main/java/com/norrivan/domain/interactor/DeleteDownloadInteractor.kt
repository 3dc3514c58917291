package com.norrivan.domain.interactor

/**
 * Deletes a download and its files.
 */
interface DeleteDownloadInteractor : UseCaseInteractor<Unit, DeleteDownloadParams>
