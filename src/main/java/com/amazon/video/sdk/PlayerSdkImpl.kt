/*
 * Builds the SDK's features and holds one shared instance of most of them. Each public getter
 * locks the object, checks its lateinit cache and, on a miss, calls getFeature with the matching
 * config taken from sdkConfig. getFeature checks the kind against the features list and then runs
 * that kind's factory lambda, which checks the config's type and builds the implementation.
 * Players are the exception: every getPlayerFeature call builds a new PlayerImpl, wired to the
 * shared LocalContentManager and to the dispatcher of one lazily created MultiPlayerManager. The
 * version string is read from an asset file on first use and kept.
 */
package com.amazon.video.sdk

import com.amazon.avod.media.MediaSystem
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.capabilities.PlayerCapabilitiesFeature
import com.amazon.video.sdk.capabilities.PlayerCapabilitiesFeatureImpl
import com.amazon.video.sdk.content.LocalContentManager
import com.amazon.video.sdk.content.LocalContentManagerConfig
import com.amazon.video.sdk.content.LocalContentManagerImpl
import com.amazon.video.sdk.download.DownloadFeature
import com.amazon.video.sdk.download.DownloadFeatureConfig
import com.amazon.video.sdk.download.DownloadFeatureImpl
import com.amazon.video.sdk.heuristics.HeuristicsOrchestratorFeature
import com.amazon.video.sdk.heuristics.HeuristicsOrchestratorFeatureImpl
import com.amazon.video.sdk.multiplayer.MultiPlayerManager
import com.amazon.video.sdk.multiplayer.MultiPlayerManagerImpl
import com.amazon.video.sdk.player.Player
import com.amazon.video.sdk.player.PlayerConfig
import com.amazon.video.sdk.player.PlayerImpl
import com.amazon.video.sdk.sonar.SonarFeature
import com.amazon.video.sdk.sonar.SonarFeatureConfig
import com.amazon.video.sdk.sonar.SonarFeatureImpl
import com.google.common.base.Stopwatch
import com.google.common.io.CharStreams
import com.google.common.io.Closeables
import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

/**
 * Implements PlayerSdk and is in charge of initializing the SDK.
 */
class PlayerSdkImpl(override val sdkConfig: PlayerSdkConfig) : PlayerSdk {
    /**
     * Name of the asset opened by getPlayerSdkVersionId; its whole contents become the version
     * string.
     */
    private val RELEASE_NUMBER_FILE = "release_number"
    private val UTF_8_CHARSET = Charset.forName("UTF8")
    private val UNKNOWN_PLAYER_SDK_VERSION_ID = "unknown"
    /**
     * Stays at the sentinel while no read has succeeded, so each version access after a failed
     * read tries the asset again.
     */
    private var playerSdkVersionId = UNKNOWN_PLAYER_SDK_VERSION_ID

    /**
     * Caches filled on first request by the synchronized getters, giving one instance of each per
     * PlayerSdkImpl.
     */
    private lateinit var currentMultiPlayerManager: MultiPlayerManager
    private lateinit var currentLocalContentManagerFeature: LocalContentManager
    private lateinit var currentDownloadFeature: DownloadFeature
    private lateinit var currentSonarFeature: SonarFeature
    private lateinit var currentPlayerCapabilitiesFeature: PlayerCapabilitiesFeature
    private lateinit var currentHeuristicsOrchestratorFeature: HeuristicsOrchestratorFeature

    /**
     * Rejects anything but a PlayerConfig, null included, with IllegalArgumentException. It runs
     * inside the synchronized getPlayerFeature, and the nested synchronized getters lock the same
     * monitor, so the reentrant lock lets them run and create the shared pieces if needed.
     */
    private val playerFeatureFunction: (config: Any?) -> Feature =
        { config: Any? ->
            when (config) {
                is PlayerConfig -> {
                    PlayerImpl(sdkConfig, config, getLocalContentManagerFeature(), getMultiPlayerManager().playerDispatcher)
                }
                else ->
                    throw IllegalArgumentException("$config is wrong type for Player feature")
            }
        }

    private val localContentFeatureFunction: (config: Any?) -> Feature =
        { config: Any? ->
            when (config) {
                is LocalContentManagerConfig -> {
                    // Sets the client cache size from the configured allocation
                    MediaSystem.getInstance().clientCacheConfig.maxCacheSizeInKb = config.allocationBytes
                    // The cache size is written to the MediaSystem singleton before the manager is
                    // built, and the manager is handed that singleton's video cache manager.
                    LocalContentManagerImpl(sdkConfig, config, MediaSystem.getInstance().videoCacheManager)
                }
                else ->
                    throw IllegalArgumentException("$config is wrong type for LocalContentManager feature")
            }
        }

