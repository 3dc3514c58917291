package com.amazon.avod.util;

import javax.annotation.Nullable;

/**
 * This defines the common interface for managing and responding to various Beta configurations for
 * internal and external beta users.
 *
 * Currently we offer 2 types of beta configurations:
 * 1) Internal Beta to test out features in production with internal beta users.
 * 2) External Beta to test out features with a given percentage of normal users.
 */
public interface BetaConfig {
    /**
     * @return true only if user toggles to enable beta config, false otherwise
     */
    boolean isInternalBeta();

    /**
     * Let user into internal beta by allowing them access to beta code paths that would not normally be triggered
     */
    void enableInternalBetaConfiguration();

    /**
     * Return true if user is part of external beta rollout, false otherwise.
     */
    boolean isExternalBeta();

    /**
     * Let user into external beta by allowing them access to beta code paths that would not normally be triggered
     */
    void enableExternalBetaConfiguration();

    /**
     * Returns true if user is beta, regardless if they're externally or internally beta
     */
    boolean isBeta();

    /**
     * Check whether debug settings are currently enabled
     *
     * @return true if debug settings are enabled, false otherwise
     */
    boolean isDebugSettingsEnabled();

    /**
     * Enable the display of debug settings
     */
    void enableDebugSettings();

    /**
     * Updates beta status based on VCID of the currently playing title
     *
     * @param vcid Title's VCID; may be {@code null} if no title is currently playing
     */
    void updateBetaStatusBasedOnCurrentlyPlayingVCID(@Nullable String vcid);
}
