/*
 * Chooses one of three stores per session type and lets the decorating base class forward each
 * call to it. All three paths are built around the same FileBackedContentStore instance, so they
 * all work on the same disk data.
 */
package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentSessionType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * The content store of all content sessions, routing each call by the session type:
 * <ul>
 * <li>streaming sessions (and the live cache) use memory, reading what the content cache has on disk and keeping
 * manifests in the manifest store ({@link CacheAwareContentStore});</li>
 * <li>content cache sessions write to disk ({@link FileBackedContentStore});</li>
 * <li>download sessions use disk in the layout of earlier downloads ({@link LegacyDownloadCompatibleContentStore}).</li>
 * </ul>
 */
public class CompositeSmoothStreamingContentStore extends AbstractDecoratingContentStore {

    private final SmoothStreamingContentStore mStreamingStore;
    private final SmoothStreamingContentStore mCacheStore;
    private final SmoothStreamingContentStore mDownloadStore;

    @Inject
    public CompositeSmoothStreamingContentStore(@Nonnull final MemoryBackedContentStore memoryBackedContentStore,
            @Nonnull final FileBackedContentStore fileBackedContentStore,
            @Nonnull final DynamicManifestContentStore manifestContentStore) {
        Preconditions.checkNotNull(memoryBackedContentStore, "memoryBackedContentStore");
        Preconditions.checkNotNull(fileBackedContentStore, "fileBackedContentStore");
        Preconditions.checkNotNull(manifestContentStore, "manifestContentStore");
        // Built once here, so every streaming-type session shares this one wrapper.
        mStreamingStore = new CacheAwareContentStore(memoryBackedContentStore, fileBackedContentStore, manifestContentStore);
        mCacheStore = fileBackedContentStore;
        mDownloadStore = new LegacyDownloadCompatibleContentStore(fileBackedContentStore);
    }

    @Override
    protected SmoothStreamingContentStore getDelegate(final ContentSessionType sessionType) {
        // A null type gets a NullPointerException naming sessionType rather than the switch's bare
        // one.
        Preconditions.checkNotNull(sessionType, "sessionType");
        switch (sessionType) {
            case DOWNLOAD:
            case PROGRESSIVE_PLAYBACK:
                return mDownloadStore;
            case CONTENT_CACHE:
                return mCacheStore;
            case STREAMING:
            case STREAMING_CONTINUOUS:
            case LIVE_CACHE:
            // default sends any type not listed to the streaming store.
            default:
                return mStreamingStore;
        }
    }
}
