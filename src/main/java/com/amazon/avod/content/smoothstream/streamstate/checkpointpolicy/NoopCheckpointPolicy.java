/*
 * Meets the checkpoint contract without storing anything, so every rebuild behaves as if no
 * earlier state existed.
 */
package com.amazon.avod.content.smoothstream.streamstate.checkpointpolicy;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.streamstate.CachedContentView;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * CheckPointPolicy that does not persist any state or event. It returns blank objects on request.
 */
public class NoopCheckpointPolicy implements CheckpointPolicy {
    
    @Override
    public CachedContentView rebuildFromCheckpoint(StreamType streamType) throws ContentException {
        // A new empty view is made on each call, so callers never share one instance.
        return new CachedContentView();
    }

    @Override
    public Set<SmoothStreamingURI> rebuildInitFragmentsFromCheckpoint(StreamType streamType) {
        // A new mutable set is returned each time, the same result other policies give when
        // nothing was saved.
        return Sets.newHashSet();
    }

    @Override
    public void checkpoint(StreamType streamType, CachedContentView contentView, SmoothStreamingURI  uri) {
        // Does nothing
    }

    @Override
    public void checkpointInitFragments(StreamType streamType, Set<SmoothStreamingURI> initFragments) {
        // Does nothing
    }
}
