/*
 * Use case contract whose input and result are both Unit.
 */
package com.norrivan.domain.useCase

interface DeleteAllDownloadedContent : UseCase<Unit, Unit>
