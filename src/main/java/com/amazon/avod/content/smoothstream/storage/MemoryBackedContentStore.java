/*
 * Keeps manifests, media fragments and stat files for playback sessions in a native memory heap
 * obtained through MemoryAllocator, and forwards most calls to a FileBackedContentStore whenever
 * no heap is allocated. begin() sizes the heap and allocates it for the first session, stepping
 * the size down after each out-of-memory failure until it reaches a minimum, and switches to the
 * file store if no size fits. end() counts sessions down and frees the whole heap once no content
 * is active. Each stored item is its own native allocation, registered in AllocationInfo under a
 * key path of hash codes: session type, content and encode id, then stream index, chunk index and
 * bitrate, or an entity name hash. Shared state is guarded by mSyncObj, and stream copies are
 * checked chunk by chunk so that they stop when the content goes inactive, the thread is
 * interrupted or the heap is replaced.
 */
package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.MediaComponentContentStore;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.config.DynamicMemoryStoreConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.FragmentValidator;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.ContentStoreEvent;
import com.amazon.avod.content.event.RetriableContentEventError;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.resources.ResourcePool;
import com.amazon.avod.media.framework.resources.SurgingResourcePool;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.playback.capability.DeviceResources;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.pmet.ContentStoreType;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.amazon.avod.util.URLUtils;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Memory based MediaComponentContentStore. Will try to retrieve a memory allocation of the max
 * allocation size. If that fails, it will successively retry smaller memory allocations 
 * with a back-off until it allocates at least the min allocation size. If all max and min 
 * attempts fail, it will fall back to a disk based content store (FileBackedContentStore).
 */
@Singleton
public class MemoryBackedContentStore implements MediaComponentContentStore {
    
    /**
     * Kind of store chosen by the latest begin() and reported in ContentStoreEvent and by
     * getContentStoreType. The constructor and a successful allocation set it to MEMSTORE. It
     * becomes FILESTORE when the memory store is disabled or the starting size is zero or less,
     * and FILESTORE_FALLBACK when no size from the start down to the minimum could be allocated.
     * end() does not reset it.
     */
    @Nonnull
    private ContentStoreType mContentStoreType;
    @Nonnull
    private final MemoryAllocator mAllocator;
    /**
     * The one lock guarding the session count map, AllocationInfo and the allocator calls that
     * change the heap; updateSessionCountForContent and isContentActive fail with
     * IllegalStateException if it is not held.
     */
    @Nonnull
    private final Object mSyncObj = new Object();
    
    /**
     * Feature switches reloaded from DynamicMemoryStoreConfig each time begin() tries to allocate
     * a heap; shouldWriteToAllocator, isAllocatorValidMemory and copyStream consult them to decide
     * whether a write may go on.
     */
    private boolean mCheckHeapVersion;
    private boolean mCheckThreadInterrupt;
    private boolean mCopyStreamCheckContentActive;
    
    /**
     * Read without the lock by almost every public method as the switch between the memory path
     * and the file store; volatile so a change made under the lock in begin() or end() is seen by
     * other threads.
     */
    private volatile boolean mMemoryAllocated = false;
    /**
     * Number of begin() calls minus end() calls per content. An entry is removed when its count
     * reaches zero, so a present entry means the content is active, and the map size is the number
     * of distinct active contents.
     */
    private final Map<PlayableContent, Integer> mContentToSessionCountMap = Maps.newHashMap();
    @Nonnull
    private final FileBackedContentStore mFileBackedStore;
    
    /**
     * The hash codes of these names fill the last key slot for manifest and stat file entries,
     * where fragment entries use a stream index, chunk index and bitrate instead.
     */
    private static final String MANIFEST_ENTITY_NAME = "Manifest";
    private static final String STATFILE_ENTITY_NAME = "StatFile";
    
    // The information stored about each allocated buffer.
    private final AllocationInfo mAllocationInfo;
    private static final int mAllocationHeaderSize = 28;
    
    /**
     * Created when a heap is allocated and set to null in end(); copyStream borrows one read
     * buffer from it for the length of each copy.
     */
    private ResourcePool<byte[]> mReadBufferPool;
    private static final int BUFFER_POOL_INITIAL_CAPACITY = 2;
    
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;
    private final DeviceResources mDeviceResources;
    private final MediaDefaultConfiguration mMediaDefaultConfiguration;
    private final DynamicMemoryStoreConfig mDynamicMemoryStoreConfig;
    private final PlaybackConfig mConfig;
    
    /**
     * Injection entry point that takes the remaining collaborators from their shared instances and
     * creates a new, empty AllocationInfo.
     */
    @Inject
    public MemoryBackedContentStore(@Nonnull final MemoryAllocator allocator, @Nonnull final FileBackedContentStore fileBackedStore) {
        this(allocator, fileBackedStore, SmoothStreamingPlaybackConfig.INSTANCE, new AllocationInfo(), DeviceResources.getInstance(),
                MediaDefaultConfiguration.getInstance(), DynamicMemoryStoreConfig.INSTANCE, PlaybackConfig.getInstance());
    }
    
