/*
 * Kinds of content being played: main, auxiliary, or an ad.
 */
package com.amazon.avod.media.ads.internal.pauseads.dataobjects.regolith

enum class ContentType {
    MAIN,
    AUX,
    AD
}
