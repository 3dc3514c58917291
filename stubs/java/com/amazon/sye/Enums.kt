// Stand-in for the Sye live-player core (a native low-latency player library that is not available
// here). Plain: no native code is loaded; values are defaults and calls do nothing.
package com.amazon.sye

/** Player state reported by the core. */
enum class PlayerState { kLoading, kPlaying, kStalled, kStopped, kAIS, kError }

/** Error codes reported by the core. */
enum class PlayerError { kException, kCommunicationTimeout, kTimeshiftOutOfRange, kUnsupportedAudioFormat }

/** Audio codec profiles the core tells apart. */
enum class AudioCodecProfile { kEC3_Atmos }

/** Audio codecs known to the core. */
enum class AudioCodec { kUndefined, kAAC, kEC3 }

/** Video codecs known to the core. */
enum class VideoCodec {
    kUndefined, kAVC, kHEVC;

    companion object {
        /** The codec with the given native value; unknown values give kUndefined. */
        @JvmStatic
        fun swigToEnum(value: Int): VideoCodec = entries.getOrElse(value) { kUndefined }
    }
}

/** Live or timeshifted playback. */
enum class PlaybackType { kLive, kTimeshift }

/** Closed caption formats. */
enum class CCType { CEA608_NTSC, CEA708 }