    /**
     * Needs a DownloadFeatureConfig and takes the Android context from sdkConfig.
     */
    private val downloadFeatureFunction: (config: Any?) -> Feature =
        { config: Any? ->
            when (config) {
                is DownloadFeatureConfig -> {
                    DownloadFeatureImpl(config, sdkConfig.context)
                }
                else ->
                    throw IllegalArgumentException("$config is wrong type for Download feature")
            }
        }

    private val sonarFeatureFunction: (config: Any?) -> Feature =
        { config: Any? ->
            when (config) {
                is SonarFeatureConfig -> {
                    SonarFeatureImpl(config)
                }
                else ->
                    throw IllegalArgumentException("$config is wrong type for Sonar feature")
            }
        }

    /**
     * Ignores its argument, so the getter passes null.
     */
    private val playerCapabilitiesFeatureFunction: (config: Any?) -> Feature =
        { _: Any? ->
            PlayerCapabilitiesFeatureImpl(sdkConfig.context)
        }

    private val heuristicsOrchestratorFeatureFunction: (config: Any?) -> Feature =
        { _: Any? ->
            HeuristicsOrchestratorFeatureImpl()
        }

    /**
     * UIPlayer has no factory here; getFeature's features check runs first, so getValue is never
     * reached for it.
     */
    private val featureCallableFunctionMap: Map<PlayerSdkFeature, (config: Any?) -> Feature> =
        mapOf(
            Pair(PlayerSdkFeature.Player, playerFeatureFunction),
            Pair(PlayerSdkFeature.LocalContentManager, localContentFeatureFunction),
            Pair(PlayerSdkFeature.Download, downloadFeatureFunction),
            Pair(PlayerSdkFeature.Sonar, sonarFeatureFunction),
            Pair(PlayerSdkFeature.PlayerCapabilities, playerCapabilitiesFeatureFunction),
            Pair(PlayerSdkFeature.HeuristicsOrchestrator, heuristicsOrchestratorFeatureFunction)
        )

    /**
     * The version is read before init runs, so the first asset read happens here when initialize
     * is the first call. Returns this so the call can be chained.
     */
    fun initialize(isInvokedByUIPlayerSdk: Boolean): PlayerSdk {
        val sw = Stopwatch.createStarted()
        PlayerApplicationInitializer.init(sdkConfig, this.version, isInvokedByUIPlayerSdk)
        sw.stop()
        PlayerDLog.logf("PlayerApplicationInitializer.init() version %s call completed in Ms : %s", this.version, sw.elapsed(TimeUnit.MILLISECONDS))
        return this
    }

    override fun destroy() {
    }

    override val version: String
        get() = getPlayerSdkVersionId()

    /**
     * Returns the cached string once a read has succeeded. Otherwise it reads the whole asset
     * without trimming, so a trailing newline stays in the version. On IOException it logs and
     * returns the sentinel.
     */
    private fun getPlayerSdkVersionId(): String {
        if (playerSdkVersionId == UNKNOWN_PLAYER_SDK_VERSION_ID) {
            val assets = sdkConfig.context.getAssets()
            var reader: Reader? = null
            try {
                reader = InputStreamReader(assets.open(RELEASE_NUMBER_FILE), UTF_8_CHARSET)
                this.playerSdkVersionId = CharStreams.toString(reader)
                return playerSdkVersionId
            } catch (ex: IOException) {
                PlayerDLog.errorf("Failed to read the version id from assets: %s", ex)
            } finally {
                // Runs on both paths; reader is still null when assets.open threw.
                Closeables.closeQuietly(reader)
            }
        }
        return playerSdkVersionId
    }

    /**
     * Builds a new list on each access. UIPlayer is left out, so getFeature(UIPlayer, ...) throws
     * NotImplementedError.
     */
    override val features: List<PlayerSdkFeature>
        get() = listOf(
            PlayerSdkFeature.Player,
            PlayerSdkFeature.LocalContentManager,
            PlayerSdkFeature.Download,
            PlayerSdkFeature.Sonar,
            PlayerSdkFeature.PlayerCapabilities,
            PlayerSdkFeature.HeuristicsOrchestrator
        )

