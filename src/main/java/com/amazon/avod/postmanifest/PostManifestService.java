/*
 * Keeps one process-wide instance that forwards manifest records and submit requests to a client
 * injected through initialize. Record and submit calls are checked against the initialization
 * latch first, so initialize must run before them. Each record carries the media event context set
 * most recently, or null if none was set.
 */
package com.amazon.avod.postmanifest;

import com.amazon.avod.content.smoothstream.manifest.acquisition.PostManifestPayload;
import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.util.InitializationLatch;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * High-level service that allows saving manifest data for deferred submission through an injectable
 * implementation of {@link PostManifestServiceClient}
 */
public class PostManifestService {

    private final InitializationLatch mInitLatch = new InitializationLatch(this);

    private PostManifestServiceClient mServiceClient;
    private MediaEventContext mMediaEventContext = null;

    private PostManifestService() { }

    public static PostManifestService getInstance() {
        return Holder.INSTANCE;
    }

    public void initialize(@Nonnull final PostManifestServiceClient postManifestServiceClient) {

        // The latch is started before the client is assigned and completed after it, so completion
        // means the client field is set.
        mInitLatch.start(30, TimeUnit.SECONDS);

        mServiceClient = Preconditions.checkNotNull(postManifestServiceClient, "postManifestServiceClient");
        mInitLatch.complete();
    }
    
    public void saveRecord(@Nonnull final PostManifestPayload postManifestPayload,
            @Nonnull final PostManifestServiceClient.PostManifestStreamType streamType) {
        mInitLatch.checkInitialized();
        // The context may still be null here, which the client interface's nullable parameter
        // allows.
        mServiceClient.saveRecord(mMediaEventContext, postManifestPayload, streamType);
    }

    public void submitAllRecords() {
        mInitLatch.checkInitialized();
        mServiceClient.submitAllRecords();
    }

    public void setMediaEventContext(@Nonnull final MediaEventContext mediaEventContext) {
        mMediaEventContext = Preconditions.checkNotNull(mediaEventContext, "mediaEventContext");
    }

    /**
     * Holder idiom: the instance is created on first getInstance call, with class initialization
     * making creation thread-safe.
     */
    private static final class Holder {
        static final PostManifestService INSTANCE = new PostManifestService();
    }
}
