/*
 * Fragment versions. Jackson uses the string value, while xray-model conversion matches by
 * constant name.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Fragment version.
 */
enum class FragmentVersion(@field:JsonValue val value: String) {
    LEGACY("Legacy"),
    SWIFT("Swift"),
    LIVE_SWIFT("LiveSwift"),
    LIVE_EXPLORE("LiveExplore")
}
