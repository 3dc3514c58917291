package com.amazon.avod.util;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Provides the configured BetaConfig, falling back to a no-op one.
 */
public class BetaConfigProvider {
    private BetaConfig mBetaConfig;

    /**
     * Singleton
     */
    public static BetaConfigProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Singleton
     */
    private BetaConfigProvider() {}

    @Nonnull
    public BetaConfig provideBetaConfig() {
        // Until setBetaConfig runs, callers get the no-op config, so this never returns null.
        return mBetaConfig != null ? mBetaConfig : NoOpBetaConfig.getInstance();
    }

    /**
     * Sets the beta config
     *
     * @param betaConfig the beta config to provide
     */
    public void setBetaConfig(@Nonnull final BetaConfig betaConfig) {
        // Null is rejected; a later call replaces the earlier config for all subsequent callers.
        mBetaConfig = Preconditions.checkNotNull(betaConfig, "betaConfig");
    }

    /**
     * Singleton holder
     */
    private static class SingletonHolder {
        private static final BetaConfigProvider INSTANCE = new BetaConfigProvider();
    }
}
