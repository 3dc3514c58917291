/*
 * Use case contract that takes no input and returns a Flow of download item lists.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.model.DownloadItemData
import kotlinx.coroutines.flow.Flow

interface GetDownloads : UseCase<Unit, Flow<List<DownloadItemData>>>
