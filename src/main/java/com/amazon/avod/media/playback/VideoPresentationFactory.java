package com.amazon.avod.media.playback;

import com.amazon.avod.media.MediaApi;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Factory to create {@link VideoPresentation}s.
 */
@MediaApi
public interface VideoPresentationFactory {
    /**
     *  Creates a new presentation instance for the given spec.
     *
     * @param videoOptions options for the presentation.
     * @param storageBaseDirectory base playback storage directory, may be null.
     * @param videoSpec identifies the video playback.
     * @return a new presentation specific to the specifications.
     */
    VideoPresentation newVideoPresentation(@Nonnull VideoSpecification videoSpec,
            @Nullable File storageBaseDirectory, @Nonnull VideoOptions videoOptions);
}
