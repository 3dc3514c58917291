// Stand-in for the Sye live-player core (a native low-latency player library that is not available
// here). Plain: no native code is loaded; values are defaults and calls do nothing.
package codec

import com.amazon.sye.VideoCodecSupport

/** Video codec families. */
enum class CodecType { AVC, HEVC }

/** The video codecs the device can decode. Plain: none are reported. */
object VideoCodecSupportProvider {
    fun supportedCodecs(): List<VideoCodecSupport> = emptyList()
}
