/*
 * Keeps each stored manifest as a byte array in a concurrent map keyed by data partition, storage
 * path, content and encode id. storeManifest reads the whole stream into a new array and replaces
 * any earlier entry, and loadManifest wraps the stored array in a read-only buffer. The two
 * release methods and deleteAllContent remove matching entries. Nothing is written to disk, so
 * entries last only as long as this object.
 */
package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link ManifestContentStore} that keeps manifests in memory, for manifests that change during playback (live)
 * and need not outlive the process. Manifests are kept per data partition of the session type, storage path,
 * content and encode.
 */
public class DynamicManifestContentStore implements ManifestContentStore {

    /**
     * ConcurrentHashMap lets loads, stores and the removal loops run from different threads. Its
     * iterators are weakly consistent, so removing through them never throws
     * ConcurrentModificationException.
     */
    private final Map<ManifestKey, byte[]> mManifests = new ConcurrentHashMap<>();

    @Override
    public boolean isManifestAvailable(@Nonnull final ContentSessionType sessionType, @Nullable final File storagePath,
            @Nullable final PlayableContent content, @Nullable final String encodeId) {
        // Builds a throwaway key; equality follows ManifestKey.equals, so session types that share
        // a data partition see each other's manifests.
        return mManifests.containsKey(new ManifestKey(sessionType, storagePath, content, encodeId));
    }

    @Nonnull
    @Override
    public ByteBuffer loadManifest(@Nonnull final ContentSessionType sessionType, @Nullable final File storagePath,
            @Nullable final PlayableContent content, @Nullable final String encodeId) throws ContentException {
        final byte[] manifest = mManifests.get(new ManifestKey(sessionType, storagePath, content, encodeId));
        if (manifest == null) {
            // A missing entry throws instead of returning null, which keeps the @Nonnull return.
            throw new ContentException(ContentError.DISK_ERROR,
                    String.format(Locale.US, "No manifest stored for %s, encode %s", content, encodeId));
        }
        // Each caller gets its own buffer over the stored bytes, so reading one does not move another.
        return ByteBuffer.wrap(manifest).asReadOnlyBuffer();
    }

    @Override
    public void storeManifest(@Nonnull final ContentSessionType sessionType, @Nullable final File storagePath,
            @Nullable final PlayableContent content, @Nullable final String encodeId, @Nonnull final InputStream data,
            @Nonnegative final int length, final boolean isCompressed) throws ContentException {
        Preconditions.checkNotNull(data, "data");
        // Exactly length bytes are read. A stream that ends sooner makes readFully throw
        // EOFException, an IOException reported as NETWORK_ERROR, and any bytes after length are
        // left unread.
        final byte[] manifest = new byte[length];
        try {
            ByteStreams.readFully(data, manifest);
        } catch (final IOException e) {
            throw new ContentException(ContentError.NETWORK_ERROR, e.getMessage(), e);
        }
        // Stored only after a complete read, so a failed read leaves any earlier manifest under
        // the key in place, while a successful one overwrites it.
        mManifests.put(new ManifestKey(sessionType, storagePath, content, encodeId), manifest);
        PlayerDLog.devf("DynamicManifestContentStore stored %d byte manifest for %s", length, content);
    }

    /**
     * Manifests are kept as given; callers store them uncompressed.
     */
    @Override
    public boolean supportsCompressedManifests(@Nonnull final ContentSessionType sessionType) {
        return false;
    }

    /**
     * Releases the manifests of the content; with no encode id, those of every encode of it.
     */
    @Override
    public void releaseContent(@Nonnull final ContentSessionType sessionType, @Nullable final File storagePath,
            final PlayableContent content, @Nullable final String encodeId) {
        final Iterator<ManifestKey> keys = mManifests.keySet().iterator();
        while (keys.hasNext()) {
            final ManifestKey key = keys.next();
            // Unlike deleteAllContent, a null storagePath here matches only keys stored with a
            // null path, and content is compared the same way.
            if (key.matches(sessionType, storagePath, content) && (encodeId == null || encodeId.equals(key.mEncodeId))) {
                keys.remove();
            }
        }
    }

    /**
     * Manifests are kept in memory, so there are no files whose deletion could be reported.
     */
    @Override
    public void releaseContent(@Nonnull final ContentSessionType sessionType, @Nullable final File storagePath,
            final PlayableContent content, @Nullable final String encodeId,
            @Nonnull final Optional<DiskUtils.DeletionProgressListener> deletionListener) {
        releaseContent(sessionType, storagePath, content, encodeId);
    }

    @Override
    public void deleteAllContent(@Nonnull final ContentSessionType sessionType, @Nullable final File storagePath) {
        final Iterator<ManifestKey> keys = mManifests.keySet().iterator();
        while (keys.hasNext()) {
            final ManifestKey key = keys.next();
            // A null storagePath clears the whole partition; otherwise only keys with an equal
            // path are removed. Content and encode id are ignored.
            if (key.mDataPartition.equals(sessionType.getDataPartition())
                    && (storagePath == null || storagePath.equals(key.mStoragePath))) {
                keys.remove();
            }
        }
    }

    /**
     * Value key for the map. All four fields take part in equals and hashCode, and the session
     * type is reduced to its data partition, so two types with the same partition address the same
     * entries.
     */
    private static final class ManifestKey {
        private final String mDataPartition;
        private final File mStoragePath;
        private final PlayableContent mContent;
        private final String mEncodeId;

        ManifestKey(@Nonnull final ContentSessionType sessionType, @Nullable final File storagePath,
                @Nullable final PlayableContent content, @Nullable final String encodeId) {
            // Later equals calls are made on this value, so getDataPartition must not return null.
            mDataPartition = sessionType.getDataPartition();
            mStoragePath = storagePath;
            mContent = content;
            mEncodeId = encodeId;
        }

        /**
         * Compares everything but the encode id, which releaseContent checks separately.
         */
        boolean matches(@Nonnull final ContentSessionType sessionType, @Nullable final File storagePath,
                @Nullable final PlayableContent content) {
            return mDataPartition.equals(sessionType.getDataPartition())
                    && Objects.equal(mStoragePath, storagePath)
                    && Objects.equal(mContent, content);
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ManifestKey)) {
                return false;
            }
            final ManifestKey that = (ManifestKey) other;
            return mDataPartition.equals(that.mDataPartition)
                    && Objects.equal(mStoragePath, that.mStoragePath)
                    && Objects.equal(mContent, that.mContent)
                    && Objects.equal(mEncodeId, that.mEncodeId);
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields that equals compares, which keeps the two consistent for
            // the map.
            return Objects.hashCode(mDataPartition, mStoragePath, mContent, mEncodeId);
        }
    }
}
