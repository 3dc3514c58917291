package com.amazon.video.sdk.uiplayerv2.config.externalfeature

/**
 * Component interface for expansion features from the host.
 */
fun interface ExternalFeatureProvider<F> {
    /**
     * The only abstract method, so a provider can be passed as a lambda.
     */
    fun getFeature(): F
}
