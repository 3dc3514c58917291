/*
 * Lists the macro keys whose enum names key the tracker's value map.
 */
package com.amazon.avod.playback.iva

enum class IvaVODNativeTrackingUrlMacro {
    ATTIME,
    CREATIVE_RENDER_VERSION,
    EVENTTYPE,
    ERRORCODE
}
