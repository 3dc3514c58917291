/*
 * Exposes the server-backed settings that decide whether several players may run at once and how
 * many clear and secure players are allowed. Each getter reads its config value afresh on every
 * call and holds no cached state. isMultiPlayerEnabled checks debug, beta and weblab opt-ins
 * before the plain flag. The sequential-operation and presentation-key getters also require
 * isMultiPlayerEnabled to be true. The two override getters return false whenever a debug or beta
 * capacity flag for that player kind applies.
 */
package com.amazon.avod.media.framework.platform.multiplayer

import amazon.android.config.ConfigType
import amazon.android.config.ServerConfigBase
import com.amazon.avod.core.Framework
import com.amazon.avod.experiments.MobileWeblab
import com.amazon.avod.experiments.PlaybackWeblabs
import com.amazon.avod.experiments.WeblabTreatment
import com.amazon.avod.util.BetaConfigProvider

/**
 * Configs used by the Video Client to control if Multiplayer should be enabled, and its configurations.
 */
object MultiPlayerConfig : ServerConfigBase() {
    /**
     * Defaults to true, so capabilities are reported unless the server turns this off.
     */
    private val shouldReportPlatformCapabilities =
        newBooleanConfigValue("multiPlayer_shouldReportPlatformCapabilities", true, amazon.android.config.ConfigType.SERVER)

    private val isMultiPlayerEnabled =
        newBooleanConfigValue("multiPlayer_isMultiPlayerEnabled", false, amazon.android.config.ConfigType.SERVER)

    private val isMultiPlayerEnabledForDebug =
        newBooleanConfigValue("multiPlayer_isMultiPlayerEnabledForDebug", false, amazon.android.config.ConfigType.SERVER)

    private val isMultiPlayerEnabledForBeta =
        newBooleanConfigValue("multiPlayer_isMultiPlayerEnabledForBeta", false, amazon.android.config.ConfigType.SERVER)

    private val isMultiPlayerEnabledForWeblab =
        newBooleanConfigValue("multiPlayer_isMultiPlayerEnabledForWeblab", false, amazon.android.config.ConfigType.SERVER)

    /**
     * Defaults to four clear players.
     */
    private val maxNumOfClearPlayersSupported =
        newIntConfigValue("multiPlayer_maxNumOfClearPlayersSupported", 4, amazon.android.config.ConfigType.SERVER)

    /**
     * Defaults to one secure player.
     */
    private val maxNumOfSecurePlayersSupported =
        newIntConfigValue("multiPlayer_maxNumOfSecurePlayersSupported", 1, amazon.android.config.ConfigType.SERVER)

    private val isSequentialPlayerOperationEnabled =
        newBooleanConfigValue("multiPlayer_isSequentialPlayerOperationEnabled", false, ConfigType.SERVER)

    private val shouldBatchUnloadPlayers =
        newBooleanConfigValue("multiPlayer_shouldBatchUnloadPlayers", true, ConfigType.SERVER)

    private val concurrentClearPlayerBuffer =
        newIntConfigValue("multiPlayer_concurrentClearPlayerBuffer", 4, ConfigType.SERVER)

    private val concurrentSecurePlayerBuffer =
        newIntConfigValue("multiPlayer_concurrentSecurePlayerBuffer", 2, ConfigType.SERVER)

    private val shouldOverrideMaxClearPlayers =
        newBooleanConfigValue("multiPlayer_shouldOverrideMaxClearPlayers", false, amazon.android.config.ConfigType.SERVER)

    /**
     * Defaults to true, unlike the clear-player override, which defaults to false.
     */
    private val shouldOverrideMaxSecurePlayers =
        newBooleanConfigValue("multiPlayer_shouldOverrideMaxSecurePlayers", true, amazon.android.config.ConfigType.SERVER)

    private val shouldAppendPlayerIdToPresentationKey =
        newBooleanConfigValue("multiPlayer_shouldAppendPlayerIdToPresentationKey", true, amazon.android.config.ConfigType.SERVER)

    private val shouldMaxPlatformCapacityForClearPlayerForDebug =
        newBooleanConfigValue("multiPlayer_shouldMaxPlatformCapacityForClearPlayerForDebug", true, amazon.android.config.ConfigType.SERVER)

    private val shouldMaxPlatformCapacityForClearPlayerForBeta =
        newBooleanConfigValue("multiPlayer_shouldMaxPlatformCapacityForClearPlayerForBeta", true, amazon.android.config.ConfigType.SERVER)

