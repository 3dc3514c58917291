/*
 * Dagger module that adds a newly built smooth-stream native library into the injected set of
 * loadable native libraries.
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;

import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoSet;

@Module
public class SmoothStreamModule_Dagger {

    @Provides @IntoSet LoadableNativeLibrary provideSmoothStreamNativeLibrary() {
        return new SmoothStreamNativeLibrary();
    }
}
