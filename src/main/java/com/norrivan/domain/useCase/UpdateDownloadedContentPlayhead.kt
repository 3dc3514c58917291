/*
 * Use case contract that takes Unit and returns Unit.
 */
package com.norrivan.domain.useCase

interface UpdateDownloadedContentPlayhead : UseCase<Unit, Unit>
