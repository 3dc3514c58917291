/*
 * Holds the shared dependencies of the ad framework and creates its plan, break and clip objects
 * from them. The plan and each break receive this factory itself, along with the shared executor
 * and QOS service. Clips instead receive the URI proxy, config and media file chooser directly.
 * One error reporter is made at construction and shared by every break.
 */
package com.amazon.avod.media.ads.internal;

import android.content.Context;

import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Factory for creating objects in the AdManager ad framework of the video pipeline.
 *
 */
class AdManagerBasedFactory {
    private final ExecutorService mExecutor;
    private final AdUriProxy mUriProxy;
    private final AdsConfig mAdsConfig;
    private final VideoPresentationFactory mVideoPresentationFactory;
    private final AdClipMediaFileChooser mMediaFileChooser;
    @Nonnull
    private final QOSCommunicationService mQOSCommunicationService;
    private final AloysiusErrorEventReporter mAloysiusErrorEventReporter;

    AdManagerBasedFactory(final VideoPresentationFactory videoPresentationFactory,
                          final ExecutorService executor,
                          final AdUriProxy uriProxy,
                          final AdsConfig adsConfig,
                          final AdClipMediaFileChooser mediaFileChooser,
                          @Nonnull final QOSCommunicationService qosCommunicationService,
                          @Nonnull final MediaEventQueue mediaEventQueue,
                          @Nonnull final Context context) {
        // Only the presentation factory and QOS service are null-checked; the executor, proxy,
        // config and chooser are stored as given and may be null.
        mVideoPresentationFactory = Preconditions.checkNotNull(videoPresentationFactory);
        mExecutor = executor;
        mUriProxy = uriProxy;
        mAdsConfig = adsConfig;
        mMediaFileChooser = mediaFileChooser;
        mQOSCommunicationService = Preconditions.checkNotNull(qosCommunicationService, "QOSCommunicationService");
        // Built once from the event queue and context, with its other four arguments null, then
        // reused for every ad break.
        mAloysiusErrorEventReporter = new AloysiusErrorEventReporter(mediaEventQueue, null, null, null, null, context);
    }

    /**
     * Always returns a server-inserted plan; the clock string and countdown flag are passed
     * through unchanged.
     */
    AdManagerBasedAdPlan newAdPlan(@Nullable final String timeClock, final boolean showCountdownTimer) {
        return new ServerInsertedAdManagerBasedAdPlan(this, mExecutor, timeClock, showCountdownTimer, mQOSCommunicationService);
    }

    AdManagerBasedAdBreak newAdBreak() {
        return new AdManagerBasedAdBreak(this, mExecutor,
                    mMediaFileChooser,
                    mQOSCommunicationService,
                    mAloysiusErrorEventReporter);
    }

    AdManagerBasedAdClip newAdClip() {
        return new AdManagerBasedAdClip(mExecutor, mUriProxy, mAdsConfig, mMediaFileChooser, mQOSCommunicationService);
    }

}
