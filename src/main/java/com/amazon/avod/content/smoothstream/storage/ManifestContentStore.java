package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.PlayableContent;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Stores whole manifests keyed by session type, storage path, content and encode ID. Only the
 * session type must be non-null, so decorators may pass a null encode ID or content. length is
 * non-negative. A manifest is found again only with the same key it was stored under.
 */
public interface ManifestContentStore extends ContentStore {
    /**
     * @return true if the manifest for the content is available
     */
    public boolean isManifestAvailable(@Nonnull ContentSessionType sessionType,
                                       @Nullable File storagePath,
                                       @Nullable PlayableContent content,
                                       @Nullable String encodeId);

    /**
     * Load an entire manifest from the store.
     *
     * @return {@link ByteBuffer} containing the manifest content.
     * @throws ContentException if the manifest could not be loaded
     */
    @Nonnull
    public ByteBuffer loadManifest(@Nonnull ContentSessionType sessionType,
                                   @Nullable File storagePath,
                                   @Nullable PlayableContent content,
                                   @Nullable String encodeId) throws ContentException;

    /**
     * Stores a manifest in the content store.
     *
     * @throws ContentException if the manifest could not be stored
     */
    public void storeManifest(@Nonnull ContentSessionType sessionType,
                              @Nullable File storagePath,
                              @Nullable PlayableContent content,
                              @Nullable String encodeId,
                              @Nonnull InputStream data,
                              @Nonnegative int length,
                              boolean isCompressed) throws ContentException;

    /**
     * Returns true if the given content store instance supports manifests stored
     * in a compressed format.
     */
    public boolean supportsCompressedManifests(@Nonnull ContentSessionType sessionType);
}
