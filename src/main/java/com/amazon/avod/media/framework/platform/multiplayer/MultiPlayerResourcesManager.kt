package com.amazon.avod.media.framework.platform.multiplayer

import android.media.MediaDrm
import android.os.Build
import com.amazon.avod.media.playback.MediaDefaultConfiguration
import com.amazon.avod.media.playback.support.RendererSchemeController
import com.amazon.avod.media.playback.support.RendererSchemeOverrides
import com.amazon.avod.playback.drm.DrmScheme
import com.amazon.avod.playback.drm.DrmSecurityLevel
import com.amazon.avod.playback.renderer.RendererSchemeType
import com.amazon.avod.util.PlayerDLog

/**
 * This class is responsible for managing resources required for multiple players to run
 * simultaneously.
 *
 * Platform codec capabilities are fixed values. Therefore, this class provides methods to initialize
 * and cache these values. It also caches the number of clear and secure decoders, which can be
 * used externally to calculate the maximum number of players that can run concurrently for a
 * specific stream type.
 *
 * This class is also responsible for returning a configuration based on the overrides set by
 * [MultiPlayerConfig].
 */
object MultiPlayerResourcesManager : MultiPlayerResources {

    /**
     * Sentinel for "not determined". Lookups below skip it instead of treating it as a limit.
     */
    private const val INVALID_VALUE = -1   // Represents an unknown or invalid value
    private const val DEFAULT_AUDIO_TRACKS = 1
    private const val DEFAULT_AUDIO_BITRATE = 640000
    /**
     * Stays null until the first DRM query. After that it holds the result, including -1, and is
     * never refreshed.
     */
    private var cachedDrmCount: Int? = null
    private lateinit var overrides: RendererSchemeOverrides
    /**
     * Null until initialize() runs. While null, neither the VisualOn cap nor the DRM session query
     * applies.
     */
    private var currentSchemeType: RendererSchemeType? = null
    /**
     * Video codec resources, keyed by [VideoCodec], holding the maximum number of clear and secure decoders.
     * - Values that could not be determined are -1
     */
    private var _videoResources: VideoResources = VideoResourcesData(emptyMap())
    override val videoResources: VideoResources
        get() = _videoResources
    private var _audioResources: AudioResources = AudioResourcesData(emptyMap())
    override val audioResources: AudioResources
        get() = _audioResources
    /**
     * Represents the maximum number of DRM hardware sessions supported on the device:
     * - `-1`: Invalid value, indicating unknown or invalid DRM session support
     * - Any positive integer: Actual number of concurrent hardware DRM sessions supported by the MediaDRM HAL
     */
    private var _drmResources: DrmResources = DrmResourcesData(INVALID_VALUE, INVALID_VALUE)
    override val drmResources: DrmResources
        get() = _drmResources
    override val multiplayerIncompatibleResource: Set<MultiPlayerIncompatibleResource> = setOf(
            MultiPlayerIncompatibleResource.HDR,
            MultiPlayerIncompatibleResource.Dolby,
            MultiPlayerIncompatibleResource.HardwareAVSync
    )

    /**
     * Maximum number of concurrent ClearPlayers supported on the device, as configured by the developer.
     */
    private val maxNumOfClearPlayersSupported: Int = MultiPlayerConfig.getMaxNumOfClearPlayersSupported()

    /**
     * Maximum number of concurrent SecurePlayers supported on the device, as configured by the developer.
     */
    private val maxNumOfSecurePlayersSupported: Int = MultiPlayerConfig.getMaxNumOfSecurePlayersSupported()

    /**
     * Indicates whether the developer has overridden the maximum number of ClearPlayers supported.
     * - `true`: The developer has overridden the maximum number of ClearPlayers supported
     * - `false`: No developer override for ClearPlayers
     */
    private val shouldOverrideMaxClearPlayers: Boolean = MultiPlayerConfig.shouldOverrideMaxClearPlayers()

