/*
 * Routes content-store calls across a memory-backed store, a file-backed store and a manifest
 * store, choosing one by asking each whether it holds the item. Manifest reads try the manifest
 * store (only when enabled), then the file-backed store, then the memory-backed store. Fragment
 * reads try the memory-backed store, then the file-backed store. Every call into the file-backed
 * store passes the CONTENT_CACHE session type in place of the caller's, while the memory-backed
 * and manifest stores get the caller's type. Release and delete calls fan out to several stores,
 * and getDelegate answers with the memory-backed store for every session type.
 */
package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.MediaComponentContentStore;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.util.URLUtils;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Decorating content store that combines a memory-backed store, a file-backed store and an optional manifest
 * store. Manifests are looked up in the manifest store first, then the file-backed store, then the memory-backed
 * store; fragments are looked up in the memory-backed store first, then the file-backed store.
 */
class CacheAwareContentStore extends AbstractDecoratingContentStore {

    /**
     * Passed to every file-backed store call instead of the caller's session type, so that store
     * is always queried and updated under the content-cache session, whatever kind of session is
     * playing.
     */
    private static final ContentSessionType CACHE_SESSION_TYPE_OVERRIDE = ContentSessionType.CONTENT_CACHE;

    private final MediaComponentContentStore mMemoryBackedStore;
    private final MediaComponentContentStore mFileBackedStore;
    private final ManifestContentStore mManifestContentStore;
    /**
     * Fixed at construction. When false, the manifest store is never read, written or released,
     * though the constructors still require it to be non-null.
     */
    private final boolean shouldUseManifestContentStore;

    public CacheAwareContentStore(@Nonnull final MediaComponentContentStore memoryBackedStore, @Nonnull final MediaComponentContentStore fileBackedStore,
            @Nonnull final ManifestContentStore manifestContentStore) {
        // The flag is read from the playback config once, here, so later config changes do not
        // affect an existing instance.
        this(memoryBackedStore, fileBackedStore, manifestContentStore,
                SmoothStreamingPlaybackConfig.INSTANCE.shouldUseManifestContentStore());
    }

    /** Use this constructor with shouldUseManifestContentStore as false to disable manifest content store */
    CacheAwareContentStore(@Nonnull final MediaComponentContentStore memoryBackedStore, @Nonnull final MediaComponentContentStore fileBackedStore,
                           @Nonnull final ManifestContentStore manifestContentStore, final boolean shouldUseManifestContentStore) {
        // Each store is checked eagerly, so a missing one fails at construction with a
        // NullPointerException carrying the argument's name rather than on the first playback
        // call.
        this.mMemoryBackedStore = Preconditions.checkNotNull(memoryBackedStore, "memoryBackedStore");
        this.mFileBackedStore = Preconditions.checkNotNull(fileBackedStore, "fileBackedStore");
        this. mManifestContentStore = Preconditions.checkNotNull(manifestContentStore, "manifestStore");
        this.shouldUseManifestContentStore = shouldUseManifestContentStore;
    }

    @Override
    protected SmoothStreamingContentStore getDelegate(final ContentSessionType type) {
        // The session type is ignored; the decorating superclass is always handed the
        // memory-backed store.
        return mMemoryBackedStore;
    }

    @Override
    public boolean isManifestAvailable(final ContentSessionType type, final File storagePath, final PlayableContent content,
                                       final String encodeId)
    {
        // Uses the same order as loadManifest and short-circuits, so later stores are not queried
        // once one reports the manifest. The result is true if any of the consulted stores has it.
        return (shouldUseManifestContentStore && mManifestContentStore.isManifestAvailable(type, storagePath, content, encodeId)) ||
                mFileBackedStore.isManifestAvailable(CACHE_SESSION_TYPE_OVERRIDE, storagePath, content, encodeId) ||
                mMemoryBackedStore.isManifestAvailable(type, storagePath, content, encodeId);
    }

