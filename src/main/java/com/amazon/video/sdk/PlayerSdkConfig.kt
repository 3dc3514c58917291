package com.amazon.video.sdk

import android.content.Context
import com.amazon.avod.PrivacyPassService
import com.amazon.avod.crashreporting.CrashMetadataReporter
import com.amazon.video.sdk.content.LocalContentManagerConfig
import com.amazon.video.sdk.download.DownloadFeatureConfig
import com.amazon.video.sdk.player.ApplicationIdentity
import com.amazon.video.sdk.player.HdcpLevelProvider
import com.amazon.video.sdk.player.PlaybackEnvelopeValidator
import com.amazon.video.sdk.sonar.SonarFeatureConfigProvider

/**
 * Player Configuration references Android specific classes
 *
 * @property context Android application context.
 * Context.getApplicationContext() should be preferred.
 * @property privacyPass Application's implementation of Privacy Pass.
 * @property deviceId Used to uniquely identify this client
 *      to the content service
 * @property deviceTypeId Top level device type used for all requests.
 * @property route Service route that device/request will target
 * @property authContext Authentication information for this account
 * @property applicationIdentity Application identity
 * @property weblabClientConfig Weblab configuration information
 * @property clickstreamReporter clickstream reporter interface for sending
 *      events through Amazon metrics framework
 * @property rendererDrmFlags flag to pass on to media renderer.
 * Used to setup the DRM mechanism at media renderer.
 * @property crashMetadataReporter Reporter for crash metadata.
 * @property initializeCloudWatchReporting Flag for setting up
 * cloudwatch reporter to handle crash reporting.
 * @property playbackEnvelopeValidator Provides validation decision on
 * the playback request.
 * @property adConfigProvider Provides adConfig.
 * @property localContentManagerConfig Config for configuring LocalContentManager
 * @property downloadFeatureConfig Config for configuring Download
 * manager feature
 * @property xrayConfig x-ray configuration parameters
 * @property hdcpLevelProvider provider for current HDCP level
 * @property sonarFeatureConfigProvider provider for sonar feature config
 */
interface PlayerSdkConfig {
    /**
     * Held for the SDK's whole lifetime, so an application context avoids keeping an activity
     * alive.
     */
    val context: Context
    val privacyPass: PrivacyPassService
    val deviceId: String
    val deviceTypeId: String
    val route: String
    /**
     * Nullable members are optional; every non-null member must be supplied by each
     * implementation.
     */
    val authContext: AuthContext?
    val applicationIdentity: ApplicationIdentity
    val weblabClientConfig: WeblabClientConfig?
    val clickstreamReporter: ClickstreamReporter?
    val rendererDrmFlags: Int
    val crashMetadataReporter: CrashMetadataReporter?
    val initializeCloudWatchReporting: Boolean
    val playbackEnvelopeValidator: PlaybackEnvelopeValidator
    val adConfigProvider: AdConfigProvider?
    val localContentManagerConfig: LocalContentManagerConfig
    val downloadFeatureConfig: DownloadFeatureConfig
    /**
     * Queried only once, when the Sonar feature is first requested; later values are not picked
     * up.
     */
    val sonarFeatureConfigProvider: SonarFeatureConfigProvider
    val xrayConfig: XRayConfig?
    val hdcpLevelProvider: HdcpLevelProvider

    companion object {
        /**
         * Values for rendererDrmFlags, passed to the media renderer to choose its DRM setup.
         * DEFAULTS is zero and sets no bit.
         */
        const val RENDERER_DRM_FLAG_DEFAULTS = 0x0
        const val RENDERER_DRM_FLAG_WIDEVINE = 0x1
        const val RENDERER_DRM_FLAG_PLAYREADY = 0x2
        const val RENDERER_DRM_FLAG_MEDIA_CODEC_MEDIA_DRM = 0x10
        const val RENDERER_DRM_FLAG_MEDIA_CODEC_SOFTWARE_PLAYREADY = 0x16

        /**
         * Device type ID for third-party Android devices.
         */
        const val THIRD_PARTY_ANDROID_DEVICE_TYPE = "A1MPSLFC7L5AFK"
    }
}
