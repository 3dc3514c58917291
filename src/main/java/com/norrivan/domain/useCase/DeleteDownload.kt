/*
 * Use case contract that takes DeleteDownloadParams and returns Unit.
 */
package com.norrivan.domain.useCase

interface DeleteDownload : UseCase<DeleteDownloadParams, Unit>
