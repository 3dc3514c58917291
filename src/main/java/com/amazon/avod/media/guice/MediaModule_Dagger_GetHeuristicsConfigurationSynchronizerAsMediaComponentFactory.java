/*
 * Supplies a MediaComponent on demand by fetching a DefaultHeuristicsConfigurationSynchronizer
 * from its provider and passing it through the module's set-contribution method. The instance path
 * is create() or the constructor followed by get(). The static method performs the actual module
 * call and the null check, and it can be called directly when a synchronizer is already in hand.
 */
package com.amazon.avod.media.guice;

import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.service.playbackoptimizationservice.DefaultHeuristicsConfigurationSynchronizer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaModule_Dagger_GetHeuristicsConfigurationSynchronizerAsMediaComponentFactory implements Factory<MediaComponent> {
    /**
     * The module's provider methods are instance methods, so both get() and the static method need
     * this object.
     */
    private final MediaModule_Dagger module;

    /**
     * Queried afresh on each get(); earlier results are not kept.
     */
    private final Provider<DefaultHeuristicsConfigurationSynchronizer> defaultHeuristicsConfigurationSynchronizerProvider;

    public MediaModule_Dagger_GetHeuristicsConfigurationSynchronizerAsMediaComponentFactory(MediaModule_Dagger module,
            Provider<DefaultHeuristicsConfigurationSynchronizer> defaultHeuristicsConfigurationSynchronizerProvider) {
        this.module = module;
        this.defaultHeuristicsConfigurationSynchronizerProvider = defaultHeuristicsConfigurationSynchronizerProvider;
    }

    @Override
    public MediaComponent get() {
        // No caching happens here: two get() calls reach the provider twice and return whatever it
        // gives each time.
        return getHeuristicsConfigurationSynchronizerAsMediaComponent(module, defaultHeuristicsConfigurationSynchronizerProvider.get());
    }

    /**
     * Static equivalent of the constructor.
     */
    public static MediaModule_Dagger_GetHeuristicsConfigurationSynchronizerAsMediaComponentFactory create(
            MediaModule_Dagger module, Provider<DefaultHeuristicsConfigurationSynchronizer> defaultHeuristicsConfigurationSynchronizerProvider) {
        return new MediaModule_Dagger_GetHeuristicsConfigurationSynchronizerAsMediaComponentFactory(module, defaultHeuristicsConfigurationSynchronizerProvider);
    }

    public static MediaComponent getHeuristicsConfigurationSynchronizerAsMediaComponent(MediaModule_Dagger instance,
            DefaultHeuristicsConfigurationSynchronizer defaultHeuristicsConfigurationSynchronizer) {
        // The module method returns its argument unchanged, so a null synchronizer comes back as
        // null and checkNotNullFromProvides throws NullPointerException instead of passing it on.
        return Preconditions.checkNotNullFromProvides(instance.getHeuristicsConfigurationSynchronizerAsMediaComponent(defaultHeuristicsConfigurationSynchronizer));
    }
}
