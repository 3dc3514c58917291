/*
 * Decides which upscaling library to use and builds the matching AbstractUpscaler. The decision is
 * made once per process under a lock and cached in static fields. Every later call, including
 * those from AmazonUpscalerSurfaceViewFactory, gets the same answer even if config or experiment
 * values change afterwards.
 */
package com.amazon.avod.upscaler;

import android.content.Context;

import com.amazon.avod.content.event.UpscalerEventBus;
import com.amazon.avod.experiments.WeblabTreatment;
import com.amazon.avod.util.BetaConfigProvider;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.WeblabUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Factory class to create the upscaling object to use based on config/player treatments
 */
public class AmazonUpscalerFactory {
    private static final String TAG = "AmazonUpscalerFactory";
    /**
     * Guards both cached flags, so concurrent first calls compute the decision only once and never
     * see a half-written cache.
     */
    private static final Object mConfigMutex = new Object();
    private static boolean mIsAmazonUpscalerEnabled = false;
    private static boolean mIsConfigCached = false;

    @Nonnull
    public static AbstractUpscaler createUpscaler(@Nonnull final Context context,
                                                  @Nullable final UpscalerEventBus eventBus) {
        Preconditions.checkNotNull(context, "context");
        if (shouldUseAmazonUpscalerLibrary()) {
            PlayerDLog.logf(TAG, "Creating Fovea upscaler using Amazon 1P library");
            return new AmazonUpscaler(context, eventBus);
        } else {
            PlayerDLog.logf(TAG, "Creating Fovea upscaler using Myelin 3P library");
            return new MyelinUpscaler(context, eventBus);
        }
    }

    public static boolean shouldUseAmazonUpscalerLibrary() {
        synchronized (mConfigMutex) {
            if (!mIsConfigCached) {
                final boolean isAmazonUpscalerEnabledForBeta = UpscalerConfig.getInstance().isAmazonUpscalerEnabledForBeta();
                final boolean isBetaBuild = BetaConfigProvider.getInstance().provideBetaConfig().isBeta();
                // Beta path: it needs both the beta config flag and a beta build, and in that case
                // the experiment is not queried at all.
                if (isAmazonUpscalerEnabledForBeta && isBetaBuild) {
                    mIsAmazonUpscalerEnabled = true;
                    mIsConfigCached = true;
                    PlayerDLog.logf(TAG, "Amazon Upscaler is enabled for Beta");
                } else {
                    // Otherwise both the production config flag and treatment T1 are needed. For
                    // example, a non-beta build with the prod flag on and T1 gives true, while T1
                    // with the prod flag off gives false. The experiment is queried even when the
                    // prod flag is off.
                    final boolean useAmazonUpscaler =
                                    WeblabUtils.INSTANCE.hasTreatmentAndTrigger("PV_AISR_1P_ENABLE_1315126", WeblabTreatment.T1);

                    mIsAmazonUpscalerEnabled = UpscalerConfig.getInstance().isAmazonUpscalerEnabledForProd() && useAmazonUpscaler;
                    mIsConfigCached = true;
                    PlayerDLog.logf(TAG, "Weblab PV_AISR_1P_ENABLE result: %s, enabled in Beta: %s, Beta build: %s (using %s library)",
                                    useAmazonUpscaler, isAmazonUpscalerEnabledForBeta, isBetaBuild,
                                    (mIsAmazonUpscalerEnabled ? "Amazon 1P" : "Myelin 3P"));
                }
            }

            return mIsAmazonUpscalerEnabled;
        }
    }
}