    /**
     * Indicates whether the developer has overridden the maximum number of SecurePlayers supported.
     * - `true`: The developer has overridden the maximum number of SecurePlayers supported
     * - `false`: No developer override for SecurePlayers
     */
    private val shouldOverrideMaxSecurePlayers: Boolean = MultiPlayerConfig.shouldOverrideMaxSecurePlayers()

    /**
     * The number of ClearPlayers held back from the platform maximum.
     * - Encapsulates the value from [MultiPlayerConfig]
     */
    private val concurrentClearPlayerBuffer: Int = MultiPlayerConfig.getConcurrentClearPlayerBuffer()

    /**
     * The number of SecurePlayers held back from the platform maximum.
     * - Encapsulates the value from [MultiPlayerConfig]
     */
    private val concurrentSecurePlayerBuffer: Int = MultiPlayerConfig.getConcurrentSecurePlayerBuffer()

    /**
     * Initializes the codec resources with the provided renderer overrides and controller.
     * If already initialized, subsequent calls are ignored with a warning log.
     *
     * @param rendererSchemeOverrides The renderer scheme overrides used to configure codec behavior.
     * @param rendererSchemeController The controller to fetch the current renderer scheme.
     */
    fun initialize(rendererSchemeOverrides: RendererSchemeOverrides, rendererSchemeController: RendererSchemeController) {
        // The lateinit overrides field doubles as the "initialized" flag. A second call is ignored
        // even if it passes different overrides or a different controller.
        if (this::overrides.isInitialized) {
            PlayerDLog.warnf(TAG, "MultiPlayerResourcesManager already initialized, ignoring request")
            return
        }

        overrides = rendererSchemeOverrides

        // The scheme is requested with both arguments null. Its type decides later whether
        // hardware DRM sessions are queried and whether players are capped at one.
        val requiredRendererSchemeForApplyingOverrides =
            rendererSchemeController.getRendererScheme(null, null)
        currentSchemeType = requiredRendererSchemeForApplyingOverrides.schemeType
        initializeResources()
    }

    private fun initializeResources() {
        try {
            // Initialize video and audio codec resources
            val videoResources: Map<VideoCodec, VideoCodecResources> = VideoCodec.entries.associateWith { codec ->
                val codecClasses = PlatformCapabilityUtils.getVideoCodecs(codec)

                // Takes the highest instance count among the non-secure codec classes, not their
                // sum. It becomes -1 when the codec has no such class.
                val clearDecoders = codecClasses
                    .filter { !it.isSecure }
                    .maxOfOrNull { it.maxSupportedInstances } ?: INVALID_VALUE
                val secureDecoders = codecClasses
                    .filter { it.isSecure }
                    .maxOfOrNull { it.maxSupportedInstances } ?: INVALID_VALUE

                // Maximum resolution and bitrate are not probed for video, so they stay at -1.
                VideoCodecResourcesData(
                    clearDecoders = clearDecoders,
                    secureDecoders = secureDecoders,
                    maxResolutionWidth = INVALID_VALUE,
                    maxResolutionHeight = INVALID_VALUE,
                    maxBitrate = INVALID_VALUE
                )
            }
            val audioResources: Map<AudioCodec, AudioCodecResources> = AudioCodec.entries.associateWith { codec ->
                val codecClasses = PlatformCapabilityUtils.getAudioCodecs(codec)
                // Audio counts ignore the secure flag and take the maximum over every class of the
                // codec.
                val maxClear: Int = codecClasses.maxOfOrNull { it.maxSupportedInstances } ?: INVALID_VALUE

                // Return the initialized AudioCodecResources
                AudioCodecResourcesData(
                    decoders = maxClear,
                    tracks = DEFAULT_AUDIO_TRACKS,
                    maxBitrate = DEFAULT_AUDIO_BITRATE
                )
            }
            // Both maps are published only after both are fully built. A throw while building
            // either one leaves the previous values (empty maps) in place.
            _videoResources = VideoResourcesData(videoResources)
            _audioResources = AudioResourcesData(audioResources)

            // Set DRM resources
            val hardwareDrmSessions =
                if (currentSchemeType == RendererSchemeType.MEDIACODEC_MEDIADRM ||
                        currentSchemeType == RendererSchemeType.OMXIL) {
                    // OMXIL, MEDIACODEC_MEDIADRM: query the hardware-backed MediaDrm sessions
                    getHardwareDrmCount()
                } else {
                    // Other renderer schemes: the hardware DRM session count is not determined
                    INVALID_VALUE
                }
            // The software session count is fixed at 0. Only hardwareDrmSessions is read by
            // maxSupportedPlayers().
            _drmResources = DrmResourcesData(softwareDrmSessions = 0, hardwareDrmSessions = hardwareDrmSessions)
        } catch (e: Exception) {
            // Failures are logged and swallowed. Whatever was not assigned keeps its default, such
            // as the DRM values staying at -1.
            PlayerDLog.exceptionf(e, "Failed to initialize codec resources")
        }
    }
    
