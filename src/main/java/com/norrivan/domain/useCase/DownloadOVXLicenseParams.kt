/*
 * Asset location, auth token, license URL and playlist id for license requests.
 */
package com.norrivan.domain.useCase

data class DownloadOVXLicenseParams(
    val location: String,
    val authToken: String,
    val licenseUrl: String,
    val playlistId: String
)
