/*
 * Declares a use case that takes Unit and returns Unit.
 */
package com.norrivan.domain.useCase

interface SyncDownloadEvents : UseCase<Unit, Unit>
