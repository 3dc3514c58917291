/*
 * Gives one shared, stateless listener for ad break and ad clip callbacks whose methods all return
 * at once, so it can fill a required listener slot when no reaction is wanted.
 */
package com.amazon.video.sdk.player

import com.amazon.avod.media.ads.AdBreak
import com.amazon.avod.media.ads.AdClip
import com.amazon.avod.media.ads.AdEnabledVideoEventListener
import com.amazon.avod.media.ads.AdError

/**
 * Implementation of AdEnabledVideoEventListener which no-op's the original interface functions.
 */
object AbstractAdEnabledVideoEventListener : AdEnabledVideoEventListener {
    override fun onBeginAdBreak(adBreak: AdBreak) {}

    override fun onEndAdBreak(adBreak: AdBreak) {}

    /**
     * Ad errors are dropped as well.
     */
    override fun onAdBreakError(adBreak: AdBreak, error: AdError) {}

    override fun onBeginAdClip(adClip: AdClip) {}

    override fun onEndAdClip(adClip: AdClip) {}

    override fun onAdClipError(adClip: AdClip, error: AdError) {}
}
