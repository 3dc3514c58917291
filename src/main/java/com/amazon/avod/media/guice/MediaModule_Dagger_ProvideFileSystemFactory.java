/*
 * Serves the FileSystem binding with an AndroidPlatform taken from its provider and returned
 * unchanged through the module method after a null check.
 */
package com.amazon.avod.media.guice;

import com.amazon.avod.media.framework.platform.AndroidPlatform;
import com.amazon.avod.media.framework.platform.FileSystem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaModule_Dagger_ProvideFileSystemFactory implements Factory<FileSystem> {
    private final MediaModule_Dagger module;

    /**
     * Queried on each get().
     */
    private final Provider<AndroidPlatform> androidPlatformProvider;

    public MediaModule_Dagger_ProvideFileSystemFactory(MediaModule_Dagger module, Provider<AndroidPlatform> androidPlatformProvider) {
        this.module = module;
        this.androidPlatformProvider = androidPlatformProvider;
    }

    @Override
    public FileSystem get() {
        // No caching: reuse of the platform object depends on the provider.
        return provideFileSystem(module, androidPlatformProvider.get());
    }

    /**
     * Static equivalent of the constructor.
     */
    public static MediaModule_Dagger_ProvideFileSystemFactory create(MediaModule_Dagger module,
            Provider<AndroidPlatform> androidPlatformProvider) {
        return new MediaModule_Dagger_ProvideFileSystemFactory(module, androidPlatformProvider);
    }

    public static FileSystem provideFileSystem(MediaModule_Dagger instance, AndroidPlatform androidPlatform) {
        // A null platform returns as null and is rejected with NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.provideFileSystem(androidPlatform));
    }
}
