package com.amazon.avod.smoothstream;

import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;
import com.amazon.avod.smoothstream.dash.DashNativeLibrary;

import dagger.Provides;
import dagger.multibindings.IntoSet;

/**
 * Dagger module that contributes the DASH native library to the set of loadable native libraries.
 */
@dagger.Module
public class DashModule_Dagger
{
    @Provides
    @IntoSet
    LoadableNativeLibrary provideDashNativeLibrary()
    {
        return new DashNativeLibrary();
    }
}