    private val shouldMaxPlatformCapacityForSecurePlayerForDebug =
        newBooleanConfigValue("multiPlayer_shouldMaxPlatformCapacityForSecurePlayerForDebug", false, amazon.android.config.ConfigType.SERVER)

    private val shouldMaxPlatformCapacityForSecurePlayerForBeta =
        newBooleanConfigValue("multiPlayer_shouldMaxPlatformCapacityForSecurePlayerForBeta", false, amazon.android.config.ConfigType.SERVER)

    fun shouldReportPlatformCapabilities(): Boolean {
        return shouldReportPlatformCapabilities.value
    }

    /**
     * enable Multiplayer if:
     *      1. Multiplayer was opt-in for debug by this config for Android Debug build
     *      2. Multiplayer was opt-in for Beta by this config for Android Beta build
     *      3. Multiplayer was opt-in for weblab enablement and the weblab treatment is T1
     *      4. Multiplayer was enabled by this config
     */
    fun isMultiPlayerEnabled(): Boolean {
        // A false debug flag does not disable the feature; the method just moves on to the beta
        // and weblab checks.
        if (Framework.isDebugConfigurationEnabled()) {
            if (isMultiPlayerEnabledForDebug.value) return true
        }

        if (BetaConfigProvider.getInstance().provideBetaConfig().isBeta) {
            if (isMultiPlayerEnabledForBeta.value) return true
        }

        if (isMultiPlayerEnabledForWeblab.value) {
            // If the map has no entry for this key, weblab is null, the treatment is null, and the
            // check below fails without throwing.
            val weblab: MobileWeblab? = PlaybackWeblabs.getPlaybackWeblabs()["AIVPLAYERS_MULTIPLAYER_1261783"] as MobileWeblab?
            val weblabCurrentTreatment = weblab?.currentTreatment
            if (weblabCurrentTreatment == WeblabTreatment.T1) return true
        }

        // Reached only when no opt-in returned true, so the opt-ins can switch multiplayer on but
        // never off. With all defaults this returns false.
        return isMultiPlayerEnabled.value
    }

    fun getMaxNumOfClearPlayersSupported(): Int {
        return maxNumOfClearPlayersSupported.value
    }

    fun getMaxNumOfSecurePlayersSupported(): Int {
        return maxNumOfSecurePlayersSupported.value
    }

    fun isSequentialPlayerOperationEnabled(): Boolean {
        // Both must hold, so this stays false whenever multiplayer is off, whatever the sequential
        // flag says.
        return isMultiPlayerEnabled() && isSequentialPlayerOperationEnabled.value
    }

    fun shouldBatchUnloadPlayers(): Boolean {
        return shouldBatchUnloadPlayers.value
    }

    fun getConcurrentClearPlayerBuffer(): Int {
        return concurrentClearPlayerBuffer.value
    }

    fun getConcurrentSecurePlayerBuffer(): Int {
        return concurrentSecurePlayerBuffer.value
    }

    /**
     * In a debug build with the debug capacity flag at its default of true, this returns false
     * even when the base flag is true. In a release build that is not beta, it returns the base
     * flag, which defaults to false.
     */
    fun shouldOverrideMaxClearPlayers(): Boolean {
        if (Framework.isDebugConfigurationEnabled()) {
            if (shouldMaxPlatformCapacityForClearPlayerForDebug.value) return false
        }

        if (BetaConfigProvider.getInstance().provideBetaConfig().isBeta) {
            if (shouldMaxPlatformCapacityForClearPlayerForBeta.value) return false
        }

        return shouldOverrideMaxClearPlayers.value
    }

    /**
     * Both capacity flags for secure players default to false, so with defaults this falls through
     * to the base flag and returns true.
     */
    fun shouldOverrideMaxSecurePlayers(): Boolean {
        if (Framework.isDebugConfigurationEnabled()) {
            if (shouldMaxPlatformCapacityForSecurePlayerForDebug.value) return false
        }

        if (BetaConfigProvider.getInstance().provideBetaConfig().isBeta) {
            if (shouldMaxPlatformCapacityForSecurePlayerForBeta.value) return false
        }

        return shouldOverrideMaxSecurePlayers.value
    }

    fun shouldAppendPlayerIdToPresentationKey(): Boolean {
        // Gated on isMultiPlayerEnabled, so with multiplayer off this returns false even though
        // the flag defaults to true.
        return isMultiPlayerEnabled() && shouldAppendPlayerIdToPresentationKey.value
    }
}