    @Override
    public ByteBuffer loadManifest(final ContentSessionType type, final File storagePath, final PlayableContent content,
                                   final String encodeId) throws ContentException {

        // Availability is checked before each load so that the first store holding the manifest
        // serves it. The memory-backed store is the last resort and is called without a check, so
        // its own behaviour decides what happens when no store has the manifest.
        if (shouldUseManifestContentStore && mManifestContentStore.isManifestAvailable(type, storagePath, content, encodeId)) {
            return mManifestContentStore.loadManifest(type, storagePath, content, encodeId);
        } else if (mFileBackedStore.isManifestAvailable(CACHE_SESSION_TYPE_OVERRIDE, storagePath, content, encodeId)) {
            return mFileBackedStore.loadManifest(CACHE_SESSION_TYPE_OVERRIDE, storagePath, content, encodeId);
        } else {
            return mMemoryBackedStore.loadManifest(type, storagePath, content, encodeId);
        }
    }

    @Override
    public void storeManifest(final ContentSessionType type,
                              final File storagePath,
                              final PlayableContent content,
                              final String encodeId,
                              final InputStream inputStream,
                              final int compressedBytes,
                              final boolean isCompressed) throws ContentException {
        // When enabled, the manifest is written only to the manifest store.
        // supportsCompressedManifests switches on the same flag, so the compression answer always
        // comes from the store that will receive the bytes.
        if (shouldUseManifestContentStore) {
            mManifestContentStore.storeManifest(type, storagePath, content, encodeId, inputStream, compressedBytes, isCompressed);
        } else {
            super.storeManifest(type, storagePath, content, encodeId, inputStream, compressedBytes, isCompressed);
        }
    }

    @Override
    public boolean supportsCompressedManifests(@Nonnull final ContentSessionType type) {
        if (shouldUseManifestContentStore) {
            return mManifestContentStore.supportsCompressedManifests(type);
        } else {
            return super.supportsCompressedManifests(type);
        }
    }

    @Override
    public boolean isFragmentAvailable(final ContentSessionContext contentSessionContext, final SmoothStreamingURI smoothStreamingURI) {
        // The session context is unpacked into the same triple used by every fragment method. The
        // encode id comes from the context's audio/video URLs.
        final PlayableContent content = contentSessionContext.getContent();
        final String encodeId = contentSessionContext.getAudioVideoUrls().getEncodeId();
        final File storagePath = contentSessionContext.getStoragePath();

        // The memory-backed store is asked under the live session type, and the file-backed store
        // only if that answer is false.
        return mMemoryBackedStore.isFragmentAvailable(contentSessionContext.getSessionType(), storagePath, content, encodeId, smoothStreamingURI)
        || mFileBackedStore.isFragmentAvailable(CACHE_SESSION_TYPE_OVERRIDE, storagePath, content, encodeId, smoothStreamingURI);
    }

    @Override
    public boolean isAnyFragmentAvailable(final ContentSessionContext contentSessionContext, final SmoothStreamingURI smoothStreamingURI) {
        final PlayableContent content = contentSessionContext.getContent();
        final String encodeId = contentSessionContext.getAudioVideoUrls().getEncodeId();
        final File storagePath = contentSessionContext.getStoragePath();

        // Unlike isFragmentAvailable, this accepts a fragment at any quality, which is what
        // getBestQualityAvailable and the release/delete paths rely on.
        return mMemoryBackedStore.isAnyFragmentAvailable(
                contentSessionContext.getSessionType(), storagePath, content, encodeId, smoothStreamingURI)
                || mFileBackedStore.isAnyFragmentAvailable(
                        CACHE_SESSION_TYPE_OVERRIDE, storagePath, content, encodeId, smoothStreamingURI);
    }

