/*
 * Holds the settings a player SDK instance is built from, as an immutable data class implementing
 * PlayerSdkConfig. Callers must supply the context, auth context, route, device id and application
 * identity. Every other property has a default, mostly a no-op or unsupported-platform
 * implementation, so optional features stay inert unless a caller passes its own provider or
 * config.
 */
package com.amazon.video.sdk

import android.content.Context
import com.amazon.avod.PrivacyPassService
import com.amazon.avod.crashreporting.CrashMetadataReporter
import com.amazon.avod.playbackclient.displaymode.UnsupportedPlatformPrivacyPassService
import com.amazon.video.sdk.content.LocalContentManagerConfig
import com.amazon.video.sdk.content.LocalContentManagerConfigData
import com.amazon.video.sdk.crashreporting.NoOpCrashMetadataReporterImpl
import com.amazon.video.sdk.download.DownloadFeatureConfig
import com.amazon.video.sdk.download.DownloadFeatureConfigData
import com.amazon.video.sdk.player.ApplicationIdentity
import com.amazon.video.sdk.player.HdcpLevelProvider
import com.amazon.video.sdk.player.NoOpPlaybackEnvelopeValidator
import com.amazon.video.sdk.player.PlaybackEnvelopeValidator
import com.amazon.video.sdk.player.UnsupportedPlatformHdcpLevelProvider
import com.amazon.video.sdk.sonar.SonarFeatureConfigDataProvider
import com.amazon.video.sdk.sonar.SonarFeatureConfigProvider

data class PlayerSdkConfigData @JvmOverloads constructor(
    override val context: Context,
    override val authContext: AuthContext,
    override val route: String,
    override val deviceId: String,
    override val applicationIdentity: ApplicationIdentity,
    override val playbackEnvelopeValidator: PlaybackEnvelopeValidator = NoOpPlaybackEnvelopeValidator(),
    override val deviceTypeId: String = "A1MPSLFC7L5AFK",
    override val rendererDrmFlags: Int = 0x0,
    override val adConfigProvider: AdConfigProvider = object : AdConfigProvider {
        /**
         * The custom getter has no backing field, so each read returns AdConfigData.defaultConfig
         * as it is at that moment rather than a value captured at construction.
         */
        override val adConfig: AdConfig
            get() = AdConfigData.defaultConfig
    },
    override val xrayConfig: XRayConfig = XRayConfigData.defaultConfig,
    override val localContentManagerConfig: LocalContentManagerConfig = LocalContentManagerConfigData.defaultConfig,
    override val downloadFeatureConfig: DownloadFeatureConfig = DownloadFeatureConfigData.defaultConfig,
    override val sonarFeatureConfigProvider: SonarFeatureConfigProvider = SonarFeatureConfigDataProvider(),
    override val hdcpLevelProvider: HdcpLevelProvider = UnsupportedPlatformHdcpLevelProvider(),
    override val privacyPass: PrivacyPassService = UnsupportedPlatformPrivacyPassService(),
    override val crashMetadataReporter: CrashMetadataReporter = NoOpCrashMetadataReporterImpl(),
    // Default reporter ignores every event
    override val clickstreamReporter: ClickstreamReporter = ClickstreamReporter { _ -> {} },
    override val initializeCloudWatchReporting: Boolean = false,
    override val weblabClientConfig: WeblabClientConfig = NoOpWeblabClientConfig(),
) : PlayerSdkConfig
