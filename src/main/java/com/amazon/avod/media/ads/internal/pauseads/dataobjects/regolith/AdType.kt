/*
 * Enumerates three ad types that carry no fields or behaviour.
 */
package com.amazon.avod.media.ads.internal.pauseads.dataobjects.regolith

enum class AdType {
    STATIC,
    DYNAMIC,
    INTERACTIVE
}
