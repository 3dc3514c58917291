package com.amazon.video.sdk.uiplayerv2.config.externalfeature

/**
 * Set of external feature providers to be used in the UiPlayer.
 */
data class ExternalFeatureConfig(val providers: Set<ExternalFeatureProvider<*>> = emptySet())
