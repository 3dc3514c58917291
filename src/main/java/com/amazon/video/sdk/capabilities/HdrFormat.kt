/*
 * HDR formats the SDK reports; media-system formats are mapped onto them by matching constant
 * names.
 */
package com.amazon.video.sdk.capabilities

enum class HdrFormat {
    None,
    Hdr10,
    DolbyVision
}