    /**
     * Package-visible constructor that receives every collaborator directly; each one is
     * null-checked, and the store type starts as MEMSTORE until begin() decides otherwise.
     */
    MemoryBackedContentStore(@Nonnull final MemoryAllocator allocator, @Nonnull final FileBackedContentStore fileBackedStore, 
            @Nonnull final SmoothStreamingPlaybackConfig playbackConfig, @Nonnull AllocationInfo allocationInfo, @Nonnull final DeviceResources deviceResources,
            @Nonnull final MediaDefaultConfiguration mediaDefaultConfiguration, @Nonnull final DynamicMemoryStoreConfig dynamicMemoryStoreConfig, @Nonnull final PlaybackConfig playbackConfig2) {
        mAllocator = Preconditions.checkNotNull(allocator, "memoryAllocator");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "smoothStreamingPlaybackConfig");
        mFileBackedStore = Preconditions.checkNotNull(fileBackedStore, "fileBackedStore");
        mAllocationInfo = Preconditions.checkNotNull(allocationInfo, "allocationInfo");
        mDeviceResources = Preconditions.checkNotNull(deviceResources, "deviceResources");
        mMediaDefaultConfiguration = Preconditions.checkNotNull(mediaDefaultConfiguration, "mediaDefaultConfiguration");
        mDynamicMemoryStoreConfig = Preconditions.checkNotNull(dynamicMemoryStoreConfig, "dynamicMemoryStoreConfig");
        mConfig = Preconditions.checkNotNull(playbackConfig2, "playbackConfig");
        mContentStoreType = ContentStoreType.MEMSTORE;
    }

    @Override
    public void initialize() {
        //no-op
    }
    
    /**
     * Counts a new session for the content and, only when no heap exists, sizes and allocates one;
     * later sessions reuse the existing heap. Running out of memory only lowers the attempted
     * size, while a MediaException from the allocator aborts with a LOW_MEMORY_ERROR
     * ContentException.
     */
    @Override
    public void begin(@Nonnull final PlayableContent content, @Nonnull final ContentSessionType sessionType, @Nonnull final ContentManagementEventBus eventBus,
            @Nullable final ContentSessionContext context) throws ContentException {
        synchronized (mSyncObj) {
            PlayerDLog.logf("MemStore.begin() for content %s", content);
            // The count is raised before any allocation, so the content already counts as active
            // for every copy that starts once the heap exists.
            updateSessionCountForContent(content, true);
            
            // Checked under the lock, so allocation is attempted by the first begin() and again by
            // any later begin() while no heap exists, including after a fallback to the file store
            // and after end() freed the heap.
            if (!mMemoryAllocated) {
                // These switches are refreshed only here, once per attempt to create a heap, and
                // stay fixed for that heap's lifetime.
                mCheckHeapVersion = mDynamicMemoryStoreConfig.getCheckHeapVersion();
                mCheckThreadInterrupt = mDynamicMemoryStoreConfig.getCheckThreadInterrupt();
                mCopyStreamCheckContentActive = mDynamicMemoryStoreConfig.getCopyStreamCheckContentActive();
                int nativeMemoryAllocationStartingInBytes;
                int nativeMemoryAllocationMinInBytes;
                // With a manifest content store and a session context, the allocation size is estimated from the session
                if (mPlaybackConfig.shouldUseManifestContentStore() && context != null) {
                    final DynamicMemoryStoreEstimator dynamicMemoryStoreEstimator = new DynamicMemoryStoreEstimator(context, MediaQualityConfig.INSTANCE, mPlaybackConfig, mDynamicMemoryStoreConfig, mConfig);
                    // The estimator gives the minimum, and the start is that minimum plus a
                    // configured gap. Example: an estimated minimum of 40 MB and a gap of 20 MB
                    // give a 60 MB starting size, so at most 20 MB of back-off is tried.
                    nativeMemoryAllocationMinInBytes = (int) DataUnit.MEGABYTES.toBytes(dynamicMemoryStoreEstimator.getNativeMemoryAllocationMinInMegabytes());
                    nativeMemoryAllocationStartingInBytes = (int) DataUnit.MEGABYTES.toBytes(mDynamicMemoryStoreConfig.getNativeMemoryAllocationGapBetweenMaxAndMinInMegabytes()) + nativeMemoryAllocationMinInBytes;
                } else {
                    // Without a session context, or without the manifest content store, the fixed
                    // configured maximum and minimum sizes are used as they are.
                    nativeMemoryAllocationStartingInBytes = (int) DataUnit.MEGABYTES.toBytes(mPlaybackConfig.getNativeMemoryAllocationMaxInMegabytes());
                    nativeMemoryAllocationMinInBytes = (int) DataUnit.MEGABYTES.toBytes(mPlaybackConfig.getNativeMemoryAllocationMinInMegabytes());
                }
                // Amount by which the attempted size shrinks after each OutOfMemoryError; the
                // check below requires it to be positive, otherwise the retry loop would not make
                // the size smaller.
                final int nativeMemoryAllocationRetryFallbackInBytes = (int) DataUnit.MEGABYTES.toBytes(mPlaybackConfig.getNativeMemoryAllocationRetryFallbackInMegabytes());
                final int heapSpillRatioInPercents = mPlaybackConfig.getHeapSpillRatioInPercents();
                // Configured as a whole percentage and passed to the allocator as a fraction, for
                // example 10 becomes 0.1.
                final float heapFragmentationHeadroomInPercents = mPlaybackConfig.getHeapFragmentationHeadroomInPercents() / 100.f;
                final boolean reopenVramLibrary4Tests = mPlaybackConfig.getNativeMemoryAllocationReopenVramLibrary();
                
                // An inverted range fails with IllegalStateException before any allocation is
                // attempted, leaving the session already counted.
                Preconditions.checkState(nativeMemoryAllocationStartingInBytes >= nativeMemoryAllocationMinInBytes, "The starting allocation size of %s is less than the "
                        + "minimum allocation size of %s", nativeMemoryAllocationStartingInBytes, nativeMemoryAllocationMinInBytes);
                Preconditions.checkState(nativeMemoryAllocationRetryFallbackInBytes > 0, "The back-off size should be greater than 0");
                
                final boolean memoryBackedContentStoreEnabled = mPlaybackConfig.isMemoryBackedContentStoreEnabled();
                boolean memoryAllocated = false;
                // Starts at the largest size; after the loop it holds the size that succeeded, or
                // the first size below the minimum when every attempt failed, and that value is
                // what ContentStoreEvent reports.
                int nativeMemoryAllocatedInBytes = nativeMemoryAllocationStartingInBytes;
                // A starting size of zero or less, or the memory store switched off in config,
                // skips allocation entirely and selects the plain file store.
                if (nativeMemoryAllocationStartingInBytes > 0 && memoryBackedContentStoreEnabled) {
                    // Keep reducing our heap needs by nativeMemoryAllocationRetryFallbackInBytes until allocation succeeds.
                    while (!memoryAllocated && nativeMemoryAllocatedInBytes >= nativeMemoryAllocationMinInBytes) {
                        // Example: starting at 100 MB with a 20 MB step and a 50 MB minimum, the
                        // attempts are 100, 80 and 60 MB; if all three throw OutOfMemoryError the
                        // size drops to 40 MB, the loop ends, and the file store fallback takes
                        // over.
                        try {
                            final int heapAllocatorFlags = mPlaybackConfig.getHeapAllocatorFlags();
                            PlayerDLog.logf("Memstore. Trying to initialize in-memory store with size %s with flags %s", nativeMemoryAllocatedInBytes, heapAllocatorFlags);
                            mAllocator.begin(nativeMemoryAllocatedInBytes, heapFragmentationHeadroomInPercents, heapSpillRatioInPercents, heapAllocatorFlags, reopenVramLibrary4Tests);
                            memoryAllocated = true;
                            // The size the allocator reports for its heap, not the requested size,
                            // is published to DeviceResources as the native maximum, followed by
                            // the free size.
                            mDeviceResources.setNativeHeapMaxSizeInBytes(mAllocator.getHeapAllocatedSizeInBytes());
                            updateNativeAvailableSize();
                        } catch (final OutOfMemoryError outOfMemoryError) {
                            PlayerDLog.warnf("MemStore. Failed to initialize in-memory store with size %s.", nativeMemoryAllocatedInBytes);
                            // Only OutOfMemoryError leads to a retry with a smaller size; the
                            // MediaException branch below ends begin() instead.
                            nativeMemoryAllocatedInBytes -= nativeMemoryAllocationRetryFallbackInBytes;
                        } catch (final MediaException e) {
                            final String message = String.format(Locale.US, "MemStore. Failed to initialize in-memory store with size %s", nativeMemoryAllocatedInBytes);
                            PlayerDLog.warnf(message);
                            // Unlike running out of memory, this error gives no fallback to the
                            // file store: begin() throws and no ContentStoreEvent is posted.
                            throw new ContentException(ContentError.LOW_MEMORY_ERROR, message, e);
                        }
                    }
                    
                    if (memoryAllocated) {
                        // The pool is created before mMemoryAllocated becomes true, so no thread
                        // takes the memory path and reaches copyStream while the pool is still
                        // missing.
                        mReadBufferPool = new ReadBufferResourcePool(BUFFER_POOL_INITIAL_CAPACITY);
                        mMemoryAllocated = true;
                        mContentStoreType = ContentStoreType.MEMSTORE;
                    } else {
                        final String message = String.format(Locale.US, "MemStore. Failed to allocate minimum required memory to initialize in-memory store. "
                                + "minSize:%s, memorySize:%s. Switching to file-backed content store.", nativeMemoryAllocationMinInBytes, nativeMemoryAllocatedInBytes);
                        PlayerDLog.warnf(message);
                        mContentStoreType = ContentStoreType.FILESTORE_FALLBACK;
                        // Listeners receive a retriable low-memory error, while begin() itself
                        // carries on with the file store for this session.
                        eventBus.postEvent(new RetriableContentEventError(content, sessionType, new ContentException(ContentError.LOW_MEMORY_ERROR, message), 1));
                    }
                } else {
                    PlayerDLog.warnf("MemStore. In-memory store disabled. Using disk based content store instead.");
                    mContentStoreType = ContentStoreType.FILESTORE;
                }
    
                // Posted on every branch that does not throw, with the size last tried, the
                // starting and minimum sizes, and whether the memory store was enabled.
                final ContentStoreEvent contentStoreEvent = new ContentStoreEvent(content, sessionType, mContentStoreType, nativeMemoryAllocatedInBytes, 
                        nativeMemoryAllocationStartingInBytes, nativeMemoryAllocationMinInBytes, memoryBackedContentStoreEnabled);
                eventBus.postEvent(contentStoreEvent);
                
                // Zero-copy rendering from the memory store is allowed only when the heap is in
                // use. For either file store type, the file store is initialized and begun for
                // this session here, and every forwarded call then goes to it.
                if (mContentStoreType == ContentStoreType.MEMSTORE) {
                    mMediaDefaultConfiguration.setIsMemStoreBasedRendererZeroMemCopyAllowed(true);
                } else {
                    mMediaDefaultConfiguration.setIsMemStoreBasedRendererZeroMemCopyAllowed(false);
                    mFileBackedStore.initialize();
                    mFileBackedStore.begin(content, sessionType, eventBus, context);
                }
            }
        }
    }
    
    /**
     * Releases the allocations under the session type and content keys, plus the encode id key
     * when one is given; each native handle that AllocationInfo hands back is freed through
     * release().
     */
    @Override
    public void releaseContent(final ContentSessionType sessionType, final File storageRootDir, final PlayableContent content, @Nullable final String encodeId) {
        if (!mMemoryAllocated) {
            mFileBackedStore.releaseContent(sessionType, storageRootDir, content, encodeId);
            return;
        }
        synchronized (mSyncObj) {
            if (encodeId != null) {
                release(sessionType.hashCode(), content.hashCode(), encodeId.hashCode());
            } else {
                release(sessionType.hashCode(), content.hashCode());
            }
        }
    }

    /**
     * Drops the deletion progress listener and calls the four-argument overload, which also
     * forwards to the file store without it.
     */
    @Override
    public void releaseContent(final ContentSessionType sessionType, final File storageRootDir, final PlayableContent content, final String encodeId,
            final Optional<DiskUtils.DeletionProgressListener> deletionProgressListener) {
        releaseContent(sessionType, storageRootDir, content, encodeId);
    }

    @Override
    public void deleteAllContent(final ContentSessionType sessionType, final File storageRootDir) {
        if (!mMemoryAllocated) {
            mFileBackedStore.deleteAllContent(sessionType, storageRootDir);
            return;
        }
        // Releases everything under the session type key alone; release() takes the lock itself,
        // so none is taken here.
        release(sessionType.hashCode());
    }

    /**
     * Counts the session down and frees only what no other session still needs: the content's
     * entries once it has no sessions left, and the whole heap once no content is active at all.
     */
    @Override
    public void end(@Nonnull final ContentSessionType sessionType, @Nonnull final PlayableContent content, @Nullable final String encodeId) throws ContentException {
        Preconditions.checkNotNull(sessionType, "sessionType");
        Preconditions.checkNotNull(content, "content");
        synchronized (mSyncObj) {
            PlayerDLog.logf("MemStore.end() for content %s", content);
            // Counting down first lets isContentActive and the map size below treat this session
            // as gone; an end() for a content with no entry changes nothing.
            updateSessionCountForContent(content, false);
            if (!mMemoryAllocated) {
                mFileBackedStore.end(sessionType, content, encodeId);
                return;
            }
            // Another session on the same content keeps all of its entries, so neither the entries
            // nor the heap are released.
            if (isContentActive(content)) {
                PlayerDLog.logf("MemStore.end() skipping deallocation for content %s as active session/s exist.", content);
                return;
            }
            
            if (encodeId != null) {
                release(sessionType.hashCode(), content.hashCode(), encodeId.hashCode());
            } else {
                release(sessionType.hashCode(), content.hashCode());
            }
            try {
                PlayerDLog.logf("MemStore.end() UsedSize/MaxSize: %d/%d", mAllocator.getHeapUsedSizeInBytes(), mAllocator.getHeapAllocatedSizeInBytes());
            } catch (final MediaException e) {
                PlayerDLog.exceptionf(e, "unable to access memory stats");
            }
            
            // The map size counts distinct active contents, not sessions: two sessions on content
            // A and one on B give 2, and the heap is kept.
            final int count = mContentToSessionCountMap.size();
            if (count > 0) {
                PlayerDLog.logf("MemStore.end() skipping heap release as %d active session/s exist.", count);
            } else {
                PlayerDLog.logf("MemStore.end() freeing heap as no active sessions exist.");
                // The finally block resets the store even when the allocator fails to end, so the
                // next begin() tries a fresh heap, and the failure is still rethrown as
                // MEMORY_ACCESS_ERROR.
                try {
                    mAllocator.end();
                } catch (MediaException e) {
                    throw new ContentException(ContentError.MEMORY_ACCESS_ERROR, e);
                } finally {
                    // Every registered handle belonged to the heap just ended, so the whole map is
                    // cleared instead of releasing entries one by one.
                    mAllocationInfo.clear();
                    mMemoryAllocated = false;
                    mReadBufferPool = null;
                    mMediaDefaultConfiguration.setIsMemStoreBasedRendererZeroMemCopyAllowed(false);
                }
            }
        }
    }

    /**
     * Manifest
     */
    @Override
    public boolean isManifestAvailable(final ContentSessionType sessionType, final File storageRootDir, final PlayableContent content, final String encodeId) {
        if (!mMemoryAllocated) {
            return mFileBackedStore.isManifestAvailable(sessionType, storageRootDir, content, encodeId);
        }
        synchronized (mSyncObj) {
            // Manifest entries use four keys: session type, content, encode id and the manifest
            // name hash; on this path encodeId must not be null, since its hash code is taken.
            return mAllocationInfo.contains(sessionType.hashCode(), content.hashCode(), encodeId.hashCode(), MANIFEST_ENTITY_NAME.hashCode());
        }
    }

    @Nonnull
    @Override
    public ByteBuffer loadManifest(final ContentSessionType sessionType, final File storageRootDir, final PlayableContent content, final String encodeId) throws ContentException {
        if (!mMemoryAllocated) {
            return mFileBackedStore.loadManifest(sessionType, storageRootDir, content, encodeId);
        }
        synchronized (mSyncObj) {
            // Returns a mapped view of the stored bytes; as getFragmentSize shows, such a view is
            // handed back through releaseBuffer, which unmaps it.
            return getByteBuffer(sessionType.hashCode(), content.hashCode(), encodeId.hashCode(), MANIFEST_ENTITY_NAME.hashCode());
        }
    }

    @Override
    public void storeManifest(final ContentSessionType sessionType, final File storageRootDir, final PlayableContent content, final String encodeId, final InputStream manifestStream, final int streamSize, final boolean compressed) 
            throws ContentException {
        if (!mMemoryAllocated) {
            mFileBackedStore.storeManifest(sessionType, storageRootDir, content, encodeId, manifestStream, streamSize, compressed);
            return;
        }
        // supportsCompressedManifests reports false on the memory path, so callers are told to
        // send uncompressed data; the stream bytes are stored exactly as read.
        Preconditions2.checkArgumentWeakly(!compressed, "compression not currently supported in memory content store");
        // Any earlier manifest under the same keys is replaced, because allocateByteBuffer
        // releases those keys before allocating the new buffer.
        storeStream(manifestStream, streamSize, content, sessionType.hashCode(), content.hashCode(), encodeId.hashCode(), MANIFEST_ENTITY_NAME.hashCode());
    }

    @Override
    public boolean supportsCompressedManifests(@Nonnull final ContentSessionType sessionType) {
        if (!mMemoryAllocated) {
            return mFileBackedStore.supportsCompressedManifests(sessionType);
        }
        return false;
    }
    
    /**
     * SmoothStreamingURI
     */
    @Override
    public boolean isFragmentAvailable(final ContentSessionContext sessionContext, final SmoothStreamingURI uri) {
        if (!mMemoryAllocated) {
            return mFileBackedStore.isFragmentAvailable(sessionContext, uri);
        }
        // Each context overload unpacks session type, storage path, content and the encode id of
        // its audio and video URLs, then calls the explicit overload below, which does the memory
        // lookup under the lock.
        return isFragmentAvailable(sessionContext.getSessionType(), sessionContext.getStoragePath(), sessionContext.getContent(), sessionContext.getAudioVideoUrls().getEncodeId(), uri);
    }

    @Override
    public boolean isAnyFragmentAvailable(final ContentSessionContext sessionContext, final SmoothStreamingURI uri) {
        if (!mMemoryAllocated) {
            return mFileBackedStore.isAnyFragmentAvailable(sessionContext, uri);
        }
        return isAnyFragmentAvailable(sessionContext.getSessionType(), sessionContext.getStoragePath(), sessionContext.getContent(), sessionContext.getAudioVideoUrls().getEncodeId(), uri);
    }

    @Override
    public SmoothStreamingURI getBestQualityAvailable(final ContentSessionContext sessionContext, final SmoothStreamingURI uri) throws ContentException {
        if (!mMemoryAllocated) {
            return mFileBackedStore.getBestQualityAvailable(sessionContext, uri);
        }
        return getBestQualityAvailable(sessionContext.getSessionType(), sessionContext.getStoragePath(), sessionContext.getContent(), sessionContext.getAudioVideoUrls().getEncodeId(), uri);
    }

    @Override
    public int getFragmentSize(final ContentSessionContext sessionContext, final SmoothStreamingURI uri) {
        if (!mMemoryAllocated) {
            return mFileBackedStore.getFragmentSize(sessionContext, uri);
        }
        return getFragmentSize(sessionContext.getSessionType(), sessionContext.getStoragePath(), sessionContext.getContent(), sessionContext.getAudioVideoUrls().getEncodeId(), uri);
    }

    @Override
    @Nonnull
    public ByteBuffer loadFragment(final ContentSessionContext sessionContext, final SmoothStreamingURI uri) throws ContentException {
        if (!mMemoryAllocated) {
            return mFileBackedStore.loadFragment(sessionContext, uri);
        }
        return loadFragment(sessionContext.getSessionType(), sessionContext.getStoragePath(), sessionContext.getContent(), sessionContext.getAudioVideoUrls().getEncodeId(), uri);
    }

    @Override
    public void storeFragment(final ContentSessionContext sessionContext, final SmoothStreamingURI uri, final InputStream fragment, final int size, @Nullable String audioMimeCodec) throws ContentException {
        if (!mMemoryAllocated) {
            mFileBackedStore.storeFragment(sessionContext, uri, fragment, size, audioMimeCodec);
            return;
        }
        storeFragment(sessionContext.getSessionType(), sessionContext.getStoragePath(), sessionContext.getContent(), sessionContext.getAudioVideoUrls().getEncodeId(), uri, fragment, size, audioMimeCodec);
    }
    
    @Override
    public void validateAndStoreFragment(final ContentSessionContext sessionContext, final SmoothStreamingURI uri, final InputStream fragment, final int size, final FragmentValidator fragmentValidator, @Nullable String audioMimeCodec)
            throws ContentException {
        if (!mMemoryAllocated) {
            mFileBackedStore.validateAndStoreFragment(sessionContext, uri, fragment, size, fragmentValidator, audioMimeCodec);
            return;
        }
        validateAndStoreFragment(sessionContext.getSessionType(), sessionContext.getStoragePath(), sessionContext.getContent(), sessionContext.getAudioVideoUrls().getEncodeId(), uri, fragment, size, fragmentValidator, audioMimeCodec);
    }
    
    @Override
    public void releaseFragment(final ContentSessionContext sessionContext, final SmoothStreamingURI uri) {
        if (!mMemoryAllocated) {
            mFileBackedStore.releaseFragment(sessionContext, uri);
            return;
        }
        // Uses the same five keys as deleteFragmentAtAllQualities, leaving out the bitrate slot
        // that a single stored fragment uses.
        release(sessionContext.getSessionType().hashCode(), sessionContext.getContent().hashCode(), sessionContext.getAudioVideoUrls().getEncodeId().hashCode(), 
                uri.getStream().getIndex(), getChunkIndex(uri));
    }

    @Override
    public void releaseFragmentReferences(ContentSessionType sessionType, File storageRootDir, PlayableContent content, String encodeId, SmoothStreamingURI uri) {
        // no-op
    }

    @Override
    public void deleteErroredFragment(final ContentSessionContext sessionContext, final SmoothStreamingURI uri) {
        if (!mMemoryAllocated) {
            mFileBackedStore.deleteErroredFragment(sessionContext, uri);
            return;
        }
        // On the memory path an errored fragment is released like any other fragment, with nothing
        // kept for inspection.
        releaseFragment(sessionContext, uri);
    }
    
    @Override
    public void deleteErroredContent(final ContentSessionType sessionType, final File rootDir, final PlayableContent content, @Nullable final String encodeId) {
        if (!mMemoryAllocated) {
            mFileBackedStore.deleteErroredContent(sessionType, rootDir, content, encodeId);
            return;
        }
        // On the memory path errored content is released in the same way as releaseContent does
        // it.
        releaseContent(sessionType, rootDir, content, encodeId);
    }

    /**
     * StatFile
     */
    @Override
    @Nonnull
    public ByteBuffer loadStatFile(final ContentSessionContext sessionContext, final StreamIndex streamIndex, final String statFilePath) throws ContentException {
        if (!mMemoryAllocated) {
            return mFileBackedStore.loadStatFile(sessionContext, streamIndex, statFilePath);
        }
        return loadStatFile(sessionContext.getSessionType(), sessionContext.getStoragePath(), sessionContext.getContent(), sessionContext.getAudioVideoUrls().getEncodeId(), streamIndex, statFilePath);
    }

    @Override
    public boolean isStatFileAvailable(final ContentSessionContext sessionContext, final StreamIndex streamIndex, final String statFilePath) {
        if (!mMemoryAllocated) {
            return mFileBackedStore.isStatFileAvailable(sessionContext, streamIndex, statFilePath);
        }
        return isStatFileAvailable(sessionContext.getSessionType(), sessionContext.getStoragePath(), sessionContext.getContent(), sessionContext.getAudioVideoUrls().getEncodeId(), streamIndex, statFilePath);
    }

    @Override
    public void storeStatFile(final ContentSessionContext sessionContext, final StreamIndex streamIndex, final InputStream statFileStream, final int size, final String statFilePath) throws ContentException {
        if (!mMemoryAllocated) {
            mFileBackedStore.storeStatFile(sessionContext, streamIndex, statFileStream, size, statFilePath);
            return;
        }
        storeStatFile(sessionContext.getSessionType(), sessionContext.getStoragePath(), sessionContext.getContent(), sessionContext.getAudioVideoUrls().getEncodeId(), streamIndex, statFileStream, size, statFilePath);
    }
    
    /**
     * Paths through the content store to get to the actual internal method logic
     * 
     * SmoothStreamingURI
     */
    @Override
    public boolean isFragmentAvailable(final ContentSessionType sessionType, final File rootDir, final PlayableContent content, final String encodeId, final SmoothStreamingURI uri) {
        if (!mMemoryAllocated) {
            return mFileBackedStore.isFragmentAvailable(sessionType, rootDir, content, encodeId, uri);
        }
        synchronized (mSyncObj) {
            // Fragment entries use six keys: the session type, content and encode id hashes,
            // stream index, the chunk index from getChunkIndex, and the bitrate, which is 0 when
            // the URI has no quality level.
            return mAllocationInfo.contains(sessionType.hashCode(), content.hashCode(), encodeId.hashCode(), uri.getStream().getIndex(), getChunkIndex(uri), getBitrate(uri.getQualityLevel()));
        }
    }

    @Override
    public boolean isAnyFragmentAvailable(ContentSessionType sessionType, File rootDir, PlayableContent content, String encodeId, SmoothStreamingURI uri) {
        if (!mMemoryAllocated) {
            return mFileBackedStore.isAnyFragmentAvailable(sessionType, rootDir, content, encodeId, uri);
        }
        synchronized (mSyncObj) {
            // A chunk counts as present when AllocationInfo holds any child set under the chunk
            // key, whatever bitrate it was stored at.
            return mAllocationInfo.getChildren(sessionType.hashCode(), content.hashCode(), encodeId.hashCode(), uri.getStream().getIndex(), getChunkIndex(uri)) != null;
        }
    }

    @Override
    public SmoothStreamingURI getBestQualityAvailable(final ContentSessionType sessionType, final File rootDir, final PlayableContent content, final String encodeId, final SmoothStreamingURI uri) throws ContentException {
        if (!mMemoryAllocated) {
            return mFileBackedStore.getBestQualityAvailable(sessionType, rootDir, content, encodeId, uri);
        }
        synchronized (mSyncObj) {
            // The children of the chunk key are the bitrates stored for that chunk. Example:
            // stored bitrates 500000 and 1500000 give 1500000, and the URI is rebuilt for the
            // highest quality level at or below that bitrate.
            final Set<Integer> available = mAllocationInfo.getChildren(sessionType.hashCode(), content.hashCode(), encodeId.hashCode(), uri.getStream().getIndex(), getChunkIndex(uri));
            if (available != null) {
                int maxBitrate = Integer.MIN_VALUE;
                for (final int bitrate : available) {
                    maxBitrate = Math.max(bitrate, maxBitrate);
                }
                // An empty child set leaves the sentinel in place and is thrown as an error, while
                // no child set at all falls through to the null return below.
                if (maxBitrate == Integer.MIN_VALUE) {
                   throw new ContentException("MemStore. No available bitrates.");
                }
                return uri.getSmoothStreamingUriForQuality(uri.getStream().getQualityLevelLessThanEqual(uri.getChunkIndex(), maxBitrate));
            }
        }
        return null;
    }

    @Override
    public ByteBuffer loadFragment(final ContentSessionType sessionType, final File rootDir, final PlayableContent content, final String encodeId, final SmoothStreamingURI uri) throws ContentException {
        if (!mMemoryAllocated) {
            return mFileBackedStore.loadFragment(sessionType, rootDir, content, encodeId, uri);
        }
        synchronized (mSyncObj) {
            return getByteBuffer(sessionType.hashCode(), content.hashCode(), encodeId.hashCode(), uri.getStream().getIndex(), getChunkIndex(uri), getBitrate(uri.getQualityLevel()));
        }
    }

    @Override
    public int getFragmentSize(final ContentSessionType sessionType, final File rootDir, final PlayableContent content, final String encodeId, final SmoothStreamingURI uri) {
        if (!mMemoryAllocated) {
            return mFileBackedStore.getFragmentSize(sessionType, rootDir, content, encodeId, uri);
        }
        synchronized (mSyncObj) {
            // The size is found by mapping the stored fragment, reading its capacity and unmapping
            // it at once; a load failure is logged and reported as 0. The nested calls take
            // mSyncObj again, which a Java monitor allows for the thread that already owns it.
            int fragmentSize = 0;
            try {
                final ByteBuffer fragment = loadFragment(sessionType, rootDir, content, encodeId, uri);
                if (fragment != null) {
                    fragmentSize = fragment.capacity();
                    releaseBuffer(sessionType, fragment);
                }
            } catch (final ContentException e) {
                PlayerDLog.warnf("MemStore. Failure trying to retrieve the fragment size. %s", e);
            }
            return fragmentSize;
        }
    }

    @Override
    public void deleteFragmentAtQuality(final ContentSessionType sessionType, final File rootDir, final PlayableContent content, final String encodeId, final Integer qualityBitrate, final SmoothStreamingURI uri) {
        if (!mMemoryAllocated) {
            mFileBackedStore.deleteFragmentAtQuality(sessionType, rootDir, content, encodeId, qualityBitrate, uri);
            return;
        }
        // Removes only the entry stored at the bitrate of the URI's own quality level, keeping
        // other bitrates of the same chunk.
        release(sessionType.hashCode(), content.hashCode(), encodeId.hashCode(), uri.getStream().getIndex(), getChunkIndex(uri), uri.getQualityLevel().getBitrate());
    }

    @Override
    public void deleteFragmentAtAllQualities(final ContentSessionType sessionType, final File rootDir, final PlayableContent content, final String encodeId, final SmoothStreamingURI uri) {
        if (!mMemoryAllocated) {
            mFileBackedStore.deleteFragmentAtAllQualities(sessionType, rootDir, content, encodeId, uri);
            return;
        }
        release(sessionType.hashCode(), content.hashCode(), encodeId.hashCode(), uri.getStream().getIndex(), getChunkIndex(uri));
    }

    @Override
    public void storeFragment(final ContentSessionType sessionType, final File rootDir, final PlayableContent content, final String encodeId, final SmoothStreamingURI uri, final InputStream fragment, final int size, @Nullable String audioMimeCodec) throws ContentException {
        if (!mMemoryAllocated) {
            mFileBackedStore.storeFragment(sessionType, rootDir, content, encodeId, uri, fragment, size, audioMimeCodec);
            return;
        }
        // Stores without validation; an earlier entry under the same keys is released before the
        // new buffer is allocated and registered.
        storeStream(fragment, size, content, sessionType.hashCode(), content.hashCode(), encodeId.hashCode(), uri.getStream().getIndex(), getChunkIndex(uri), getBitrate(uri.getQualityLevel()));
    }

    @Override
    public void validateAndStoreFragment(final ContentSessionType sessionType, final File rootDir, final PlayableContent content, final String encodeId, final SmoothStreamingURI uri, final InputStream fragment, final int size, final FragmentValidator fragmentValidator, @Nullable String audioMimeCodec)
            throws ContentException {
        if (!mMemoryAllocated) {
            mFileBackedStore.validateAndStoreFragment(sessionType, rootDir, content, encodeId, uri, fragment, size, fragmentValidator, audioMimeCodec);
            return;
        }
        // Content with no active session is dropped before any memory is taken. The lock is let go
        // again before storing, so storeAndValidateStream checks activity again at each of its own
        // steps.
        synchronized (mSyncObj) {
            if (!isContentActive(content)) {
                PlayerDLog.warnf("MemStore. Skipping storeAndValidateStream of stale content %s", content.toString());
                return;
            }
        }
        // The URL travels only into the CDN_ERROR exception thrown when validation fails.
        storeAndValidateStream(fragment, size, uri.isAudio(), fragmentValidator, content, URLUtils.nullWhenMalformed(uri.getAbsoluteUrl(audioMimeCodec)), sessionType.hashCode(), content.hashCode(), encodeId.hashCode(), uri.getStream().getIndex(), getChunkIndex(uri), getBitrate(uri.getQualityLevel()));
    }

    /**
     * StatFile
     */
    @Override
    public ByteBuffer loadStatFile(final ContentSessionType sessionType, final File rootDir, final PlayableContent content, final String encodeId, final StreamIndex streamIndex, final String statFilePath) throws ContentException {
        if (!mMemoryAllocated) {
            return mFileBackedStore.loadStatFile(sessionType, rootDir, content, encodeId, streamIndex, statFilePath);
        }
        synchronized (mSyncObj) {
            // Stat files use five keys: session type, content, encode id, stream index and the
            // stat file name hash. statFilePath is not part of the key, so each stream index holds
            // one stat file.
            return getByteBuffer(sessionType.hashCode(), content.hashCode(), encodeId.hashCode(), streamIndex.getIndex(), STATFILE_ENTITY_NAME.hashCode());
        }
    }

    @Override
    public boolean isStatFileAvailable(final ContentSessionType sessionType, final File rootDir, final PlayableContent content, final String encodeId, final StreamIndex streamIndex, final String statFilePath) {
        if (!mMemoryAllocated) {
            return mFileBackedStore.isStatFileAvailable(sessionType, rootDir, content, encodeId, streamIndex, statFilePath);
        }
        synchronized (mSyncObj) {
            return mAllocationInfo.contains(sessionType.hashCode(), content.hashCode(), encodeId.hashCode(), streamIndex.getIndex(), STATFILE_ENTITY_NAME.hashCode());
        }
    }

    @Override
    public void storeStatFile(final ContentSessionType sessionType, final File rootDir, final PlayableContent content, final String encodeId, final StreamIndex streamIndex, final InputStream statFileStream, final int size, final String statFilePath) throws ContentException {
        if (!mMemoryAllocated) {
            mFileBackedStore.storeStatFile(sessionType, rootDir, content, encodeId, streamIndex, statFileStream, size, statFilePath);
            return;
        }
        // Like a manifest, an earlier stat file under the same keys is released before the new one
        // is allocated.
        storeStream(statFileStream, size, content, sessionType.hashCode(), content.hashCode(), encodeId.hashCode(), streamIndex.getIndex(), STATFILE_ENTITY_NAME.hashCode());
    }

    /**
     * ByteBuffer
     */
    @Override
    public void releaseBuffer(final ContentSessionType sessionType, final ByteBuffer buffer) {
        if (!mMemoryAllocated) {
            mFileBackedStore.releaseBuffer(sessionType, buffer);
            return;
        }
        // A null buffer is ignored. This only unmaps the view; the native allocation stays
        // registered and is freed later by key through release().
        if (buffer != null) {
            try {
                synchronized (mSyncObj) {
                    mAllocator.unmap(buffer);
                }
            } catch (final MediaException e) {
                PlayerDLog.warnf("MemStore. Failed to unmap byte buffer with %s", e);
            }
        }
    }
    
    /**
     * ContentStoreType
     */
    @Override
    @Nonnull
    public ContentStoreType getContentStoreType(@Nonnull final ContentSessionType sessionType) {
        // Reports the type chosen by the latest begin(), whatever session type is asked about.
        return mContentStoreType;
    }
    
    /**
     * Uses the URI's chunk index as a key. A chunk index of -1 is replaced by the negated hash
     * code. Example: a hash of 1234 gives the key -1234, and a negative hash becomes a positive
     * key.
     */
    private int getChunkIndex(final SmoothStreamingURI uri) {
        if (uri.getChunkIndex() == -1) {
            return uri.hashCode() * -1; // negative hash code stands in for a missing chunk index
        }
        return uri.getChunkIndex();
    }

    /**
     * Removes matching entries from AllocationInfo. For each native handle passed back, it frees
     * the memory and refreshes the used and free heap sizes in DeviceResources. A failed free is
     * logged and not thrown.
     */
    private void release(@Nonnull final int... keys) {
        synchronized (mSyncObj) {
            mAllocationInfo.remove(new AllocationInfo.RemoveRunnable() {
             
                @Override
                public void run(final long nativeHandle) {
                    try {
                        mAllocator.free(nativeHandle);
                        mDeviceResources.setNativeHeapUsedSizeInBytes(mAllocator.getHeapUsedSizeInBytes());
                        updateNativeAvailableSize();
                    } catch (final MediaException e) {
                        PlayerDLog.errorf("MemStore. Failed to free native allocation with: %s", e);
                    }
                }
            }, keys);
        }
    }
    
    /**
     * Allocates a fresh buffer already registered under the keys, fills it from the stream and
     * unmaps it; the registration stays, so getByteBuffer can map the data again later. The heap
     * version is read before allocating, so copyStream can tell whether the heap was replaced
     * during the copy.
     */
    private void storeStream(@Nonnull final InputStream source, final int size, @Nonnull final PlayableContent content, @Nonnull final int... allocationKeys) throws ContentException {
        final int heapVersion = mAllocator.getHeapVersion();
        final ByteBuffer buffer = allocateByteBuffer(size, allocationKeys);
        try {
            copyStream(source, buffer, size, content, heapVersion);
        } finally {
            synchronized (mSyncObj) {
                /**
                 * Thread safe decision whether to cleanup or not.
                 */
                if (mMemoryAllocated) {
                    // Unmapping happens only while a heap still exists; after end() has run, the
                    // mapping belonged to a heap that is gone.
                    try {
                        mAllocator.unmap(buffer);
                    } catch (final MediaException e) {
                        PlayerDLog.warnf("MemStore. Failed to unmap byte buffer with %s", e);
                    }
                }
            }
        }
    }
    
    /**
     * Unlike storeStream, the buffer is registered in AllocationInfo only after the copy and
     * validation have run. Allocation, validation and registration each take the lock separately,
     * and the copy itself holds it only for the per-chunk checks. Existing entries under these
     * keys are not released first.
     */
    private void storeAndValidateStream(@Nonnull final InputStream source, final int size, final boolean isAudio, @Nonnull final FragmentValidator fragmentValidator, @Nonnull final PlayableContent content, @Nullable final URL url, @Nonnull final int... allocationKeys) 
            throws ContentException {
        ByteBuffer byteBuffer = null;
        long nativeHandle = 0L;
        boolean validFragment = false;
        int heapVersion;
        /**
         * Thread safe allocation.
         * 
         * Allocate...
         */
        synchronized (mSyncObj) {
            try {
                // The heap version is captured together with the allocation, so later checks can
                // tell whether the heap this handle came from is still the current one.
                heapVersion = mAllocator.getHeapVersion();
                nativeHandle = mAllocator.allocate(size);
                // A zero handle means nothing was allocated; it leaves byteBuffer null and is
                // reported as an allocation failure below.
                if (nativeHandle != 0L) {
                    byteBuffer = mAllocator.map(nativeHandle);
                    mDeviceResources.setNativeHeapUsedSizeInBytes(mAllocator.getHeapUsedSizeInBytes());
                    updateNativeAvailableSize();
                }
            } catch (final MediaException e) {
                // Allocator errors map to UNKNOWN_ERROR here, whereas allocateByteBuffer maps the
                // same case to MEMORY_ACCESS_ERROR.
                throw new ContentException(ContentError.UNKNOWN_ERROR, e, e.getUrl());
            }
            // A failed allocation is reported as DISK_FULL when native allocation failures are
            // configured as fatal, and as MEMORY_ACCESS_ERROR otherwise.
            if (byteBuffer == null) {
                if (mPlaybackConfig.shouldFatalOnNativeMemAllocFailures()) {
                    throw new ContentException(ContentError.DISK_FULL, "MemStore. unable to allocate native buffer");
                } else {
                    throw new ContentException(ContentError.MEMORY_ACCESS_ERROR, "MemStore. unable to allocate native buffer");
                }
            }
        }
        
        /**
         * Copy...
         */
        try {
            copyStream(source, byteBuffer, size, content, heapVersion);
            /**
             * Validate...
             */
            synchronized (mSyncObj) {
                // Returning here still runs the finally block. That block frees the memory if the
                // content went stale or the heap changed. If only the thread was interrupted, it
                // registers the entry and then releases it again, because validFragment is still
                // false.
                if (!isContentActive(content) || !shouldWriteToAllocator(heapVersion)) {
                    // skip validation, just release the resources in finally block
                    return;
                }
                if (!fragmentValidator.validate(byteBuffer, isAudio)) {
                    // Validation runs under the lock on the filled buffer; a failure becomes a
                    // CDN_ERROR that carries the fragment URL.
                    throw new ContentException(ContentError.CDN_ERROR, "MemStore. fragment failed validation!", null, url);
                }
                validFragment = true;
            }
        } catch (final ContentException e) {
            // Logged with the content and rethrown; the finally block below still frees or
            // registers the memory first.
            PlayerDLog.warnf("MemStore. content exception session %s, %s", content, e.getMessage());
            throw e;
        } finally {
            /**
             * Thread safe registration (or failed validation cleanup).
             * 
             * Register...
             */
            synchronized (mSyncObj) {
                // For stale content or a replaced heap the memory is freed directly, but only if a
                // heap exists and it is still the heap of the captured version, since the handle
                // belongs to that heap.
                if (!isContentActive(content) || !isAllocatorValidMemory(heapVersion)) {
                    PlayerDLog.warnf("MemStore. Skipping validate fragment for stale content %s", content);
                    if (mMemoryAllocated && isAllocatorValidMemory(heapVersion)) {
                        try {
                            mAllocator.unmap(byteBuffer);
                            mAllocator.free(nativeHandle);
                            mDeviceResources.setNativeHeapUsedSizeInBytes(mAllocator.getHeapUsedSizeInBytes());
                            updateNativeAvailableSize();
                        } catch (final MediaException e) {
                            PlayerDLog.warnf("MemStore. Failed to release native allocation with %s", e);
                        }
                    }
                } else {
                    // Registered first and then unmapped; a fragment whose copy or validation
                    // failed is then released by key through release(), which frees its handle and
                    // updates the heap counters.
                    mAllocationInfo.put(nativeHandle, allocationKeys);
                    /**
                     * Thread safe decision whether to cleanup or not (i.e. if this validate fragment failed).
                     */
                    if (mMemoryAllocated){
                        try {
                            mAllocator.unmap(byteBuffer);
                        } catch (final MediaException e) {
                            PlayerDLog.warnf("MemStore. Failed to unmap byte buffer with %s", e);
                        }
                    }
                    if (!validFragment) {
                        PlayerDLog.warnf("MemStore. Failed to validate fragment, releasing native memory, %s", content);
                        release(allocationKeys);
                    }
                }
            }
        }
    }

    /**
     * Releases any entry already under these keys, then allocates, maps and registers a buffer of
     * the given size, all under one lock so no other thread sees the keys between removal and
     * registration. The mapped buffer is returned to storeStream, which unmaps it.
     */
    @Nonnull
    private ByteBuffer allocateByteBuffer(final int size, @Nonnull final int... allocationKeys) throws ContentException {
        synchronized (mSyncObj) {
            release(allocationKeys);
            long nativeHandle = 0L;
            ByteBuffer byteBuffer = null;
            try {
                nativeHandle = mAllocator.allocate(size);
                if (nativeHandle != 0L) {
                    byteBuffer = mAllocator.map(nativeHandle);
                    mDeviceResources.setNativeHeapUsedSizeInBytes(mAllocator.getHeapUsedSizeInBytes());
                    updateNativeAvailableSize();
                }
            } catch (final MediaException e) {
                throw new ContentException(ContentError.MEMORY_ACCESS_ERROR, e, e.getUrl());
            }
            if (byteBuffer == null) {
                if (mPlaybackConfig.shouldFatalOnNativeMemAllocFailures()) {
                    throw new ContentException(ContentError.DISK_FULL, "MemStore. unable to allocate native buffer");
                } else {
                    throw new ContentException(ContentError.MEMORY_ACCESS_ERROR, "MemStore. unable to allocate native buffer");
                }
            }
            mAllocationInfo.put(nativeHandle, allocationKeys);
            return byteBuffer;
        }
    }
    
    /**
     * Package visible; every caller in this class holds mSyncObj when calling it. Looks up the
     * handle for the exact key path, with 0 meaning no entry, and maps it. A missing entry, a null
     * mapping and a MediaException all surface as a ContentException without an error code.
     */
    @Nonnull
    ByteBuffer getByteBuffer(final int... allocationKeys) throws ContentException {
        final long nativeHandle = mAllocationInfo.get(allocationKeys);
        if (nativeHandle == 0L) {
            throw new ContentException("MemStore. Handle to allocate memory is invalid");
        } else {
            try {
                final ByteBuffer byteBuffer = mAllocator.map(nativeHandle);
                if (byteBuffer == null) {
                    final String message = String.format(Locale.US, "MemStore. MemoryAllocater.map() JNI returned null, handle:%s", nativeHandle);
                    throw new ContentException(message);
                }
                return byteBuffer;
            } catch (final MediaException e) {
                final String message = String.format(Locale.US, "MemStore. Failed to map the memory handle %s with %s", nativeHandle, e);
                throw new ContentException(message);
            }
        }
    }
    
    /**
     * Copies up to size bytes in chunks no larger than a pooled read buffer, checking under the
     * lock before each write that the store may still be written, and returns quietly when it may
     * not. Example: a size of 600 KB with 256 KB buffers requests 256, 256 and then 88 KB.
     */
    private void copyStream(@Nonnull final InputStream source, @Nonnull final ByteBuffer byteBuffer, final int size, @Nonnull final PlayableContent content, final int heapVersion) throws ContentException {
        final byte[] buffer = mReadBufferPool.requestResource();
        try {
            // Rewinding before and after means writes start at position 0 and the caller gets the
            // buffer back at position 0, ready for validation.
            byteBuffer.rewind();
            int bytesCopied = 0;
            while (bytesCopied < size) {
                final int req = Math.min(ReadBufferResourcePool.READ_BUFFER_SIZE_IN_BYTES, size - bytesCopied);
                final int readBytes = source.read(buffer, 0, req);
                // A stream shorter than size ends the copy without an error, and the rest of the
                // buffer stays unwritten.
                if (readBytes == -1) {
                    // End of stream; the source stream is left open for the caller.
                    break;
                } else {
                    synchronized (mSyncObj) {
                        boolean writeToAllocator;
                        // With the content-active switch on, the copy stops once every session of
                        // the content has ended; otherwise it stops only once the heap has been
                        // freed.
                        if (mCopyStreamCheckContentActive) {
                            writeToAllocator = isContentActive(content);
                            if(!writeToAllocator){
                                PlayerDLog.warnf("MemStore. Skipping copyStream for stale content %s", content);
                                return;
                            }
                        }else {
                            writeToAllocator = mMemoryAllocated;
                            if (!writeToAllocator) {
                                PlayerDLog.warnf("MemStore. Skipping copyStream for stale content %s", content);
                                return;
                            }
                        }
                        // Also stops when the thread is interrupted or the heap version moved on,
                        // each only if its switch is on.
                        if (!shouldWriteToAllocator(heapVersion)) {
                            PlayerDLog.warnf("MemStore. Skipping copyStream for destroyed thread or allocator; content %s", content);
                            return;
                        }
                    }
                    // The write happens outside the lock, after the checks; a write past the
                    // buffer's end throws BufferOverflowException, which is reported as DISK_ERROR
                    // below.
                    byteBuffer.put(buffer, 0, readBytes); 
                    bytesCopied += readBytes;
                }
            }
        } catch (final BufferOverflowException e) {
            throw new ContentException(ContentError.DISK_ERROR, e.getMessage());
        } catch (final IOException e) {
            // Read failures from the source stream are reported as NETWORK_ERROR.
            throw new ContentException(ContentError.NETWORK_ERROR, e.getMessage());
        } finally {
            byteBuffer.rewind();
            // The read buffer goes back to the pool on every exit, including the early returns.
            mReadBufferPool.releaseResource(buffer);
        }
    }
    
    /**
     * A URI without a quality level is stored and looked up under bitrate 0.
     */
    private int getBitrate(final QualityLevel level) {
        return level != null ? level.getBitrate() : 0;
    }
    
    /**
     * Publishes the allocator's free size to DeviceResources; failures are logged rather than
     * thrown, so this bookkeeping does not interrupt a store or a release.
     */
    private void updateNativeAvailableSize() {
        try {
            mDeviceResources.setNativeHeapAvailableSizeInBytes(mAllocator.getAvailableSizeInBytes());
        } catch (final MediaException e) {
            PlayerDLog.warnf("MemStore. Couldn't update heap available size: %s", e.getMessage());
        }
    }
    
    private void updateSessionCountForContent(@Nonnull final PlayableContent content, final boolean isBeginRequest) {
        /**
         * updateSessionCountForContent() must be called from within a thread safe block
         */
        Preconditions.checkState(Thread.holdsLock(mSyncObj));

        // Example: two begins and then one end leave a count of 1; another end removes the entry,
        // and an end for a content that is not counted changes nothing.
        final Integer count = mContentToSessionCountMap.get(content);
        if (isBeginRequest) {
            if (count == null) {
                mContentToSessionCountMap.put(content, 1);
            } else {
                mContentToSessionCountMap.put(content, count + 1);
            }
        } else {
            if (count != null) {
                if (count == 1) {
                    mContentToSessionCountMap.remove(content);
                } else {
                    mContentToSessionCountMap.put(content, count - 1);
                }
            }
        }
    }
    
    private boolean isContentActive(@Nonnull final PlayableContent content) {
        /**
         * isContentActive() must be called from within a thread safe block
         */
        Preconditions.checkState(Thread.holdsLock(mSyncObj));
        // Active means the content has at least one begin() without a matching end().
        final Integer count = mContentToSessionCountMap.get(content);
        return count != null && count > 0;
    }
    
    private boolean shouldWriteToAllocator(final int heapVersion) {
        // Writing is allowed when the interrupt check is off or the current thread is not
        // interrupted, and the heap is still valid for the given version.
        return (!mCheckThreadInterrupt || !Thread.currentThread().isInterrupted()) && isAllocatorValidMemory(heapVersion);
    }
    
    private boolean isAllocatorValidMemory(final int heapVersion) {
        // With the heap version check off any heap counts as valid; with it on, the allocator's
        // current version must equal the version captured when the store began.
        return (!mCheckHeapVersion || mAllocator.getHeapVersion() == heapVersion);
    }
    
    /**
     *
     * ReadBufferResourcePool
     * 
     * Pool of read buffers used when copying streams into native memory.
     */
    private static class ReadBufferResourcePool extends SurgingResourcePool<byte[]> {
        /**
         * Size of each pooled buffer and so the largest chunk copyStream reads at once: 256
         * kilobytes.
         */
        private static final int READ_BUFFER_SIZE_IN_BYTES = (int) DataUnit.KILOBYTES.toBytes(256f);
        
        /**
         * The pool starts with the given number of buffers, and new ones come from the provider
         * below.
         */
        public ReadBufferResourcePool(final int initialCapacity) {
            super(initialCapacity, new Provider<byte[]>() {

                @Override
                public byte[] get() {
                    // Supplies a new, zero-filled array of the fixed read size whenever the pool
                    // needs another buffer.
                    return new byte[READ_BUFFER_SIZE_IN_BYTES];
                }
                
            });
        }
    }
}
