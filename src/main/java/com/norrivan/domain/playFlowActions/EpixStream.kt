package com.norrivan.domain.playFlowActions

import java.io.Serializable

/**
 * One playable stream of a title: its manifest URL, packaging, DRM licence server and token, and
 * video size (width to height). videoFilePath is set for a downloaded stream.
 */
data class EpixStream(
    val id: String = "",
    val internalStreamId: String = "",
    val playlistUrl: String = "",
    val licenseServerUrl: String = "",
    val packagingSystem: PackagingSystem = PackagingSystem.UNKNOWN,
    val encryptionScheme: EncryptionScheme = EncryptionScheme.UNKNOWN,
    val authenticationToken: String = "",
    val videoQuality: Pair<Int, Int> = 0 to 0,
    val videoFilePath: String = "",
    var played: Boolean = false
) : Serializable
