/*
 * Adds a new AutobahnTracerouteNativeLibrary to the Dagger multibound set of LoadableNativeLibrary
 * instances each time that set is provided.
 */
package com.amazon.autobahntraceroute;

import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;

import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoSet;

@Module
public class AutobahnTracerouteModule_Dagger {

    @Provides
    @IntoSet
    LoadableNativeLibrary provideAutobahnTracerouteNativeLibrary() {
        return new AutobahnTracerouteNativeLibrary();
    }
}
