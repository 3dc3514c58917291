package com.amazon.avod.postmanifest;

import com.amazon.avod.content.smoothstream.manifest.acquisition.PostManifestPayload;
import com.amazon.avod.media.events.MediaEventContext;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An abstraction for a service client that can save/submit data for Post-Manifest analysis.
 */
public interface PostManifestServiceClient {

    /**
     * The context may be null. PostManifestService passes null until a context has been set.
     */
    void saveRecord(@Nullable MediaEventContext mediaEventContext, @Nonnull PostManifestPayload postManifestPayload, PostManifestStreamType streamType);

    void submitAllRecords();

    /**
     * Indicator for the stream type of data.
     */
    enum PostManifestStreamType {
        /**
         * Tells whether a saved record holds manifest data or log data.
         */
        MANIFESTS, LOGS
    }
}
