/*
 * Holds the three shared collaborators that the public PlayerResourcesAndParams constructors need:
 * they are set through initialize and read through static getters. A one-count CountDownLatch
 * makes every getter block until initialize has run. A thread that calls a getter before it has
 * called initialize itself would therefore wait forever.
 */
package com.amazon.avod.media.service;

import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.CountDownLatch;

import javax.annotation.Nonnull;

public class PlayerResourcesExternalParamHolder {
    private static AdvertisingIdCollector mAdvertisingIdCollector;
    private static final CountDownLatch mInitializationLatch = new CountDownLatch(1);
    private static PlaybackSupportEvaluator mPlaybackSupportEvaluator;
    private static RendererSchemeController mRendererSchemeController;

    public static void initialize(@Nonnull PlaybackSupportEvaluator playbackSupportEvaluator, @Nonnull AdvertisingIdCollector advertisingIdCollector, @Nonnull RendererSchemeController rendererSchemeController) {
        mPlaybackSupportEvaluator = Preconditions.checkNotNull(playbackSupportEvaluator, "playbackSupportEvaluator");
        mAdvertisingIdCollector = Preconditions.checkNotNull(advertisingIdCollector, "advertisingIdCollector");
        mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");
        // Counting down only after all three assignments means a thread released from await sees
        // the assigned fields. A later initialize call overwrites the fields, and the latch stays
        // open.
        mInitializationLatch.countDown();
    }

    @Nonnull
    public static PlaybackSupportEvaluator getPlaybackSupportEvaluator() {
        waitOnInitialization();
        return mPlaybackSupportEvaluator;
    }

    @Nonnull
    public static AdvertisingIdCollector getAdvertisingIdCollector() {
        waitOnInitialization();
        return mAdvertisingIdCollector;
    }

    @Nonnull
    public static RendererSchemeController getRendererSchemeController() {
        waitOnInitialization();
        return mRendererSchemeController;
    }

    private static void waitOnInitialization() {
        try {
            // If the wait is interrupted, the warning is logged and the getter returns the field
            // as it stands, which is null before initialize.
            mInitializationLatch.await();
        } catch (InterruptedException e) {
            PlayerDLog.warnf("PlayerResourcesExternalParamHolder, interrupted waiting for initialization latch %s", e);
        }
    }
}
