package com.amazon.avod.playbackclient.config

import amazon.android.config.ConfigType
import amazon.android.config.ConfigurationValue
import android.app.Activity
import android.content.pm.PackageManager
import com.amazon.avod.media.framework.config.MediaConfigBase
import com.amazon.avod.util.PlayerDLog
import kotlin.jvm.JvmStatic

/**
 * Configurations for redirecting users to the Pvde privacy consent flow.
 */
object PrivacyConsentConfig : MediaConfigBase() {
    /**
     * Appears as the titleId value in the default consent deeplink path.
     */
    const val PRIVACY_CONSENT_GTI_PLACEHOLDER = "GTI_PLACEHOLDER"
    const val DEFAULT_AUTOPLAY_FLAG = "true"

    // This is the default deeplink path to be launched for privacy consent in Pvde with consentexpired
    // flag set to true.
    const val pvdePrivacyConsentDefaultPath = "amzn://pvde/detail?" +
            "titleId=${PRIVACY_CONSENT_GTI_PLACEHOLDER}&autoplay=$DEFAULT_AUTOPLAY_FLAG&" +
            "consentexpired=true"

    const val pvdeLandingPageDefaultPath = "amzn://pvde/landing?pageId=home&pageType=home"

    // This is the app package name needed to identify the Pvde app.
    private const val PVDE_PACKAGE_NAME = "com.amazon.firebat"

    /*
     * Deeplink path to be launched for Privacy-consent with "consentexpired" flag set to 'true'
     * to launch Pvde app.
     * Ex: amzn://pvde/detail?titleId=GTI_PLACEHOLDER&autoplay=true&consentexpired=true.
     */
    private val pvdePrivacyConsentDeeplinkPath: ConfigurationValue<String> = newStringConfigValue(
        "playback_pvdePrivacyConsentDeeplinkPath",
        pvdePrivacyConsentDefaultPath
    )

    /**
     * Exposed as a static method so Java callers can call it on the class.
     */
    @JvmStatic
    fun getPvdePrivacyConsentDeeplinkPath(): String {
        // Read on every call, so a changed config value is picked up without restarting.
        return pvdePrivacyConsentDeeplinkPath.value
    }

    /**
     * Controls whether to redirect to pvde privacy consent page.
     */
    private val shouldRedirectToPvdeConsentPage = newBooleanConfigValue(
        "playback_shouldRedirectToPvdeConsentPage",
        true,
        ConfigType.SERVER
    )

    fun shouldRedirectToPvdeConsentPage(): Boolean {
        return shouldRedirectToPvdeConsentPage.value
    }

    /**
     * Controls whether playback starts after consent is given.
     */
    private val shouldStartPlaybackAfterConsent = newBooleanConfigValue(
        "playback_shouldStartPlaybackAfterConsent",
        true,
        ConfigType.SERVER
    )

    fun shouldStartPlaybackAfterConsent(): Boolean {
        return shouldStartPlaybackAfterConsent.value
    }

    /**
     * Controls the minimum Pvde app version that supports the Pvde privacy-consent flow.
     */
    private const val DEFAULT_PVDE_SUPPORTED_VERSION_CODE = 93000000
    /**
     * Server-controlled minimum version code, defaulting to 93000000; an installed version equal
     * to it passes.
     */
    private val pvdePrivacyConsentFlowSupportedVersionCode = newIntConfigValue(
        "playback_pvdePrivacyConsentFlowSupportedVersionCode",
        DEFAULT_PVDE_SUPPORTED_VERSION_CODE,
        ConfigType.SERVER
    )

    /**
     * @return true if the Pvde app is installed with a version code at or above the configured minimum.
     */
    fun isPvdeAppVersionSupported(activity: Activity): Boolean {
        val packageManager: PackageManager = activity.packageManager

        return try {
            // Flags 0 request only basic package info, which includes the version code.
            val packageInfo = packageManager.getPackageInfo(PVDE_PACKAGE_NAME, 0)
            packageInfo.versionCode >= pvdePrivacyConsentFlowSupportedVersionCode.value
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing Pvde app is treated as unsupported rather than as an error.
            PlayerDLog.logf("App package %s is not installed.", PVDE_PACKAGE_NAME)
            false
        }
    }
}