    /**
     * Returns the count of hardware-backed DRM sessions supported for the current DRM scheme.
     * This count represents the maximum number of concurrent hardware DRM sessions available.
     * 
     * This count is cached for reuse across the app.
     *
     * @return The number of hardware-backed DRM sessions, or -1 if invalid.
     */
    private fun getHardwareDrmCount(): Int {
        // MediaDrm instances are opened only on the first call. Later calls reuse the cached
        // count.
        cachedDrmCount?.let { return it }
        val drmScheme = getCurrentDrmScheme()
        val drmCryptoSchemes = MediaDefaultConfiguration.getInstance().getCryptoSchemes(drmScheme)
        var count = 0
        for (scheme in drmCryptoSchemes) {
            var drm: MediaDrm? = null
            try {
                if (MediaDrm.isCryptoSchemeSupported(scheme)) {
                    drm = MediaDrm(scheme)
                    try {
                        val securityLevelString = drm.getPropertyString("securityLevel")
                        val securityLevel = DrmSecurityLevel.fromSecurityLevelString(securityLevelString)
                        // Only L1 and SL3000 are treated as hardware-backed
                        if (listOf(DrmSecurityLevel.LEVEL_1, DrmSecurityLevel.SL_3000).contains(securityLevel)) {
                            // API 28+ exposes maxSessionCount directly. Older versions try two
                            // property strings and fall back to 1 session.
                            count = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                drm.maxSessionCount
                            } else {
                                drm.getPropertyString("maxNumberOfSessions").toIntOrNull()
                                    ?: drm.getPropertyString("numberOfSessions").toIntOrNull()
                                    ?: 1
                            }
                            PlayerDLog.logf(
                                "Found hardware-backed crypto scheme for %s with %d sessions (UUID: %s)",
                                drmScheme, count, scheme
                            )
                            // The first hardware-backed scheme wins, so later UUIDs in the list
                            // are never opened.
                            break // Found a suitable hardware-backed scheme, exit loop
                        } else {
                            PlayerDLog.logf("Skipping non-hardware crypto scheme for %s (security level: %s, UUID: %s)", drmScheme, securityLevelString, scheme)
                        }
                    } catch (propEx: Exception) {
                        PlayerDLog.warnf("Failed to get security level or session count for scheme %s: %s", drmScheme, propEx)
                    }
                }
            } catch (e: Exception) {
                PlayerDLog.warnf("Failed to initialize MediaDrm for scheme %s UUID %s: %s", drmScheme, scheme, e)
            } finally {
                try {
                    // Runs for every instance created, including when reading a property threw, so
                    // no MediaDrm is left open.
                    drm?.release()
                } catch (e: Exception) {
                    PlayerDLog.warnf("Failed to close MediaDrm: %s", e)
                }
            }
        }
        // A zero or negative result is folded into the single -1 sentinel callers check for.
        if (count<=0) {
            count = INVALID_VALUE
        }
        cachedDrmCount = count
        return count
    }

    /**
     * The current DRMScheme based on the renderer scheme overrides and the default media configuration.
     */
    fun getCurrentDrmScheme(): DrmScheme {
        // Forcing Widevine counts only when forced software PlayReady is not also set. Otherwise
        // the default configuration decides.
        return if (overrides.forceWidevine and !overrides.forceMediaCodecSwPlayReady) {
            DrmScheme.WIDEVINE
        } else {
            // Return default scheme from MediaDefaultConfiguration
            if (MediaDefaultConfiguration.getInstance().isWidevineEnabled()) {
                DrmScheme.WIDEVINE
            } else {
                DrmScheme.PLAYREADY
            }
        }
    }

    /**
     * Calculates the maximum number of player instances that can be supported
     * based on the given decoder configuration.
     */
    private fun maxSupportedPlayers(isSecure: Boolean, videoCodec: VideoCodec? = null): Int {
        val videoResources: Map<VideoCodec, VideoCodecResources> = videoResources.resources
        // With no codec given, the result must fit both HEVC and AVC, so the smaller of the two
        // counts applies.
        val codecsToProcess = if (videoCodec == null) {
            listOf(VideoCodec.HEVC, VideoCodec.AVC)
        } else {
            listOf(videoCodec)
        }
        var limit = Int.MAX_VALUE
        for (currentCodec in codecsToProcess) {
            // A codec with no entry, for example before initialization, adds no limit.
            val resources = videoResources[currentCodec] ?: continue
            // Select appropriate decoder instances based on security requirement
            val instances = if (isSecure) resources.secureDecoders else resources.clearDecoders
            // Unknown (-1) and zero counts are ignored rather than capping the result at zero.
            if (instances != INVALID_VALUE && instances > 0) {
                limit = minOf(limit, instances)
            }
        }
        // Consider DRM session limit for secure players
        if (isSecure) {
            // Example: secure HEVC 4, AVC 6 and 3 DRM sessions give a limit of 3.
            val drmLimit = drmResources.hardwareDrmSessions
            if (drmLimit != INVALID_VALUE && drmLimit > 0) {
                limit = minOf(limit, drmLimit)
            }
        }
        // When no resource is known, exactly one player is allowed.
        return if (limit == Int.MAX_VALUE) 1 else limit
    }

    /**
     * Calculates the adjusted maximum number of player instances that should be allowed
     * based on available headroom and developer settings.
     *
     * This ensures a safety buffer is maintained and applies any developer-defined caps.
     */
    fun adjustedMaxPlayers(secure: Boolean, videoCodec: VideoCodec? = null): Int {
        // Returns before buffers and developer overrides, so neither can change the count here.
        if (currentSchemeType == RendererSchemeType.VISUAL_ON) {
            // Only a single player is allowed with the VisualOn renderer scheme.
            return 1
        }
        val buffer = if (secure) concurrentSecurePlayerBuffer else concurrentClearPlayerBuffer
        val maxPlatformSupported = maxSupportedPlayers(secure, videoCodec)
        // Example: platform 4 with buffer 1 gives 3. Platform 1 with buffer 2 gives -1, which is
        // raised to 1.
        val adjusted = maxPlatformSupported
                .minus(buffer)
                .coerceAtLeast(1)
        val limitOverride = if (secure)
            if (shouldOverrideMaxSecurePlayers) maxNumOfSecurePlayersSupported else null
        else
            if (shouldOverrideMaxClearPlayers) maxNumOfClearPlayersSupported else null
        // An override can only lower the result, never raise it. Example: adjusted 3 with override
        // 5 gives 3. The floor of 1 is applied before this, so an override below 1 passes through.
        val result = limitOverride?.let { minOf(adjusted, it) } ?: adjusted
        PlayerDLog.devf(
                "MultiPlayerResourcesManager adjustedMaxPlayers: " +
                        "secure=$secure, videoCodec=$videoCodec, " +
                        "maxPlatformSupported=$maxPlatformSupported, " +
                        "adjusted=$result"
        )

        return result
    }

    private const val TAG = "MultiPlayerResourcesManager"
}
