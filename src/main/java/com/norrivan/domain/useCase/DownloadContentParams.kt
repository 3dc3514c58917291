/*
 * Media to download, the id keying its item and files, and the Wi-Fi-only flag.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.model.DownloadableMedia

data class DownloadContentParams(
    val downloadableMedia: DownloadableMedia,
    val id: String,
    val isDownloadOnlyOnWifiOptionEnabled: Boolean
)
