/*
 * Use case contract that takes a String and returns Unit.
 */
package com.norrivan.domain.useCase

interface DeleteDownloadedSeries : UseCase<String, Unit>
