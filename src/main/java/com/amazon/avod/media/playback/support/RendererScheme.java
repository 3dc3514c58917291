package com.amazon.avod.media.playback.support;

import android.content.Context;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.playback.renderer.RendererSchemeType;

import java.util.Set;

import javax.annotation.Nonnull;

public interface RendererScheme extends ResetObserver {
    /** 
     * Returns the current availability status of the renderer scheme
     * 
     * @param context Context
     * @return AvailabilityStatus  
     */
    @Nonnull
    AvailabilityStatus isAvailable(@Nonnull Context context);

    /**
     * Returns the scheme type code
     * @return scheme type code
     */
    @Nonnull
    RendererSchemeType getSchemeType();

    /**
     * Returns a Set of {@link LoadableNativeLibrary} objects that are required by this scheme.
     * 
     * @return a {@link Set} of {@link LoadableNativeLibrary} objects, may be empty but never
     *     {@code null}
     */
    @Nonnull
    Set<LoadableNativeLibrary> getNativeLibraries();

    /**
     * Initializes any state on delegates which are necessary for the scheme to process media.
     *
     * @param sharedContext {@link MediaSystemSharedContext} a reference to the shared data
     *     instance for the media system.
     *
     * @param mediaProfiler {@link MediaProfiler} a reference to the media
     *     profiler instance which will process profiling data
     *
     * @param libraryLoader {@link PlaybackNativeLibrariesLoader} a reference to the library loader
     *     class which may be used to load any required libraries.
     */
    void initialize(@Nonnull MediaSystemSharedContext sharedContext,
                    @Nonnull MediaProfiler mediaProfiler,
                    @Nonnull FileSystem fileSystem,
                    @Nonnull PlaybackNativeLibrariesLoader libraryLoader,
                    @Nonnull RendererSchemeOverrides rendererSchemeOverrides);

    /**
     * Creates a renderer for the scheme, this renderer will be used by the various delegates to
     * play back content.
     *
     * @return a new instance of a renderer, may not be {@code null}.
     */
    @Nonnull
    VideoRenderer createRenderer();

    /**
     * Returns the {@link DrmFramework} for the scheme
     */
    @Nonnull
    public DrmFramework getDrmFramework();

    /**
     * @return the capability detector for the current scheme
     */
    @Nonnull
    DeviceCapabilityDetector getCapabilityDetector();

    /**
     * Fetch the current availability status of this scheme.
     *
     * @return {@link AvailabilityStatus}
     */
    @Nonnull
    AvailabilityStatus getAvailabilityStatus();
}
