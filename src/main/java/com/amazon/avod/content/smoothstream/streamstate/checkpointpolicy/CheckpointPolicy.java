package com.amazon.avod.content.smoothstream.streamstate.checkpointpolicy;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.streamstate.CachedContentView;

import java.util.Set;

/**
 * Defines a policy for saving and rebuilding checkpoints (persisted state) for a given stream. A checkpoint policy
 * has two components:
 * <li/>
 *    <ol>
 *      A checkpoint policy for built meta data.
 *    </ol>
 *    <ol>
 *      A checkpoint policy for init fragment references.
 *    </ol>
 */
public interface CheckpointPolicy {
    /**
     * Request to save the current stream state (persisted if the implementation supports it).
     */
    void checkpoint(StreamType type, CachedContentView contentView, SmoothStreamingURI uri);

    /**
     * @return an empty view if there was no recoverable state during the rebuild.
     */
    CachedContentView rebuildFromCheckpoint(StreamType type) throws ContentException;

    /**
     * Request to save initialization fragment references.
     * @param initFragments Init fragment references to persist.
     */
    void checkpointInitFragments(StreamType type, Set<SmoothStreamingURI> initFragments);
    
    /**
     * Recover and rebuild init fragment references from a checkpoint.
     * @return Empty set if there was no recoverable state.
     */
    Set<SmoothStreamingURI> rebuildInitFragmentsFromCheckpoint(StreamType type);
}
