// Stand-in for the Sye live-player core (a native low-latency player library that is not available
// here). Plain: no native code is loaded; values are defaults and calls do nothing.
package com.amazon.sye

/** Front-end (CDN edge) the player connected to. */
class FrontendInfo(
    val domainName: String = "",
    val url: String = "",
    val consumptionId: String = "",
    val cdn: String = "",
    val pop: String = ""
)

/** Playback metrics of a Sye player. */
class Metrics(
    val bytesReceived: Long = 0,
    val packetsReceived: Long = 0,
    val packetsLost: Long = 0,
    val packetsRetransmitReceived: Long = 0,
    val videoFramesReceived: Long = 0,
    val videoFramesDamaged: Int = 0,
    val videoFramesDropped: Int = 0,
    val videoDivergenceMillis: Int = 0,
    val audioDropoutMillis: Int = 0,
    val roundtripMillis: Int = 0,
    val bitrateTotal: Int = 0,
    val egressEndpoint: String? = null,
    val pitcherGroup: String? = null
)

/** The video stream being played. */
class VideoStreamInfo(private val width: Int = 0, private val height: Int = 0, private val bitrate: Int = 0) {
    fun GetWidth(): Int = width
    fun GetHeight(): Int = height
    fun GetBitrate(): Int = bitrate
}

/** The audio stream being played. */
class AudioStreamInfo(
    private val language: String = "",
    private val audioCodec: AudioCodec = AudioCodec.kUndefined,
    private val audioCodecProfile: AudioCodecProfile? = null,
    private val samplerate: Int = 0
) {
    fun GetLanguage(): String = language
    fun GetAudioCodec(): AudioCodec = audioCodec
    fun GetAudioCodecProfile(): AudioCodecProfile? = audioCodecProfile
    fun GetSamplerate(): Int = samplerate
}

/** An audio track offered by the stream. */
class AudioTrack(
    private val language: String = "",
    private val languageDescription: String = "",
    private val audioCodec: AudioCodec = AudioCodec.kUndefined,
    private val numChannels: Int = 0,
    private val audioCodecProfile: AudioCodecProfile? = null
) {
    fun GetLanguage(): String = language
    fun GetLanguageDescription(): String = languageDescription
    fun GetAudioCodec(): AudioCodec = audioCodec
    fun GetNumChannels(): Int = numChannels
    fun GetAudioCodecProfile(): AudioCodecProfile? = audioCodecProfile
}

/** A closed caption channel. */
class ChannelIndex(val index: Int = 0)

/** Position of the player on the live timeline. */
class TimelineInfo(
    val currentPosUtcMillis: Long = 0,
    val livePosUtcMillis: Long = 0,
    val playbackType: PlaybackType = PlaybackType.kLive
)

/** A notification message sent in the stream. */
class NotificationMessage(
    val data: String = "",
    val messageType: String = "",
    val localTimeMicros: Long = 0
)

/** Audio selection preferences. */
class AudioPreferences {
    var codec: AudioCodec = AudioCodec.kUndefined
    var language: String? = null
}

/** Video selection preferences. */
class VideoPreferences {
    var maxHeight: Int = 0
    var maxBitrate: Int = 0
}

/** Device-wide limits on the video the core selects. */
class VideoLimitations {
    val swigCPtr: Long = 0
    var maxHeight: Int = 0
    var maxBitrate: Int = 0
}

/** A Sye front-end domain: its URL and name. */
data class SyeDomain(private val url: String, private val name: String) {
    fun Url(): String = url
    fun Name(): String = name
}

/** The system (domain and access token) a player streams from. */
class SyeSystem(val domain: SyeDomain, val token: String)

/** Typed player settings; the rest go in SyePlayerConfig's map. */
class PlayerConfig {
    var playingStallThresholdMillis: Int = 0
    var stallPlayingThresholdMillis: Int = 0
    var deferAudioVideoStreamChangeCallbacks: Boolean = false
    var supportsAudioSampleReplace: Boolean = false
    var audioSampleDequeueMarginMillis: Int = 0
    var videoSampleDequeueMarginMillis: Int = 0
}
