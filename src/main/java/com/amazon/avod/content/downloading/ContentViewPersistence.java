package com.amazon.avod.content.downloading;

import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.streamstate.CachedContentView;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Interface which defines how to store and retrieve data on download state so that it persists
 * across instances of the services which use it.
 */
public interface ContentViewPersistence {
    /**
     * Returns the previously persisted content View for the supplied StreamType.
     */
    CachedContentView getContentView(@Nonnull StreamType streamType);

    /** Returns the previously persisted set of init fragments for the supplied StreamType. */
    Set<SmoothStreamingURI> getInitFragments(@Nonnull StreamType streamType);

    /**
     * Causes the supplied {@code streamType} and {@code contentView} to be persisted for later
     * retrieval.
     */
    void setContentView(@Nonnull StreamType streamType, @Nonnull CachedContentView contentView);

    /**
     * Updates the map of init fragments for the supplied StreamType.
     */
    void updateInitFragmentMap(@Nonnull StreamType streamType, @Nonnull Set<SmoothStreamingURI> initFragments);

}
