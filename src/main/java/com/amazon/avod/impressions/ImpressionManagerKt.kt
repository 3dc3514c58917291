package com.amazon.avod.impressions

/**
 * The default content size code.
 */
const val DEFAULT_CONTENT_SIZE: String = "N/A"

/** Default creative id. */
const val DEFAULT_CREATIVE_ID: String = "placeholder.png"
