/*
 * Keeps a stream's cached content view and init fragment references in a ContentViewPersistence
 * object, keyed by stream type, so they can be read back when the stream is rebuilt. Each
 * checkpoint call passes its data straight to that object and each rebuild call reads it back,
 * replacing a missing (null) entry with a new empty view or an empty set.
 */
package com.amazon.avod.content.smoothstream.streamstate.checkpointpolicy;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.downloading.ContentViewPersistence;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.streamstate.CachedContentView;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;

public class LiveRefreshCheckpointPolicy implements CheckpointPolicy {

    private ContentViewPersistence mContentViewPersistence;

    public LiveRefreshCheckpointPolicy(@Nonnull final ContentViewPersistence contentViewPersistence) {
        mContentViewPersistence = Preconditions.checkNotNull(contentViewPersistence, "contentViewPersistence");
    }

    @Override
    public void checkpoint(StreamType streamType, CachedContentView contentView, SmoothStreamingURI uri) {
        // The URI is ignored and nothing is batched, so every call writes the view through at
        // once.
        mContentViewPersistence.setContentView(streamType, contentView);
    }

    @Override
    public void checkpointInitFragments(StreamType streamType, Set<SmoothStreamingURI> initFragments) {
        mContentViewPersistence.updateInitFragmentMap(streamType, initFragments);
    }

    @Override
    public CachedContentView rebuildFromCheckpoint(StreamType streamType) throws ContentException {
        CachedContentView contentView = mContentViewPersistence.getContentView(streamType);
        return contentView == null ? new CachedContentView() : contentView;
    }

    @Override
    public Set<SmoothStreamingURI> rebuildInitFragmentsFromCheckpoint(StreamType streamType) {
        final Set<SmoothStreamingURI> initRepresentationReferences = mContentViewPersistence.getInitFragments(streamType);
        
        return (initRepresentationReferences != null) ? initRepresentationReferences : Sets.<SmoothStreamingURI>newHashSet();
    }
}
