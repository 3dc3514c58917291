package com.amazon.avod.postmanifest;

import com.amazon.avod.content.smoothstream.manifest.acquisition.PostManifestPayload;
import com.amazon.avod.media.events.MediaEventContext;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * No-op implementation of {@link PostManifestServiceClient}.
 */
public class PostManifestNoOpServiceClient implements PostManifestServiceClient {

    /**
     * Drops the record, so submitAllRecords never has anything to send.
     */
    @Override
    public void saveRecord(@Nullable final MediaEventContext context, final PostManifestPayload postManifestPayload, 
            final PostManifestStreamType streamType) {
        // We do nothing for this overridden method
    }
    
    /**
     * This overload is not part of the interface. Callers holding a PostManifestServiceClient
     * cannot reach it.
     */
    public void saveRecord(@Nonnull final String outgoingJson, final PostManifestStreamType streamType) {
        // Intentionally does nothing
    }

    @Override
    public void submitAllRecords() {
        // We do nothing for this overridden method
    }
}
