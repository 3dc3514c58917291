/*
 * Chooses and builds the checkpoint policy for one stream of a content session, based on the
 * session type and, for the streaming kinds, on whether the content is live. The factory holds the
 * content store, executor, playback config and default quality settings that every stat-file
 * policy it builds shares, and each call returns a new policy. Download and progressive playback
 * sessions get a stat-file policy that is fully set up before it is returned. Live streaming
 * sessions get one backed by the given content view persistence, and the remaining known types get
 * one that keeps nothing.
 */
package com.amazon.avod.content.smoothstream.streamstate.checkpointpolicy;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.ContentViewPersistence;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

public class CheckpointPolicyFactory {
    private final SmoothStreamingPlaybackConfig mConfig;
    private final SmoothStreamingContentStore mContentStore;
    private final ExecutorService mExecutor;
    private final DefaultQualityConfiguration mDefaultQualityConfiguration;

    public CheckpointPolicyFactory(
            @Nonnull final SmoothStreamingContentStore contentStore,
            @Nonnull final ExecutorService executor,
            @Nonnull final SmoothStreamingPlaybackConfig config,
            @Nonnull final DefaultQualityConfiguration defaultQualityConfiguration) {
        mConfig = config;
        mContentStore = contentStore;
        mExecutor = executor;
        mDefaultQualityConfiguration = defaultQualityConfiguration;
    }

    public CheckpointPolicy newCheckpointPolicy(@Nonnull final ContentSessionContext context,
                                                @Nonnull final StreamIndex streamIndex,
                                                @Nonnull final ContentViewPersistence contentViewPersistence) {
        // All three arguments are checked for null up front, even though each branch uses only
        // some of them, so a null fails here with a NullPointerException naming the argument.
        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(streamIndex, "streamIndex");
        Preconditions.checkNotNull(contentViewPersistence, "contentViewPersistence");

        final CheckpointPolicy checkpointPolicy;
        
        switch (context.getSessionType()) {
            case DOWNLOAD:
            case PROGRESSIVE_PLAYBACK:
                final StatFileCheckpointPolicy statFileCheckpointPolicy =
                        new StatFileCheckpointPolicy(mContentStore, mExecutor, mDefaultQualityConfiguration);
                // The modulus, context and index must be set before the policy is handed out,
                // because checkpoint and rebuild read them directly; a save-status interval of
                // zero or less makes setCheckpointModulus throw IllegalStateException.
                statFileCheckpointPolicy.setCheckpointModulus(mConfig.getSaveStatusInterval());
                statFileCheckpointPolicy.initialize(context, streamIndex);
                checkpointPolicy = statFileCheckpointPolicy;
                break;
            case LIVE_CACHE:
            case STREAMING:
            case STREAMING_CONTINUOUS:
                // Only a live specification gets state kept across refreshes; non-live streaming
                // keeps nothing.
                if (context.getSpecification().isLiveStream()) {
                    checkpointPolicy = new LiveRefreshCheckpointPolicy(contentViewPersistence);
                } else {
                    checkpointPolicy = new NoopCheckpointPolicy();
                }
                break;
            case CONTENT_CACHE:
                checkpointPolicy = new NoopCheckpointPolicy();
                break;
            // A session type not listed above is a programming error and stops policy creation.
            default:
                throw new IllegalArgumentException("Invalid sessionType!");
        }

        return checkpointPolicy;
    }

}
