/*
 * Returns a MediaProfiler from the module, which constructs a PerfTracerMediaProfiler; no provider
 * is needed because the module method takes no arguments.
 */
package com.amazon.avod.media.guice;

import com.amazon.avod.media.framework.profiling.MediaProfiler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MediaModule_Dagger_ProvideMediaProfilerFactory implements Factory<MediaProfiler> {
    private final MediaModule_Dagger module;

    public MediaModule_Dagger_ProvideMediaProfilerFactory(MediaModule_Dagger module) {
        this.module = module;
    }

    @Override
    public MediaProfiler get() {
        // Each call constructs a new profiler; only the @Singleton scope on the module method
        // limits this to one.
        return provideMediaProfiler(module);
    }

    public static MediaModule_Dagger_ProvideMediaProfilerFactory create(MediaModule_Dagger module) {
        return new MediaModule_Dagger_ProvideMediaProfilerFactory(module);
    }

    public static MediaProfiler provideMediaProfiler(MediaModule_Dagger instance) {
        // The module uses new, so this null check never fails for this binding.
        return Preconditions.checkNotNullFromProvides(instance.provideMediaProfiler());
    }
}
