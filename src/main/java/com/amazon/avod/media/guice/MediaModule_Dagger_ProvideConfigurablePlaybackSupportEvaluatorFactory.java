/*
 * Builds a ConfigurablePlaybackSupportEvaluator by obtaining a RendererSchemeController from its
 * provider and passing it to the module method, which constructs the evaluator. get() delegates to
 * the static method, and the static method applies the null check.
 */
package com.amazon.avod.media.guice;

import com.amazon.avod.media.playback.support.ConfigurablePlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererSchemeController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaModule_Dagger_ProvideConfigurablePlaybackSupportEvaluatorFactory implements Factory<ConfigurablePlaybackSupportEvaluator> {
    private final MediaModule_Dagger module;

    /**
     * Resolved on every get(), so a new controller is requested whenever an evaluator is built.
     */
    private final Provider<RendererSchemeController> rendererSchemeControllerProvider;

    public MediaModule_Dagger_ProvideConfigurablePlaybackSupportEvaluatorFactory(MediaModule_Dagger module,
            Provider<RendererSchemeController> rendererSchemeControllerProvider) {
        this.module = module;
        this.rendererSchemeControllerProvider = rendererSchemeControllerProvider;
    }

    @Override
    public ConfigurablePlaybackSupportEvaluator get() {
        // The module method uses new, so two get() calls on this factory construct two evaluators;
        // reuse comes only from the @Singleton scope declared on the module method.
        return provideConfigurablePlaybackSupportEvaluator(module, rendererSchemeControllerProvider.get());
    }

    /**
     * Static equivalent of the constructor.
     */
    public static MediaModule_Dagger_ProvideConfigurablePlaybackSupportEvaluatorFactory create(MediaModule_Dagger module,
            Provider<RendererSchemeController> rendererSchemeControllerProvider) {
        return new MediaModule_Dagger_ProvideConfigurablePlaybackSupportEvaluatorFactory(module, rendererSchemeControllerProvider);
    }

    public static ConfigurablePlaybackSupportEvaluator provideConfigurablePlaybackSupportEvaluator(MediaModule_Dagger instance,
            RendererSchemeController rendererSchemeController) {
        // A constructor never yields null, so this check cannot fail for this binding.
        return Preconditions.checkNotNullFromProvides(instance.provideConfigurablePlaybackSupportEvaluator(rendererSchemeController));
    }
}
