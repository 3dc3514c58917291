/*
 * Returns the repository's stream of downloads as is; execute only obtains the Flow, and lists
 * arrive when a caller collects it.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.model.DownloadItemData
import com.norrivan.domain.repository.DownloadsRepository
import kotlinx.coroutines.flow.Flow

class GetDownloadsImpl(
    private val downloadsRepository: DownloadsRepository
) : UseCaseImpl<Unit, Flow<List<DownloadItemData>>>(), GetDownloads {

    override suspend fun execute(params: Unit): Flow<List<DownloadItemData>> {
        return downloadsRepository.getAll()
    }
}