    @Override
    public SmoothStreamingURI getBestQualityAvailable(final ContentSessionContext contentSessionContext, final SmoothStreamingURI smoothStreamingURI)
            throws ContentException {
        final PlayableContent content = contentSessionContext.getContent();
        final String encodeId = contentSessionContext.getAudioVideoUrls().getEncodeId();
        final File storagePath = contentSessionContext.getStoragePath();

        // Integer.MIN_VALUE means that this store has no fragment at any quality. Any real
        // bitrate, including zero, passes the >= 0 test below.
        int bitrateOfHighestAvailableFileBackedFragment = Integer.MIN_VALUE;
        if (mFileBackedStore.isAnyFragmentAvailable(CACHE_SESSION_TYPE_OVERRIDE, storagePath, content, encodeId, smoothStreamingURI)) {
            bitrateOfHighestAvailableFileBackedFragment = mFileBackedStore
                    .getBestQualityAvailable(CACHE_SESSION_TYPE_OVERRIDE, storagePath, content, encodeId, smoothStreamingURI).getQualityLevel()
                    .getBitrate();
        }

        int bitrateOfHighestAvailableFragment = Integer.MIN_VALUE;
        final ContentSessionType sessionType = contentSessionContext.getSessionType();
        if (mMemoryBackedStore.isAnyFragmentAvailable(
                sessionType, storagePath, content, encodeId, smoothStreamingURI)) {
            bitrateOfHighestAvailableFragment = mMemoryBackedStore
                    .getBestQualityAvailable(sessionType,
                            storagePath, content, encodeId, smoothStreamingURI).getQualityLevel()
                    .getBitrate();
        }

        // Takes the higher of the two stores' best bitrates. For example, file-backed 1500000 and
        // memory-backed absent (MIN_VALUE) gives 1500000. The stream is then asked, at this chunk
        // index, for its quality level that is less than or equal to that bitrate, and the URI is
        // rebuilt for that quality.
        if (bitrateOfHighestAvailableFileBackedFragment >= 0 || bitrateOfHighestAvailableFragment >= 0) {
            final int bestAvailableQualityLevel = Math.max(bitrateOfHighestAvailableFileBackedFragment, bitrateOfHighestAvailableFragment);

            return smoothStreamingURI.getSmoothStreamingUriForQuality(
                    smoothStreamingURI.getStream().getQualityLevelLessThanEqual(smoothStreamingURI.getChunkIndex(), bestAvailableQualityLevel));
        } else {
            // Reached only when neither store holds the chunk at any quality. The manifest URL may
            // be null when the context has no URL selector, and the absolute fragment URL is
            // passed on as null if it is malformed.
            final String manifestUrl = getManifestUrl(contentSessionContext);
            throw new ContentException(
                    ContentException.ContentError.DISK_ERROR, "does not contain requested fragment", null, URLUtils.nullWhenMalformed(smoothStreamingURI.getAbsoluteUrl(manifestUrl)));
        }
    }

    /** Get manifest URL or null if not available */
    @Nullable
    private String getManifestUrl(final ContentSessionContext contentSessionContext) {
        final ContentUrlSelector contentUrlSelector = contentSessionContext.getContentUrlSelector();

        // A context without a URL selector yields null rather than an exception, so the error path
        // above can still build its ContentException.
        if (contentUrlSelector == null) {
            return null;
        }

        return contentUrlSelector.getCurrentContentUrl().getUrl();
    }

    @Override
    public int getFragmentSize(final ContentSessionContext contentSessionContext, final SmoothStreamingURI smoothStreamingURI) {
        final PlayableContent content = contentSessionContext.getContent();
        final String encodeId = contentSessionContext.getAudioVideoUrls().getEncodeId();
        final File storagePath = contentSessionContext.getStoragePath();

        // Only the memory-backed store is checked, and only for this exact quality. Otherwise the
        // file-backed store is asked without a check, so a fragment missing from both stores is
        // handled however the file-backed store handles it.
        if (mMemoryBackedStore.isFragmentAvailable(contentSessionContext.getSessionType(), storagePath, content, encodeId, smoothStreamingURI)) {
            return mMemoryBackedStore.getFragmentSize(contentSessionContext.getSessionType(), storagePath, content, encodeId, smoothStreamingURI);
        } else {
            return mFileBackedStore.getFragmentSize(CACHE_SESSION_TYPE_OVERRIDE, storagePath, content, encodeId, smoothStreamingURI);
        }
    }

