/*
 * Builds ConfigurablePlaybackSupportEvaluator instances for Dagger's Factory interface. On each
 * get() it asks its provider for a RendererSchemeController and passes that controller to the
 * injected constructor, so every call yields a new evaluator. The static create wraps a provider
 * in a factory, and newInstance builds an evaluator directly from a controller.
 */
package com.amazon.avod.media.playback.support;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigurablePlaybackSupportEvaluator_Factory implements Factory<ConfigurablePlaybackSupportEvaluator> {
    private final Provider<RendererSchemeController> rendererSchemeControllerProvider;

    public ConfigurablePlaybackSupportEvaluator_Factory(Provider<RendererSchemeController> rendererSchemeControllerProvider) {
        this.rendererSchemeControllerProvider = rendererSchemeControllerProvider;
    }

    @Override
    public ConfigurablePlaybackSupportEvaluator get() {
        return newInstance(this.rendererSchemeControllerProvider.get());
    }

    public static ConfigurablePlaybackSupportEvaluator_Factory create(Provider<RendererSchemeController> rendererSchemeControllerProvider) {
        return new ConfigurablePlaybackSupportEvaluator_Factory(rendererSchemeControllerProvider);
    }

    public static ConfigurablePlaybackSupportEvaluator newInstance(RendererSchemeController rendererSchemeController) {
        return new ConfigurablePlaybackSupportEvaluator(rendererSchemeController);
    }
}
