/*
 * Renews a downloaded item's license in three steps on the IO dispatcher. It fetches assets for
 * the playlist, downloads a license with them, then stores a new expiry derived from the license
 * end date. Each step needs values from the step before it. A throw from extractData skips the
 * license download and the expiry update.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.extractData
import com.norrivan.domain.mappers.calculateEndTimeInSeconds
import com.norrivan.domain.model.DownloadItemData
import com.norrivan.domain.repository.DownloadsRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RenewLicenseImpl(
    private val downloadRepository: DownloadsRepository,
    private val getOVXAssets: GetOVXAssets,
    private val downloadOVXLicense: DownloadOVXLicense,
    getSession: GetSession,
) : RenewLicense, UseCaseImpl<DownloadItemData, Unit>(getSession) {

    override suspend fun execute(params: DownloadItemData) {
      withContext(Dispatchers.IO) {
        // Unwraps the asset result; its location, authToken, licenseServerUrl and licenseEndDate
        // feed the next two steps.
        val content = getOVXAssets.invoke(params.playlistId).extractData()
        // Arguments are positional, so their order must match the DownloadOVXLicenseParams
        // constructor.
        downloadOVXLicense.invoke(
          DownloadOVXLicenseParams(
            content.location,
            content.authToken,
            content.licenseServerUrl,
            params.playlistId,
          )
        )

        // copy keeps every other field of the item and replaces only the expiry.
        val data = params.copy(
          expiresDateInSeconds = calculateEndTimeInSeconds(content.licenseEndDate)
        )
        downloadRepository.updateExpirationDate(data)
      }
    }

}
