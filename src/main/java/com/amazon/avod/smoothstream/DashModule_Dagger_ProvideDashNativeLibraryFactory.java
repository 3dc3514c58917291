/*
 * Supplies the DASH native library to Dagger's set of loadable native libraries by delegating to a
 * DashModule_Dagger instance, and calls the module method again on every get().
 */
package com.amazon.avod.smoothstream;

import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DashModule_Dagger_ProvideDashNativeLibraryFactory implements Factory<LoadableNativeLibrary>
{
    private final DashModule_Dagger module;

    public DashModule_Dagger_ProvideDashNativeLibraryFactory(DashModule_Dagger module)
    {
        this.module = module;
    }

    @Override
    public LoadableNativeLibrary get()
    {
        return provideDashNativeLibrary(module);
    }

    public static DashModule_Dagger_ProvideDashNativeLibraryFactory create(DashModule_Dagger module)
    {
        return new DashModule_Dagger_ProvideDashNativeLibraryFactory(module);
    }

    public static LoadableNativeLibrary provideDashNativeLibrary(DashModule_Dagger instance)
    {
        // checkNotNullFromProvides throws if the module returns null, so a bad provision fails
        // here.
        return Preconditions.checkNotNullFromProvides(instance.provideDashNativeLibrary());
    }
}
