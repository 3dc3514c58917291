/*
 * Marks a download complete by passing the given String straight to
 * DownloadsRepository.markDownloadComplete. Its base class gets no GetSession.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.repository.DownloadsRepository

class MarkDownloadCompleteImpl(
  private val downloadsRepository: DownloadsRepository,
) : UseCaseImpl<String, Unit>(), MarkDownloadComplete {

  override suspend fun execute(params: String) {
    downloadsRepository.markDownloadComplete(params)
  }
}
