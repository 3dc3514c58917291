/*
 * Declares the download use case, which takes DownloadContentParams and returns Unit.
 */
package com.norrivan.domain.useCase

interface DownloadContent : UseCase<DownloadContentParams, Unit>