    @Override
    public ByteBuffer loadFragment(final ContentSessionContext contentSessionContext, final SmoothStreamingURI smoothStreamingURI) throws ContentException {
        final PlayableContent content = contentSessionContext.getContent();
        final String encodeId = contentSessionContext.getAudioVideoUrls().getEncodeId();
        final File storagePath = contentSessionContext.getStoragePath();

        // Same choice as getFragmentSize, so the size and the bytes for one URI come from the same
        // store as long as the memory-backed store's contents do not change between the two calls.
        if (mMemoryBackedStore.isFragmentAvailable(contentSessionContext.getSessionType(), storagePath, content, encodeId, smoothStreamingURI)) {
            return mMemoryBackedStore.loadFragment(contentSessionContext.getSessionType(), storagePath, content, encodeId, smoothStreamingURI);
        } else {
            return mFileBackedStore.loadFragment(CACHE_SESSION_TYPE_OVERRIDE, storagePath, content, encodeId, smoothStreamingURI);
        }
    }

    @Override
    public void releaseFragment(final ContentSessionContext contentSessionContext, final SmoothStreamingURI smoothStreamingURI) {
        final PlayableContent content = contentSessionContext.getContent();
        final String encodeId = contentSessionContext.getAudioVideoUrls().getEncodeId();
        final File storagePath = contentSessionContext.getStoragePath();

        // File-backed references are dropped only when that store holds the chunk at some quality.
        // The memory-backed store is always released, and it gets the whole context rather than
        // the unpacked fields.
        if (mFileBackedStore.isAnyFragmentAvailable(
                CACHE_SESSION_TYPE_OVERRIDE, storagePath, content, encodeId, smoothStreamingURI)) {
            mFileBackedStore.releaseFragmentReferences(CACHE_SESSION_TYPE_OVERRIDE, storagePath, content, encodeId, smoothStreamingURI);
        }

        mMemoryBackedStore.releaseFragment(contentSessionContext, smoothStreamingURI);
    }

    @Override
    public void deleteErroredFragment(final ContentSessionContext contentSessionContext, final SmoothStreamingURI smoothStreamingURI) {
        final PlayableContent content = contentSessionContext.getContent();
        final String encodeId = contentSessionContext.getAudioVideoUrls().getEncodeId();
        final File storagePath = contentSessionContext.getStoragePath();

        // An errored chunk is removed at every quality from the file-backed store, if present
        // there, and then unconditionally from the memory-backed store under the caller's session
        // type.
        if (mFileBackedStore.isAnyFragmentAvailable(
                CACHE_SESSION_TYPE_OVERRIDE, storagePath, content, encodeId, smoothStreamingURI)) {
            mFileBackedStore.deleteFragmentAtAllQualities(CACHE_SESSION_TYPE_OVERRIDE, storagePath, content, encodeId, smoothStreamingURI);
        }

        mMemoryBackedStore.deleteFragmentAtAllQualities(contentSessionContext.getSessionType(), storagePath, content, encodeId, smoothStreamingURI);
    }

    @Override
    public void deleteErroredContent(final ContentSessionType contentSessionType,
                                     final File storagePath,
                                     final PlayableContent content,
                                     final @Nullable String encodeId) {
        // Release all references to the content in all stores.
        mFileBackedStore.releaseContent(CACHE_SESSION_TYPE_OVERRIDE, storagePath, content, encodeId);

        // The memory-backed store is released under the caller's session type, while the
        // file-backed call above uses the cache override.
        mMemoryBackedStore.releaseContent(contentSessionType, storagePath, content, encodeId);

        // The manifest store holds content only when enabled, so it is released only then. This
        // method does not call the superclass, unlike releaseContent.
        if (shouldUseManifestContentStore) {
            mManifestContentStore.releaseContent(contentSessionType, storagePath, content, encodeId);
        }
    }

    @Override
    public void releaseContent(final ContentSessionType contentSessionType,
                               final File storagePath,
                               final PlayableContent content,
                               final @Nullable String encodeId) {

        // The manifest store is released first and the rest is passed to the superclass. This
        // method does not call the file-backed store directly, unlike deleteErroredContent.
        if (shouldUseManifestContentStore) {
            mManifestContentStore.releaseContent(contentSessionType, storagePath, content, encodeId);
        }
        super.releaseContent(contentSessionType, storagePath, content, encodeId);

    }
}
