/*
 * Builds an ordered list of domain holders, one per Sye URL in a video specification, and hands
 * them out one at a time as playback fails over. Lookback, start time and duration are resolved
 * once, with debug overrides merged in when debug configuration is enabled, and every holder
 * shares those values. The shared index picks the current holder; before the player has reached
 * playing, nextSyeDomain walks forward and returns null at the end, and afterwards it cycles
 * through the list endlessly. Playing state arrives through onStateChange or enterPlayingState.
 */
package com.amazon.avod.playback.sye.domain

import com.amazon.avod.core.Framework
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.media.playback.util.LiveLookbackMetadata
import com.amazon.avod.playback.config.PlaybackDebugOverride
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.SyeConfig
import com.amazon.sye.PlayerState
import com.amazon.sye.player.playerListeners.OnStateChange
import com.google.common.base.Preconditions
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * This encapsulates a list of [SyeDomainHolder]s and provides an interface for
 * clients to request the next domain as playback progresses (due to a failure).
 */
open class SyeDomainVendingMachine private constructor(private val allSyeDomains: MutableList<SyeDomainHolder>)
    : OnStateChange {
    /**
     * Starts at 0, so currentSyeDomain returns the first URL's holder until nextSyeDomain moves
     * it.
     */
    val index: AtomicInteger = AtomicInteger(0)
    /**
     * Only ever set to true, so once playback has started, nextSyeDomain keeps wrapping for the
     * rest of this instance's life.
     */
    private var hasPlayed = false

    /**
     * Returns the current SyeDomain to play.
     */
    open fun currentSyeDomain(): SyeDomainHolder {
        return allSyeDomains[index.get()]
    }

    /**
     * Return the next SyeDomain to play.
     */
    fun nextSyeDomain(): SyeDomainHolder? {
        // With 3 domains at index 2, this returns null before playing, and index 0's holder after
        // playing.
        return if (hasPlayed) {
            allSyeDomains[index.nextWithWrapAround(allSyeDomains.size)]
        } else if (index.get() + 1 < allSyeDomains.size) {
            allSyeDomains[index.incrementAndGet()]
        } else {
            null
        }
    }

    /**
     * Holders are immutable data classes, so each holder whose consumptionId differs is replaced
     * in place by a copy through the list iterator; matching holders are left as they are.
     */
    fun updateConsumptionId(consumptionId: String) {
        val it = allSyeDomains.listIterator()
        while(it.hasNext()) {
            val syeDomain = it.next()
            if (syeDomain.consumptionId != consumptionId) {
                it.set(syeDomain.copy(consumptionId = consumptionId))
            }
        }
    }

    fun enterPlayingState() {
        hasPlayed = true
    }

    fun allDomains(): List<String> = allSyeDomains.map(SyeDomainHolder::domainUrl)

    /**
     * Compares with data class equality, so every field must match, not just the URL.
     */
    fun isFirstDomain(domain: SyeDomainHolder): Boolean = allSyeDomains[0] == domain

    /**
     * Only a transition into kPlaying matters here; no state sets hasPlayed back to false.
     */
    override fun onStateChange(from: PlayerState, to: PlayerState) {
        when (to) {
            PlayerState.kPlaying -> enterPlayingState()
            else -> {}
        }
    }

    companion object {
        private const val DEFAULT_START_TIME = -1L
        const val INVALID_DVR_DURATION = 0

        // All times are GMT/UTC
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

        /**
         * Builds a vending machine from the Sye CDNs of the given video specification.
         */
        fun fromSpec(videoSpecification: VideoSpecification): SyeDomainVendingMachine {
            // Set before each parse so that start times, which carry no offset in this pattern,
            // are read as UTC.
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")

            // Throws if the response is absent, and throws IllegalArgumentException when there are
            // no URLs, which keeps the list non-empty for index 0.
            val syeResponse = videoSpecification.syeResponse!!
            val syeUrls = videoSpecification.syeUrls
            Preconditions.checkArgument(!syeUrls.isEmpty(), "Must be at least one Sye CDN")

            val playbackDebugOverride = PlaybackDebugOverride.getInstance()
            val debugConfigurationEnabled = Framework.isDebugConfigurationEnabled()

            // Merge the debug overrides into the lookback fields of the VideoSpecification.
            val liveLookbackMetadata: LiveLookbackMetadata
            // In debug, an override counts as set when its millis value is not -1, or its object
            // value is not null; otherwise the specification's value is used.
            if (debugConfigurationEnabled) {
                // For DEBUG configuration, every override that has been set takes precedence
                val legacyLiveLookbackMillis =
                        if (playbackDebugOverride.liveEventLookBackDurationMillis != -1L) {
                            playbackDebugOverride.liveEventLookBackDurationMillis
                        } else {
                            videoSpecification.liveLookbackMetadata.legacyLiveLookbackMillis
                        }

                val lookbackControl = playbackDebugOverride.lookbackControl
                        ?: videoSpecification.liveLookbackMetadata.liveLookbackControl
                val lookbackRootMode = playbackDebugOverride.lookbackRootMode
                        ?: videoSpecification.liveLookbackMetadata.liveLookbackRootMode
                val lookbackRoot = playbackDebugOverride.lookbackRoot
                        ?: videoSpecification.liveLookbackMetadata.liveLookbackRoot
                val offsetDurationMillis =
                        if (playbackDebugOverride.lookbackOffsetMillis != -1L) {
                            playbackDebugOverride.lookbackOffsetMillis
                        } else {
                            videoSpecification.liveLookbackMetadata.liveLookbackOffsetMillis
                        }

                liveLookbackMetadata = LiveLookbackMetadata(
                        legacyLiveLookbackMillis,
                        lookbackControl,
                        lookbackRootMode,
                        lookbackRoot,
                        offsetDurationMillis
                )
            } else {
                // For non-DEBUG configuration, PlaybackDebugOverride is not considered
                liveLookbackMetadata = videoSpecification.liveLookbackMetadata!!
            }

            // Stays -1 when there is no override and no start time, or when parsing fails.
            var startMillis = DEFAULT_START_TIME
            if (debugConfigurationEnabled && playbackDebugOverride.liveEventStartTimeMillis != -1L) {
                startMillis = playbackDebugOverride.liveEventStartTimeMillis
            } else if (syeResponse.startTime != null) {
                try {
                    startMillis = dateFormat.parse(syeResponse.startTime)!!.time
                } catch (e: ParseException) {
                    PlayerDLog.warnf("Failed to parse start time: " +
                            syeResponse.startTime + ", falling back to default")
                }
            }

            val durationMillis = if (debugConfigurationEnabled && playbackDebugOverride.liveEventDurationMillis != -1L) {
                playbackDebugOverride.liveEventDurationMillis
            } else {
                // The response's duration is in seconds, so 7200 becomes 7,200,000 ms.
                TimeUnit.SECONDS.toMillis(syeResponse.duration)
            }

            // Each URL yields one holder, in the same order, and a missing field throws
            // NullPointerException with that field's name.
            return syeUrls.map {
                Preconditions.checkNotNull(it.frontendUrl, "frontendUrl")
                Preconditions.checkNotNull(it.token, "cdn")
                Preconditions.checkNotNull(it.cdnName, "cdnName")
                Preconditions.checkNotNull(it.channelId, "channelId")
                Preconditions.checkNotNull(it.urlSetId, "urlSetId")
                SyeConfig.getInstance().let { syeConfig ->
                    val useStaticCloudFrontUrl = syeConfig.useStaticCloudFrontUrl
                    // The static CloudFront settings replace only the URL and channel id; name,
                    // token and consumptionId still come from each URL.
                    val domainUrl = (if (useStaticCloudFrontUrl) syeConfig.staticCloudFrontUrl else it.frontendUrl)!!
                    val domainName = it.cdnName
                    val domainToken = it.token
                    val channelId = (if (useStaticCloudFrontUrl) syeConfig.staticCloudFrontChannelId else it.channelId)!!
                    val consumptionId = it.urlSetId
                    SyeDomainHolder(
                            domainUrl, domainName, domainToken,
                            channelId, consumptionId, liveLookbackMetadata,
                            startMillis, durationMillis
                    )
                }
            }.toMutableList().apply {
                forEach {
                    PlayerDLog.logf("SyeDomainVendingMachine initializing with %s, %s", it.domainUrl, it.domainName)
                }
            }.let { SyeDomainVendingMachine(it) }
        }
    }
}

/**
 * Advances the index by one, wrapping around to 0 once [limit] is reached.
 */
fun AtomicInteger.nextWithWrapAround(limit: Int): Int {
    // Locks the counter so that the read and the write happen as one step for callers of this
    // function. For limit 3: 0 becomes 1, and 2 becomes 0.
    synchronized(this) {
        // Calculate the next index as if wrapping around in an infinite array.
        val nextIndex = (get() + 1) % limit
        set(nextIndex)
        return nextIndex
    }
}
