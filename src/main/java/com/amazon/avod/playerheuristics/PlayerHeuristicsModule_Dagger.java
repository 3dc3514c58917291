/*
 * Dagger module that adds a new PlayerHeuristicsNativeLibrary to the multibound set of
 * LoadableNativeLibrary instances each time it is provided.
 */
package com.amazon.avod.playerheuristics;

import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;

import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoSet;

@Module
public class PlayerHeuristicsModule_Dagger {

    @Provides
    @IntoSet
    LoadableNativeLibrary providePlayerHeuristicsNativeLibrary() {
        return new PlayerHeuristicsNativeLibrary();
    }
}
