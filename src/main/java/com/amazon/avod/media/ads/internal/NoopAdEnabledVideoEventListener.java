/*
 * An AdEnabledVideoEventListener that ignores every ad break and ad clip event, including errors.
 * Callers can use it where a listener is required but no reaction is wanted, instead of checking
 * for null.
 */
package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdEnabledVideoEventListener;
import com.amazon.avod.media.ads.AdError;

import javax.annotation.Nonnull;

public class NoopAdEnabledVideoEventListener implements AdEnabledVideoEventListener {
    /**
     * Stateless, so this one instance can be shared by all callers.
     */
    public static final NoopAdEnabledVideoEventListener INSTANCE = new NoopAdEnabledVideoEventListener();

    @Override
    public void onBeginAdBreak(final AdBreak adBreak) {
        // No Op
    }

    @Override
    public void onEndAdBreak(final AdBreak adBreak) {
        // No Op
    }

    @Override
    public void onBeginAdClip(final AdClip adClip) {
        // No Op
    }

    @Override
    public void onEndAdClip(final AdClip adClip) {
        // No Op
    }

    @Override
    public void onAdBreakError(@Nonnull final AdBreak adBreak, @Nonnull final AdError adError) {
        // No Op
    }

    @Override
    public void onAdClipError(@Nonnull final AdClip adClip, @Nonnull final AdError adError) {
        // No Op
    }


}
