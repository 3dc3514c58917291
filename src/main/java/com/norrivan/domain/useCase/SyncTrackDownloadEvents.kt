/*
 * Use case taking no input and producing no result.
 */
package com.norrivan.domain.useCase

import kotlin.Unit

interface SyncTrackDownloadEvents : UseCase<Unit, Unit>
