package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonValue

/**
 * Enum for the Drm caching signal.
 */
enum class DrmCaching constructor(@field:JsonValue val value: String) {
    /**
     * Indicates that caching is allowed.
     */
    MAY_CACHE("MAY_CACHE"),
    /**
     * This value is used for unknown strings only when Jackson's default-value feature for unknown
     * enums is enabled.
     */
    @JsonEnumDefaultValue
    MAY_NOT_CACHE("MAY_NOT_CACHE")
}
