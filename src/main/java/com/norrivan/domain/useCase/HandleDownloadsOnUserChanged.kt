/*
 * Use case contract that takes a user id and returns nothing.
 */
package com.norrivan.domain.useCase

import kotlin.Unit

interface HandleDownloadsOnUserChanged : UseCase<Long, Unit>
