/*
 * Prepares ad playback before the main content starts, without waiting for any signal. execute
 * first sets up the IVA web view when IVA is enabled, a playback manager exists and the plan
 * contains IVA. It starts the container load on the primary player, blocks until a loaded status
 * or a timeout, and then gives each break the player's creative JS handler. Afterwards, if
 * pre-init preloading is enabled and playback starts at zero, it preloads the first break that
 * starts at zero. The persistent cache is chosen by position type and the Draper flag.
 */
package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.AdPositionType;
import com.amazon.avod.media.ads.internal.AdEnabledPlaybackManager;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter;
import com.amazon.avod.playback.config.IvaServerConfig;
import com.amazon.avod.playback.session.AmazonVideoPlayer;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidCreativeJSHandler;
import com.amazon.avod.playback.session.iva.simid.IvaContainerLoadStatus;
import com.amazon.avod.playback.session.iva.simid.IvaContainerLoadStatusListener;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Operation with no signal to complete.
 */
public class PreloadPrerollBreaks extends SimpleTask {

    private final PlaybackSessionContext mPlaybackSessionContext;
    /**
     * Both configs come from their shared instances in the public constructor and can be passed in
     * directly through the package-private one.
     */
    private final AdsConfig mAdsConfig;
    private final IvaServerConfig mIvaServerConfig;

    public PreloadPrerollBreaks(@Nonnull final EventBus eventBus,
                                @Nonnull final ExceptionCallback exceptionCallback,
                                @Nonnull final PlaybackSessionResources playbackSessionResources,
                                @Nonnull final PlaybackSessionContext playbackSessionContext) {
        this(eventBus, exceptionCallback, playbackSessionResources, playbackSessionContext, AdsConfig.getInstance(), IvaServerConfig.getInstance(),
                playbackSessionResources.getMediaEventReporters().getAloysiusCustomMetricsReporter());
    }

    PreloadPrerollBreaks(@Nonnull final EventBus eventBus,
                         @Nonnull final ExceptionCallback exceptionCallback,
                         @Nonnull final PlaybackSessionResources playbackSessionResources,
                         @Nonnull final PlaybackSessionContext playbackSessionContext,
                         @Nonnull final AdsConfig adsConfig,
                         @Nonnull final IvaServerConfig ivaServerConfig,
                         @Nonnull final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter) {
        super(eventBus, exceptionCallback, aloysiusCustomMetricsReporter);
        mPlaybackSessionContext = Preconditions.checkNotNull(playbackSessionContext, "playbackSessionContext");
        mAdsConfig = Preconditions.checkNotNull(adsConfig, "adsConfig");
        mIvaServerConfig = Preconditions.checkNotNull(ivaServerConfig, "ivaServerConfig");
    }

    /**
     * Pre-initializes the ad breaks if appropriate.
     */
    @Override
    protected void execute() throws MediaException {
        // A null video spec throws NullPointerException here, before any IVA work.
        final TimeSpan requestedStartTime = Preconditions.checkNotNull(mPlaybackSessionContext.getVideoSpec(), "videoSpec").getStartTime();
        final AdPlan adPlan = mPlaybackSessionContext.getAdPlan();
        // Runs whatever the preloading settings are, and throws if the ad plan is null.
        initializeIvaWebView(adPlan);

        // Example: a session resuming at a nonzero start time sets up IVA but preloads nothing.
        if (mAdsConfig.getPreInitAdPreloadingEnabled() && requestedStartTime.isZero()) {
            final ContentSession contentSession = mPlaybackSessionContext.getContentSession();
            // Without a content session, preloading gets a null consumption ID.
            final String consumptionId = contentSession != null ? contentSession.getConsumptionId() : null;

            // Preload only the first ad break that starts at zero.
            for (final AdBreak ab : adPlan.getBreaks()) {
                // Only the first break in plan order with a zero start is preloaded; the break
                // statement ends the search.
                if (ab.getStartTime().isZero()) {
                    final boolean shouldStoreInPersistentCache = shouldStoreInPersistentCache(ab.getAdPositionType(), adPlan.isDraper(),
                            mAdsConfig.isPersistentCacheForDraperPreRollsEnabled(), mAdsConfig.isPersistentCacheForAvodPreRollsEnabled());
                    ab.preload(requestedStartTime, shouldStoreInPersistentCache, consumptionId);
                    break;
                }
            }
        }
    }

    /**
     * Cases: a PRE_ROLL in a Draper plan follows the Draper flag, and any other PRE_ROLL follows
     * the Avod pre-roll flag. Any other position type is never stored persistently.
     */
    private boolean shouldStoreInPersistentCache(@Nonnull final AdPositionType adPositionType, final boolean isDraper,
            final boolean isPersistentCacheForDraperPreRollsEnabled, final boolean isPersistentCacheForAvodPreRollsEnabled) {
        return adPositionType == AdPositionType.PRE_ROLL
                    && (isDraper ? isPersistentCacheForDraperPreRollsEnabled : isPersistentCacheForAvodPreRollsEnabled);
    }

    private void initializeIvaWebView(@Nonnull final AdPlan adPlan) {
        Preconditions.checkNotNull(adPlan, "adPlan");

        // May be null, in which case IVA setup is skipped.
        final AdEnabledPlaybackManager adEnabledPlaybackManager = mPlaybackSessionContext.getAdEnabledPlaybackManager();
        final boolean isIvaEnabled = mIvaServerConfig.getEnableIVA();

        PlayerDLog.logf("IVA is enabled: %s", isIvaEnabled);
        // If any of the three conditions fails, the breaks get no IVA handler.
        if (isIvaEnabled && adEnabledPlaybackManager != null && adPlan.isAdPlanContainsIva()) {
            final AmazonVideoPlayer ivaSecondaryPlayer = CastUtils.castTo(
                    adEnabledPlaybackManager.getContext().getPrimaryPlayer(), AmazonVideoPlayer.class);
            // A null result skips IVA setup.
            if (ivaSecondaryPlayer != null) {
                // Released by the first status other than PENDING_LOAD, LOADING or FAILED.
                final CountDownLatch containerLoadedLatch = new CountDownLatch(1);
                ivaSecondaryPlayer.initializeIVAWebView(
                        new IvaContainerLoadStatusListener() {
                            @Override
                            public void onStatusChanged(final IvaContainerLoadStatus status) {
                                switch (status) {
                                    case PENDING_LOAD:
                                    case LOADING:
                                    // FAILED does not release the latch, so a failed load blocks
                                    // until the full timeout.
                                    case FAILED:
                                        break;
                                    default:
                                        containerLoadedLatch.countDown();
                                        break;
                                }
                            }
                        });

                // Waits up to the configured number of seconds, ignoring interrupts. The boolean
                // result is discarded, so a timeout continues the same way as a loaded container.
                Uninterruptibles.awaitUninterruptibly(containerLoadedLatch, mIvaServerConfig.getIvaContainerTimeoutInSeconds(), TimeUnit.SECONDS);

                // Read after the wait; when it is null, no break's handler is changed.
                final AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler = ivaSecondaryPlayer.getAdClipSimidCreativeJSHandler();
                for (final AdBreak ab : adPlan.getBreaks()) {
                    if (adClipSimidCreativeJSHandler != null) {
                        ab.setIvaCreativeJSHandler(adClipSimidCreativeJSHandler);
                    }
                }

            }
        }
    }
}
