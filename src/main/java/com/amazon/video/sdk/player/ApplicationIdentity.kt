package com.amazon.video.sdk.player

import com.amazon.video.sdk.InstallationSource

/*
 * This class contains all the information that the player SDK might need to identity the application.
 * These fields will not change during a single run of the application.
 */
data class ApplicationIdentity(
    val appName: String,
    val appInstallationSource: InstallationSource,
    val appVersionNumber: Int,
    val appBuildNumber: Int,
    val appReleaseName: String?,
)
