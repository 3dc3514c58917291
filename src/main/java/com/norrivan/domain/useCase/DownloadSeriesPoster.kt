/*
 * Use case contract that queues one series poster and returns nothing.
 */
package com.norrivan.domain.useCase

interface DownloadSeriesPoster : UseCase<DownloadSeriesPosterParams, Unit>
