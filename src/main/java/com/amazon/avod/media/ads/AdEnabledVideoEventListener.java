/*
 * Declares the callbacks a listener gets when an ad break or ad clip begins, ends or fails.
 */
package com.amazon.avod.media.ads;

import javax.annotation.Nonnull;

/** Player Listener for events specifically related to AdBreaks and AdClips
 *
 */
public interface AdEnabledVideoEventListener {
    void onBeginAdBreak(@Nonnull final AdBreak adBreak);
    void onEndAdBreak(@Nonnull final AdBreak adBreak);
    /**
     * Failures arrive with the affected break and an AdError code, so one listener can tell which
     * break failed and why.
     */
    void onAdBreakError(@Nonnull final AdBreak adBreak, @Nonnull final AdError error);
    void onBeginAdClip(@Nonnull final AdClip adClip);
    void onEndAdClip(@Nonnull final AdClip adClip);
    void onAdClipError(@Nonnull final AdClip adClip, @Nonnull final AdError error);
}