    /**
     * Not cached: each call returns a new player from the Player factory.
     */
    @Synchronized
    override fun getPlayerFeature(config: PlayerConfig): Player {
        PlayerDLog.logf("PlayerSDK.getPlayerFeature(%s)", config)
        return getFeature(PlayerSdkFeature.Player, config) as PlayerImpl
    }

    /**
     * The first call also sets the MediaSystem client cache size, through the factory.
     */
    @Synchronized
    override fun getLocalContentManagerFeature(): LocalContentManager {
        PlayerDLog.logf("PlayerSDK.getLocalContentManagerFeature()")
        if (!this::currentLocalContentManagerFeature.isInitialized) {
            currentLocalContentManagerFeature = getFeature(
                PlayerSdkFeature.LocalContentManager,
                sdkConfig.localContentManagerConfig
            ) as LocalContentManager
        }
        return currentLocalContentManagerFeature
    }

    @Synchronized
    override fun getDownloadFeature(): DownloadFeature {
        PlayerDLog.logf("PlayerSDK.getDownloadFeature()")
        if (!this::currentDownloadFeature.isInitialized) {
            currentDownloadFeature = getFeature(
                PlayerSdkFeature.Download,
                sdkConfig.downloadFeatureConfig
            ) as DownloadFeature
        }
        return currentDownloadFeature
    }

    /**
     * The config provider is asked only once, on first creation; later values from it do not reach
     * the cached feature.
     */
    @Synchronized
    override fun getSonarFeature(): SonarFeature {
        PlayerDLog.logf("PlayerSDK.getSonarFeature()")
        if (!this::currentSonarFeature.isInitialized) {
            currentSonarFeature = getFeature(
                PlayerSdkFeature.Sonar,
                sdkConfig.sonarFeatureConfigProvider.get()
            ) as SonarFeature
        }
        return currentSonarFeature
    }

    /**
     * Passes null because this feature's factory ignores its config.
     */
    @Synchronized
    override fun getPlayerCapabilitiesFeature(): PlayerCapabilitiesFeature {
        PlayerDLog.logf("PlayerSDK.getPlayerCapabilitiesFeature()")
        if (!this::currentPlayerCapabilitiesFeature.isInitialized) {
            currentPlayerCapabilitiesFeature = getFeature(
                PlayerSdkFeature.PlayerCapabilities,
                null
            ) as PlayerCapabilitiesFeature
        }
        return currentPlayerCapabilitiesFeature
    }

    /**
     * Same lazy creation as the other getters, without logging.
     */
    @Synchronized
    override fun getHeuristicsOrchestratorFeature(): HeuristicsOrchestratorFeature {
        if (!this::currentHeuristicsOrchestratorFeature.isInitialized) {
            currentHeuristicsOrchestratorFeature = getFeature(
                PlayerSdkFeature.HeuristicsOrchestrator,
                null
            ) as HeuristicsOrchestratorFeature
        }
        return currentHeuristicsOrchestratorFeature
    }

    /**
     * Created directly rather than through getFeature, since the map has no entry for it. Its
     * dispatcher is handed to every PlayerImpl built here.
     */
    @Synchronized
    private fun getMultiPlayerManager(): MultiPlayerManager {
        if (!this::currentMultiPlayerManager.isInitialized) {
            currentMultiPlayerManager = MultiPlayerManagerImpl()
        }
        return currentMultiPlayerManager
    }

    /**
     * Not synchronized itself; the lock is taken only inside getMultiPlayerManager. The result is
     * null when the manager has no player under that id.
     */
    override fun getPlayerById(id: String): Player? {
        return getMultiPlayerManager().getPlayer(id)
    }

    /**
     * Acts only on the MediaSystem singleton, DRM first and then the renderer. Cached features are
     * kept.
     */
    override fun reset() {
        PlayerDLog.logf("PlayerSDK.reset()")
        MediaSystem.getInstance().resetDrm()
        MediaSystem.getInstance().resetRenderer()
    }

    /**
     * Public and not synchronized, and it builds a new instance on every call, because caching
     * lives only in the getters. For example, getFeature(Sonar, null) passes the features check,
     * but the Sonar factory then throws IllegalArgumentException.
     */
    fun getFeature(feature: PlayerSdkFeature, config: Any?): Feature {
        if (features.contains(feature)) {
            return featureCallableFunctionMap.getValue(feature).invoke(config)
        } else {
            throw NotImplementedError("$feature is not implemented")
        }
    }
}
