/*
 * Stateless singleton BetaConfig: its queries all return false, and its enable and update methods
 * do nothing. So isBeta stays false even after enableInternalBetaConfiguration or
 * enableExternalBetaConfiguration.
 */
package com.amazon.avod.util;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The {@link BetaConfig} used when the host app provides none: not a beta build, and requests to
 * enable beta configurations or debug settings are ignored.
 */
public final class NoOpBetaConfig implements BetaConfig {
    private static final NoOpBetaConfig INSTANCE = new NoOpBetaConfig();

    /**
     * Private, so the INSTANCE returned by getInstance is the only one.
     */
    private NoOpBetaConfig() {
    }

    @Nonnull
    public static NoOpBetaConfig getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isInternalBeta() {
        return false;
    }

    @Override
    public void enableInternalBetaConfiguration() {
        // Beta configurations are not available without a host beta config.
    }

    @Override
    public boolean isExternalBeta() {
        return false;
    }

    @Override
    public void enableExternalBetaConfiguration() {
        // Beta configurations are not available without a host beta config.
    }

    @Override
    public boolean isBeta() {
        // False whatever was enabled before, since nothing here keeps state.
        return false;
    }

    @Override
    public boolean isDebugSettingsEnabled() {
        return false;
    }

    @Override
    public void enableDebugSettings() {
        // Debug settings are not available without a host beta config.
    }

    @Override
    public void updateBetaStatusBasedOnCurrentlyPlayingVCID(@Nullable final String vcid) {
        // There is no beta status to update.
    }
}
