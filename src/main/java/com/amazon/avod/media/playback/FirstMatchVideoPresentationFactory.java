/*
 * Chooses a VideoPresentation by asking a dedicated Sye factory first and then each factory in an
 * injected set, returning the first non-null result. Every factory receives the same
 * specification, asset file and options unchanged. If all of them return null, that is logged as
 * an error and null is returned, so callers must handle null. The class holds only the two
 * factories it was built with.
 */
package com.amazon.avod.media.playback;

import com.amazon.avod.playback.sye.SyeVideoPresentationFactory;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * iterate over injected {@link VideoPresentationFactory}s and pick the first to produce a
 * non-{@code null} {@link VideoPresentation}.
 */
@Singleton
public class FirstMatchVideoPresentationFactory implements VideoPresentationFactory {
    private final Set<VideoPresentationFactory> mFactories;
    /**
     * Consulted before the set, so it takes precedence over every factory in mFactories.
     */
    private final VideoPresentationFactory mSyeFactory;

    @Inject
    public FirstMatchVideoPresentationFactory(
            final SyeVideoPresentationFactory syeVideoPresentationFactory,
            final Set<VideoPresentationFactory> factories) {
        mFactories = factories;
        mSyeFactory = syeVideoPresentationFactory;
    }

    @Override
    public VideoPresentation newVideoPresentation(final @Nonnull VideoSpecification videoSpecification, final @Nullable File assetFile, final @Nonnull VideoOptions videoOptions) {
        // Checked up front so a missing argument fails here with a named message, not inside
        // whichever factory runs first. assetFile may be null and is passed through as is.
        Preconditions.checkNotNull(videoSpecification, "videoSpecification");
        Preconditions.checkNotNull(videoOptions, "videoOptions");

        //check sye
        final VideoPresentation videoPresentation = mSyeFactory.newVideoPresentation(videoSpecification, assetFile, videoOptions);
        if (videoPresentation != null) {
            PlayerDLog.devf("use sye presentation");
            return videoPresentation;
        }

        // When more than one factory can handle the spec, the Set's iteration order decides which
        // one wins. That order comes from the injected Set, not from this class.
        for (final VideoPresentationFactory factory : mFactories) {
            final VideoPresentation presentation = factory.newVideoPresentation(videoSpecification, assetFile, videoOptions);
            if (presentation != null) {
                return presentation;
            }
        }

        // Reached only when the Sye factory and every set member returned null, including the case
        // of an empty set.
        PlayerDLog.errorf("Unable to create VideoPresentation for spec: %s", videoSpecification);
        return null;
    }
}
