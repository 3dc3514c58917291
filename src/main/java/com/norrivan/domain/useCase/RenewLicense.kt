/*
 * Declares a use case that takes a DownloadItemData and returns nothing.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.model.DownloadItemData

interface RenewLicense : UseCase<DownloadItemData, Unit>
