/*
 * Declares a use case that takes a String and returns nothing.
 */
package com.norrivan.domain.useCase

interface MarkDownloadComplete : UseCase<String, Unit>
