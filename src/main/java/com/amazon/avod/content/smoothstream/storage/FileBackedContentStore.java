/*
 * Stores streaming manifests, media fragments and per-stream stats files as files on disk, under a
 * directory tree built from the session type's root (or an explicit directory), the content
 * identifier, audio track id, encode id, stream index, chunk index and bitrate. Most public
 * operations first block until the background initialization task has built the root-path map and
 * purged leftover streaming content. They then take a read or write lock keyed by the content path
 * and, for fragments, a second lock keyed by the chunk directory path. Fragment loads can also
 * record their buffers in a shared map that fragment release and streaming content release clear.
 * Session begin and initialization mount or unmount an in-memory folder over the streaming root to
 * match the playback config.
 */
package com.amazon.avod.content.smoothstream.storage;

import android.content.Context;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.MediaComponentContentStore;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.config.FileBackedContentStoreConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.FragmentValidator;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.fileio.DiskFullIOException;
import com.amazon.avod.fileio.DiskIOException;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.media.downloadservice.internal.CancellableMeteringInputStream;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.resources.SurgingBufferPool;
import com.amazon.avod.media.framework.storage.DiskStorage;
import com.amazon.avod.media.framework.storage.FileLockManager;
import com.amazon.avod.media.framework.storage.InMemoryMountedFolder;
import com.amazon.avod.pmet.ContentStoreType;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.URLUtils;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.Closeables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Implementation of {@link MediaComponentContentStore} that stores data in a file system.
 */
@Singleton
public class FileBackedContentStore implements MediaComponentContentStore {
    /**
     * Shared suffix for the manifest, fragment and stats file names, so every file this store
     * writes ends in it.
     */
    private static final String FILE_EXTENSION = ".atv";
    /**
     * Captures the run of digits just before the extension at the end of a path, e.g.
     * ".../2/12/1500000.atv" gives 1500000; the escaped "%s" puts a literal dot before the
     * extension, and Locale.US keeps the format result independent of the device locale.
     */
    private static final Pattern BITRATE_REGEX = Pattern.compile(String.format(Locale.US,"(\\d+)\\%s$", FILE_EXTENSION));

    private static final String MANIFEST_FILE_NAME = "manif" + FILE_EXTENSION;
    /**
     * Subdirectory beneath the content path that holds the gzip-compressed copy of the manifest.
     */
    private static final String COMPRESSED_MANIFEST_DIRECTORY = "compressed";
    private static final String FRAGMENT_FILE_EXTENSION = FILE_EXTENSION;
    private static final String STATS_FILE_NAME = "stats" + FILE_EXTENSION;
    /**
     * Starting size of the pool of growable buffers lent to the fragment validator during
     * validateAndStoreFragment.
     */
    private static final int BUFFER_POOL_INITIAL_CAPACITY = 2;

    /**
     * Hands out read and write locks keyed by the path strings built below; the content path, the
     * chunk directory path and bare child names are all used as keys.
     */
    @Nonnull
    private final FileLockManager mLockManager;
    @Nonnull
    private final ExecutorService mExecutor;
    /**
     * Does the actual file reads, writes, size queries, listings and deletions for every path this
     * class builds.
     */
    @Nonnull
    private final DiskStorage mDiskStorage;
    /**
     * Counted down exactly once by the initialize task; every lock helper and deleteAllContent
     * await it, so nothing touches mPathMap before it is built.
     */
    private final CountDownLatch mInitializationLatch;
    @Nonnull
    private final FileSystem mFileSystem;
    @Nonnull
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;
    /**
     * When true, manifest lookups try the compressed copy first and supportsCompressedManifests
     * reports true for every session type.
     */
    private final boolean mShouldStoreCompressedManifest;
    /**
     * When true, releasing a download session deletes the whole content folder rather than just
     * the audio-track and encode-specific subfolder.
     */
    private final boolean mShouldDownloadDeleteEntireFolder;
    @Nonnull
    private final InMemoryMountedFolder mMountedFolder;
    /**
     * Created here rather than injected; validateAndStoreFragment borrows one buffer per call and
     * always returns it in a finally block.
     */
    private final SurgingBufferPool mSurgingBufferPool;
    //Initialized in the constructor while we are single threaded.
    @Nonnull
    private final HashMap<String, ByteBuffer> mFragmentBufferMap;
    /**
     * Last mount state applied by updateTmpfsMount, so the folder is only mounted or unmounted
     * when the config value changes.
     */
    private boolean mStoredIsInMemoryDriveEnabled = false;
    /**
     * Root directory per non-download session type; stays null until the initialize task assigns
     * it, which is why lookups wait on the latch.
     */
    private ImmutableMap<ContentSessionType, String> mPathMap;

    /**
     * Injection constructor that wires fresh locks, disk storage, a one-count latch and the
     * singleton config values into the full constructor.
     */
    @Inject
    public FileBackedContentStore(@Nonnull final Context context,
                                  @Nonnull final FileSystem fileSystem,
                                  @Nonnull final ExecutorService executorService) {
        this(fileSystem, executorService, new FileLockManager(), new DiskStorage(), new CountDownLatch(1), SmoothStreamingPlaybackConfig.INSTANCE,
                FileBackedContentStoreConfig.INSTANCE.shouldStoreCompressedManifest(),
                FileBackedContentStoreConfig.INSTANCE.shouldDownloadDeleteEntireFolder(),
                new InMemoryMountedFolder(context), new HashMap<String, ByteBuffer>());
    }

    /**
     * Full constructor that accepts every collaborator, including the latch and fragment buffer
     * map, so they can be supplied from outside; all object arguments are null-checked.
     */
    FileBackedContentStore(@Nonnull final FileSystem fileSystem,
                           @Nonnull final ExecutorService executorService,
                           @Nonnull final FileLockManager lockManager,
                           @Nonnull final DiskStorage diskStorage,
                           @Nonnull final CountDownLatch initializationLatch,
                           @Nonnull final SmoothStreamingPlaybackConfig playbackConfig,
                           final boolean shouldStoreCompressedManifest,
                           final boolean shouldDownloadDeleteEntireFolder,
                           @Nonnull final InMemoryMountedFolder inMemoryMountedFolder,
                           @Nonnull final HashMap<String, ByteBuffer> fragmentBufferMap) {
        mLockManager = Preconditions.checkNotNull(lockManager, "lockManager");
        mExecutor = Preconditions.checkNotNull(executorService, "executorService");
        mDiskStorage = Preconditions.checkNotNull(diskStorage, "diskStorage");
        mInitializationLatch = Preconditions.checkNotNull(initializationLatch, "initializationLatch");
        mFileSystem = Preconditions.checkNotNull(fileSystem, "fileSystem");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        mShouldStoreCompressedManifest = shouldStoreCompressedManifest;
        mShouldDownloadDeleteEntireFolder = shouldDownloadDeleteEntireFolder;
        mMountedFolder = Preconditions.checkNotNull(inMemoryMountedFolder, "mountedFolder");
        mSurgingBufferPool = new SurgingBufferPool(BUFFER_POOL_INITIAL_CAPACITY);
        mFragmentBufferMap = Preconditions.checkNotNull(fragmentBufferMap, "fragmentBufferMap");
    }

    @Override
    public void begin(@Nonnull final PlayableContent content, @Nonnull final ContentSessionType sessionType,
            @Nonnull final ContentManagementEventBus eventBus, @Nullable final ContentSessionContext context) {
        // Re-reads the in-memory drive setting at each session start, mounting or unmounting the
        // streaming root if it changed since the last check.
        updateTmpfsMount();
    }

    @Override
    public void end(@Nonnull final ContentSessionType sessionType, @Nonnull final PlayableContent content,
            @Nullable final String encodeId) {
    }

    @Override
    public void initialize() {
        // Runs asynchronously, so callers return immediately and later operations block on the
        // latch until this task finishes.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ImmutableMap.Builder<ContentSessionType, String> pathMap = ImmutableMap.builder();
                for (final ContentSessionType sessionType : ContentSessionType.values()) {
                    // Download session types are skipped because they have no implicit root and
                    // must always be given an explicit directory.
                    if (!sessionType.isDownload()) {
                        pathMap.put(sessionType, getContentStorePath(sessionType, mFileSystem));
                    }
                }
                // The mount is applied before the purge below, so the deletion runs against
                // whichever folder is then mounted at the streaming root.
                updateTmpfsMount();
                // Must be assigned before the purge, because internalDeleteAllContent resolves the
                // STREAMING root through getImplicitFilePath and mPathMap.
                mPathMap = pathMap.build();

                // delete all streaming content from prior sessions
                internalDeleteAllContent(ContentSessionType.STREAMING, null);
                // Releases every thread blocked in waitForInitialization; from here on mPathMap is
                // non-null.
                mInitializationLatch.countDown();
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        // Unmounts the in-memory folder when this store is collected; any failure is swallowed so
        // finalization still reaches super.finalize.
        try {
            mMountedFolder.unmount();
        } catch (final Exception e) {
            // unmount failures are ignored
        } finally {
            super.finalize();
        }
    }

    @Override
    public ByteBuffer loadManifest(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId) throws ContentException {
        // Read lock on the content path, held for the whole lookup so a concurrent manifest write
        // cannot interleave; released in the finally block.
        final Lock lock = acquireReadLock(sessionType, explicitFileDir, content, encodeId);

        try {
            // With compressed storage enabled the compressed copy wins; only if it is absent does
            // the plain manif.atv get read.
            if (mShouldStoreCompressedManifest) {
                final String compressedManifestFileName = buildManifestPath(sessionType, explicitFileDir, content, encodeId, true);
                if (mDiskStorage.contains(compressedManifestFileName)) {
                    return ByteBuffer.wrap(mDiskStorage.getByteArray(compressedManifestFileName, true));
                }
            }
            final byte[] data = mDiskStorage.getByteArray(buildManifestPath(sessionType, explicitFileDir, content, encodeId, false), false);
            return ByteBuffer.wrap(data);
        } catch (final DiskIOException e) {
            // Disk read failures surface as DISK_ERROR, keeping the original exception as the
            // cause.
            throw new ContentException(ContentError.DISK_ERROR, e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isManifestAvailable(final ContentSessionType sessionType, final File explicitFileDir, final PlayableContent content,
            final String encodeId) {

        // Follows the same lookup order as loadManifest, so a true result means loadManifest will
        // look for one of these two paths.
        final Lock lock = acquireReadLock(sessionType, explicitFileDir, content, encodeId);
        try {
            if (mShouldStoreCompressedManifest && mDiskStorage.contains(
                buildManifestPath(sessionType, explicitFileDir, content, encodeId, true))) {
                return true;
            }

            return mDiskStorage.contains(buildManifestPath(sessionType, explicitFileDir, content, encodeId, false));
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean supportsCompressedManifests(@Nonnull final ContentSessionType sessionType) {
        return mShouldStoreCompressedManifest;
    }

    @Override
    public void storeManifest(final ContentSessionType sessionType, final File explicitFileDir, final PlayableContent content,
            final String encodeId, final InputStream inputStream, final int streamLength, final boolean gzipCompressed) throws ContentException {

        // Write lock on the content path, the same key that fragment and stats reads take a read
        // lock on, held while the manifest file is written.
        final Lock lock = acquireWriteLock(sessionType, explicitFileDir, content, encodeId);

        try {
            // Chooses between the plain and the compressed manifest path, so the flag decides
            // where the bytes land, not how they are encoded.
            final boolean storeGzipCompressed = isCompressed(inputStream, gzipCompressed);
            mDiskStorage.putInputStream(buildManifestPath(sessionType, explicitFileDir, content, encodeId, storeGzipCompressed), inputStream, streamLength);
        } catch (final DiskFullIOException e) {
            throw new ContentException(ContentError.DISK_FULL, e.getMessage(), e);
        } catch (final DiskIOException e) {
            throw new ContentException(ContentError.DISK_ERROR, e.getMessage(), e);
        } catch (final IOException e) {
            throw new ContentException(ContentError.NETWORK_ERROR, e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the stream's own gzip flag when the config asks for a check and the stream is a
     * CancellableMeteringInputStream; otherwise it trusts the caller's flag.
     */
    private boolean isCompressed(final InputStream inputStream, final boolean gzipCompressed) {
        final boolean compressed;
        if (mPlaybackConfig.shouldCheckForGZIPCompressionBeforeStoringOnDisk()
                && inputStream instanceof CancellableMeteringInputStream) {
            compressed = ((CancellableMeteringInputStream) inputStream).isGzipCompressed();
        } else {
            compressed = gzipCompressed;
        }
        return compressed;
    }

    @Override
    public boolean isFragmentAvailable(final ContentSessionContext context, final SmoothStreamingURI smoothStreamingUri) {
        // Context overload that unpacks session type, storage path, content and encode id and
        // forwards to the explicit overload, as the other context overloads below do.
        return isFragmentAvailable(context.getSessionType(), context.getStoragePath(), context.getContent(),
            context.getAudioVideoUrls().getEncodeId(), smoothStreamingUri);
    }

    @Override
    public boolean isFragmentAvailable(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId, final SmoothStreamingURI smoothStreamingUri) {

        // Container read lock first, then fragment read lock, released in reverse order; every
        // fragment operation here takes the two in this same order.
        final Lock containerLock = acquireReadLock(sessionType, explicitFileDir, content, encodeId);
        final Lock fragmentLock = acquireFragmentReadLock(sessionType, explicitFileDir, content,
                encodeId, smoothStreamingUri);
        try {
            // Checks only the file for the URI's own bitrate; a different quality of the same
            // chunk does not count.
            return mDiskStorage.contains(buildFragmentPath(sessionType, explicitFileDir, content, encodeId, smoothStreamingUri));
        } finally {
            fragmentLock.unlock();
            containerLock.unlock();
        }
    }

    @Override
    public boolean isAnyFragmentAvailable(final ContentSessionContext context, final SmoothStreamingURI smoothStreamingUri) {
        return isAnyFragmentAvailable(context.getSessionType(), context.getStoragePath(), context.getContent(),
            context.getAudioVideoUrls().getEncodeId(), smoothStreamingUri);
    }

    @Override
    public boolean isAnyFragmentAvailable(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId, final SmoothStreamingURI smoothStreamingUri) {
        final Lock containerLock = acquireReadLock(sessionType, explicitFileDir, content, encodeId);
        final Lock fragmentLock = acquireFragmentReadLock(sessionType, explicitFileDir, content, encodeId, smoothStreamingUri);
        try {
            // Looks at the chunk directory instead of a single file, so any stored bitrate for
            // this chunk makes the result true.
            final String path = buildFragmentDirectoryPath(sessionType, explicitFileDir, content, encodeId, smoothStreamingUri);
            return !mDiskStorage.getChildrenOf(path).isEmpty();
        } finally {
            fragmentLock.unlock();
            containerLock.unlock();
        }
    }

    @Override
    public SmoothStreamingURI getBestQualityAvailable(final ContentSessionContext context, final SmoothStreamingURI smoothStreamingUri)
            throws ContentException {
        return getBestQualityAvailable(context.getSessionType(), context.getStoragePath(), context.getContent(),
            context.getAudioVideoUrls().getEncodeId(), smoothStreamingUri);
    }

    @Override
    public SmoothStreamingURI getBestQualityAvailable(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId, final SmoothStreamingURI smoothStreamingUri)
            throws ContentException {

        final Lock containerLock = acquireReadLock(sessionType, explicitFileDir, content, encodeId);
        final Lock fragmentLock = acquireFragmentReadLock(sessionType, explicitFileDir, content,
                encodeId, smoothStreamingUri);
        try {
            final String path = buildFragmentDirectoryPath(sessionType, explicitFileDir, content, encodeId, smoothStreamingUri);
            // MIN_VALUE marks that no fragment file matched yet; it is a usable sentinel because
            // parsed digit runs are never negative.
            int bestQuality = Integer.MIN_VALUE;

            // E.g. children 800000.atv and 1500000.atv leave bestQuality at 1500000; files without
            // a digit run before the extension are logged and skipped.
            for (final File child : mDiskStorage.getChildrenOf(path)) {
                final String childPath = child.getAbsolutePath();
                final Matcher matcher = BITRATE_REGEX.matcher(childPath);
                if (matcher.find()) {
                    final String bitrateString = matcher.group(1);
                    final int bitrate = Integer.parseInt(bitrateString);
                    bestQuality = Math.max(bitrate, bestQuality);
                } else {
                    PlayerDLog.warnf("A file was returned that was not a fragment.");
                }
            }

            // An empty or missing chunk directory, or one holding no bitrate files, ends here with
            // an exception instead of a URI.
            if (bestQuality == Integer.MIN_VALUE) {
                throw new ContentException("No available bitrates.");
            }

            // Asks the stream for its quality level at this chunk whose bitrate does not exceed
            // the best stored one, then rebuilds the URI for that level.
            final QualityLevel newQuality = smoothStreamingUri.getStream().getQualityLevelLessThanEqual(
                    smoothStreamingUri.getChunkIndex(), bestQuality);
            return smoothStreamingUri.getSmoothStreamingUriForQuality(newQuality);
        } finally {
            fragmentLock.unlock();
            containerLock.unlock();
        }
    }

    @Override
    public int getFragmentSize(final ContentSessionContext context, final SmoothStreamingURI smoothStreamingUri) {
        return getFragmentSize(context.getSessionType(), context.getStoragePath(), context.getContent(),
            context.getAudioVideoUrls().getEncodeId(), smoothStreamingUri);
    }

    @Override
    public int getFragmentSize(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId, final SmoothStreamingURI smoothStreamingUri) {
        final Lock containerLock = acquireReadLock(sessionType, explicitFileDir, content, encodeId);
        final Lock fragmentLock = acquireFragmentReadLock(sessionType, explicitFileDir, content, encodeId, smoothStreamingUri);

        try {
            // Size of the exact bitrate file; any DiskIOException from the query yields 0 instead
            // of an exception.
            return mDiskStorage.getSizeOf(buildFragmentPath(sessionType, explicitFileDir, content, encodeId, smoothStreamingUri));
        } catch (final DiskIOException dioe) {
            return 0;
        } finally {
            fragmentLock.unlock();
            containerLock.unlock();
        }
    }

    @Override
    public ByteBuffer loadFragment(final ContentSessionContext context, final SmoothStreamingURI smoothStreamingUri)
            throws ContentException {
        return loadFragment(context.getSessionType(), context.getStoragePath(), context.getContent(),
            context.getAudioVideoUrls().getEncodeId(), smoothStreamingUri);
    }

    @Override
    public ByteBuffer loadFragment(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId, final SmoothStreamingURI smoothStreamingUri) throws ContentException {
        final Lock containerLock = acquireReadLock(sessionType, explicitFileDir, content, encodeId);
        final Lock fragmentLock = acquireFragmentReadLock(sessionType, explicitFileDir, content, encodeId, smoothStreamingUri);
        try {
            // Goes through the public getFragmentSize, which takes the same container and fragment
            // read locks again while this method already holds them.
            final int size = getFragmentSize(sessionType, explicitFileDir, content, encodeId, smoothStreamingUri);
            // Direct buffer sized exactly to the file; the copy below must fill it completely or
            // the load fails.
            final ByteBuffer buffer = ByteBuffer.allocateDirect(size);
            final int bytesCopied = mDiskStorage.loadToBuffer(buildFragmentPath(sessionType, explicitFileDir, content, encodeId, smoothStreamingUri), buffer);
            // A short copy, e.g. size 4096 but 4000 bytes copied, is reported as DISK_ERROR with
            // both numbers in the message.
            if (bytesCopied != size) {
                throw new ContentException(ContentError.DISK_ERROR,
                        String.format(Locale.US, "Could not copy entire fragment to buffer, fragment size: %d, bytes copied to buffer: %d", size, bytesCopied));
            } else if (mPlaybackConfig.getIsFilebackedContentStoreMapNeeded() && sessionType == ContentSessionType.CONTENT_CACHE) {
                synchronized (mFragmentBufferMap) {
                    mFragmentBufferMap.put(buildFragmentDirectoryPath(sessionType, explicitFileDir, content, encodeId, smoothStreamingUri), buffer);
                }
            }

            return buffer;
        } catch (final DiskIOException e) {
            throw new ContentException(ContentError.DISK_ERROR, e.getMessage(), e);
        } finally {
            fragmentLock.unlock();
            containerLock.unlock();
        }
    }

    @Override
    public void storeFragment(final ContentSessionContext context, final SmoothStreamingURI smoothStreamingUri,
            final InputStream inputStream, final int streamLength, @Nullable final String elementId) throws ContentException {
        storeFragment(context.getSessionType(),
            context.getStoragePath(),
            context.getContent(),
            context.getAudioVideoUrls().getEncodeId(),
            smoothStreamingUri, inputStream, streamLength, elementId);
    }

    @Override
    public void storeFragment(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId, final SmoothStreamingURI smoothStreamingUri, final InputStream inputStream,
            final int streamLength, @Nullable final String elementId) throws ContentException {

        // Only a read lock on the content path, so several fragments of the same content can be
        // written at once while manifest writes and content deletion, which take the write lock,
        // wait.
        final Lock containerLock = acquireReadLock(sessionType, explicitFileDir, content, encodeId);
        // Write lock on the chunk directory keeps readers of this chunk out until the file is
        // complete.
        final Lock fragmentLock = acquireFragmentWriteLock(sessionType, explicitFileDir, content,
                encodeId, smoothStreamingUri);

        try {
            mDiskStorage.putInputStream(buildFragmentPath(sessionType, explicitFileDir, content, encodeId, smoothStreamingUri), inputStream, streamLength);
        } catch (final DiskFullIOException e) {
            throw new ContentException(ContentError.DISK_FULL, e.getMessage(), e);
        } catch (final DiskIOException e) {
            throw new ContentException(ContentError.DISK_ERROR, e.getMessage(), e);
        } catch (final IOException e) {
            throw new ContentException(ContentError.NETWORK_ERROR, e.getMessage(), e);
        } finally {
            fragmentLock.unlock();
            containerLock.unlock();
        }
    }

    @Override
    public void validateAndStoreFragment(final ContentSessionContext context, final SmoothStreamingURI smoothStreamingUri, final InputStream inputStream,
            final int streamLength, final FragmentValidator fragmentValidator, @Nullable final String elementId) throws ContentException {
        validateAndStoreFragment(context.getSessionType(), context.getStoragePath(), context.getContent(), context.getAudioVideoUrls().getEncodeId(), smoothStreamingUri,
            inputStream, streamLength, fragmentValidator, elementId);
    }

    @Override
    public void validateAndStoreFragment(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId, final SmoothStreamingURI smoothStreamingUri, final InputStream inputStream,
            final int streamLength, final FragmentValidator fragmentValidator, @Nullable final String elementId) throws ContentException {
        // The pooled buffer is handed to the validator for the length of the store and always
        // returned in the finally block.
        final GrowableBuffer memBuffer = mSurgingBufferPool.requestResource();
        InputStream validatedStream = null;

        try {
            // The validator wraps the network stream, and the wrapped stream is what storeFragment
            // copies to disk; the absolute URL goes through URLUtils.nullWhenMalformed first.
            validatedStream = fragmentValidator.openValidatedStream(inputStream, streamLength, smoothStreamingUri.isAudio(), memBuffer,
                URLUtils.nullWhenMalformed(smoothStreamingUri.getAbsoluteUrl(elementId)));
            storeFragment(sessionType, explicitFileDir, content, encodeId, smoothStreamingUri, validatedStream, streamLength, elementId);
        } finally {
            mSurgingBufferPool.releaseResource(memBuffer);
            // closeQuietly accepts null, which covers the case where openValidatedStream threw
            // before the stream was assigned.
            Closeables.closeQuietly(validatedStream);
        }
    }

    @Override
    public void releaseBuffer(final ContentSessionType sessionType, final ByteBuffer buffer) {
        // Not required
    }

    @Override
    public void releaseFragment(final ContentSessionContext context, final SmoothStreamingURI smoothStreamingUri) {
        // Deletes every stored bitrate of the chunk, then drops its buffer map entry, so a later
        // lookup finds neither.
        deleteFragmentAtAllQualities(context.getSessionType(),
            context.getStoragePath(),
            context.getContent(),
            context.getAudioVideoUrls().getEncodeId(),
            smoothStreamingUri);

        releaseFragmentReferences(context.getSessionType(),
            context.getStoragePath(),
            context.getContent(),
            context.getAudioVideoUrls().getEncodeId(),
            smoothStreamingUri);
    }

    @Override
    public void releaseFragmentReferences(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId, final SmoothStreamingURI smoothStreamingUri) {

        // Takes no content or fragment lock and does not wait for initialization; only the map's
        // own monitor guards the removal.
        if (mPlaybackConfig.getIsFilebackedContentStoreMapNeeded()) {
            synchronized (mFragmentBufferMap) {
                mFragmentBufferMap.remove(buildFragmentDirectoryPath(sessionType, explicitFileDir, content, encodeId, smoothStreamingUri));
            }
        }
    }

    /**
     * Intentionally a no-op: single bitrates are never deleted by this store, only whole chunk
     * directories.
     */
    @Override
    public void deleteFragmentAtQuality(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId, final Integer bitrate,
            final SmoothStreamingURI smoothStreamingUri) {
        // Not supported by this store.
    }

    @Override
    public void deleteErroredFragment(final ContentSessionContext context, final SmoothStreamingURI smoothStreamingUri) {
        // Errored fragments are removed at all qualities, but unlike releaseFragment the buffer
        // map entry is left in place.
        deleteFragmentAtAllQualities(context.getSessionType(),
            context.getStoragePath(),
            context.getContent(),
            context.getAudioVideoUrls().getEncodeId(),
            smoothStreamingUri);
    }

    @Override
    public void deleteFragmentAtAllQualities(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId, final SmoothStreamingURI smoothStreamingUri) {

        final Lock containerLock = acquireReadLock(sessionType, explicitFileDir, content, encodeId);
        // Fragment write lock on the chunk directory, so no reader or writer of this chunk runs
        // during the delete.
        final Lock fragmentLock = acquireFragmentWriteLock(sessionType, explicitFileDir, content, encodeId, smoothStreamingUri);
        try {
            // Removes the whole chunk directory; a failure is only logged, so callers never see
            // deletion errors.
            mDiskStorage.delete(buildFragmentDirectoryPath(sessionType, explicitFileDir, content, encodeId, smoothStreamingUri));
        } catch (final DiskIOException e) {
            PlayerDLog.warnf("Deletion of fragment %s for content %s failed with exception %s (this is unexpected but non-fatal)",
                smoothStreamingUri, content, e);
        } finally {
            fragmentLock.unlock();
            containerLock.unlock();
        }
    }

    @Override
    public ByteBuffer loadStatFile(final ContentSessionContext context, final StreamIndex streamIndex, final String elementId)
            throws ContentException {
        return loadStatFile(context.getSessionType(),
            context.getStoragePath(),
            context.getContent(), context.getAudioVideoUrls().getEncodeId(),
            streamIndex, elementId);
    }

    @Override
    public ByteBuffer loadStatFile(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId, final StreamIndex streamIndex,
            final String elementId) throws ContentException {

        // Read lock on the content path, matching the write lock storeStatFile takes on the same
        // key.
        final Lock lock = acquireReadLock(sessionType, explicitFileDir, content, encodeId);

        try {
            // The element id becomes a subdirectory of the content path, so stats files for
            // different elements never collide.
            final byte[] data = mDiskStorage.getByteArray(
                    buildStatsFilePath(sessionType, explicitFileDir, content, encodeId, streamIndex, elementId), false);
            return ByteBuffer.wrap(data);
        } catch (final DiskIOException e) {
            throw new ContentException(ContentError.DISK_ERROR, e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isStatFileAvailable(final ContentSessionContext context, final StreamIndex streamIndex, final String elementId) {
        return isStatFileAvailable(context.getSessionType(), context.getStoragePath(),
            context.getContent(), context.getAudioVideoUrls().getEncodeId(), streamIndex, elementId);
    }

    @Override
    public boolean isStatFileAvailable(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId, final StreamIndex streamIndex,
            final String elementId) {

        final Lock lock = acquireReadLock(sessionType, explicitFileDir, content, encodeId);

        try {
            return mDiskStorage.contains(buildStatsFilePath(sessionType, explicitFileDir, content, encodeId, streamIndex, elementId));
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void storeStatFile(final ContentSessionContext context, final StreamIndex streamIndex, final InputStream uncompressedInputStream,
            final int streamLength, final String elementId) throws ContentException {
        storeStatFile(context.getSessionType(),
            context.getStoragePath(), context.getContent(),
            context.getAudioVideoUrls().getEncodeId(),
            streamIndex, uncompressedInputStream, streamLength, elementId);
    }

    @Override
    public void storeStatFile(final ContentSessionType sessionType, final File explicitFileDir, final PlayableContent content,
            final String encodeId, final StreamIndex streamIndex, final InputStream uncompressedInputStream,
            final int streamLength, final String elementId) throws ContentException {

        // Stats writes take the content write lock, unlike fragment writes, so they exclude every
        // other reader and writer of this content.
        final Lock lock = acquireWriteLock(sessionType, explicitFileDir, content, encodeId);

        try {
            mDiskStorage.putInputStream(buildStatsFilePath(sessionType, explicitFileDir, content, encodeId, streamIndex, elementId),
                    uncompressedInputStream, streamLength);
        } catch (final DiskFullIOException e) {
            throw new ContentException(ContentError.DISK_FULL, e.getMessage(), e);
        } catch (final DiskIOException e) {
            throw new ContentException(ContentError.DISK_ERROR, e.getMessage(), e);
        } catch (final IOException e) {
            throw new ContentException(ContentError.NETWORK_ERROR, e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void deleteAllContent(@Nonnull final ContentSessionType sessionType, @Nullable final File explicitPath) {
        // Waits for initialization because getImplicitFilePath reads mPathMap when no explicit
        // path is given.
        waitForInitialization();
        internalDeleteAllContent(sessionType, explicitPath);
    }

    private void internalDeleteAllContent(@Nonnull final ContentSessionType sessionType, @Nullable final File explicitPath) {
        // An explicit path is used as is; otherwise the session type's root applies, which throws
        // for download types.
        final String path = explicitPath != null ? explicitPath.getAbsolutePath() : getImplicitFilePath(sessionType);

        // Deletes each top-level child on its own rather than the root, so the root directory
        // itself remains.
        for (final File child : mDiskStorage.getChildrenOf(path)) {
            final String name = child.getName();
            if (Strings.isNullOrEmpty(name)) {
                continue;
            }

            // Each child is deleted under a write lock keyed by its bare name rather than by a
            // full path.
            final Lock writeLock = mLockManager.getWriteLock(name);
            writeLock.lock();
            DiskUtils.deleteFile(child);
            writeLock.unlock();
        }
    }

    @Override
    public void deleteErroredContent(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, @Nullable final String encodeId) {
        // Errored content is handled exactly like released content.
        releaseContent(sessionType, explicitFileDir, content, encodeId);
    }

    @Override
    public void releaseContent(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, @Nullable final String encodeId) {
        // Convenience overload with no deletion progress listener.
        releaseContent(sessionType, explicitFileDir, content, encodeId, Optional.<DiskUtils.DeletionProgressListener>absent());
    }

    @Override
    public void releaseContent(ContentSessionType sessionType, File explicitFileDir, PlayableContent content,
            @Nullable final String encodeId, Optional<DiskUtils.DeletionProgressListener> deletionProgressListener) {
        final PlayableContent finalContent;
        final String finalEncodeId;

        // Example: explicit dir X, audio track A, encode E normally deletes X/A/E; with the
        // whole-folder flag on a download session both A and E are dropped and X itself is
        // deleted.
        if (mShouldDownloadDeleteEntireFolder && ContentSessionType.isDownloadSession(sessionType)) {
            finalContent = removeAudioTrackId(content);
            finalEncodeId = null;
        } else {
            finalContent = content;
            finalEncodeId = encodeId;
        }

        // The lock key is built from the adjusted content and encode id, so it matches the path
        // actually deleted.
        final Lock lock = acquireWriteLock(sessionType, explicitFileDir, finalContent, finalEncodeId);

        try {
            mDiskStorage.delete(buildContentPath(sessionType, explicitFileDir, finalContent, finalEncodeId), deletionProgressListener);
        } catch (final DiskIOException e) {
            PlayerDLog.warnf("Deletion of content %s failed with exception %s (this is unexpected but non-fatal)",
                finalContent,
                e);
        } finally {
            // Runs even when deletion failed; for streaming sessions with the map enabled it
            // empties the whole buffer map, not just this content's entries.
            if (mPlaybackConfig.getIsFilebackedContentStoreMapNeeded() && ContentSessionType.isStreamingSession(sessionType)) {
                synchronized (mFragmentBufferMap) {
                    mFragmentBufferMap.clear();
                }
            }
            lock.unlock();
        }
    }

    @Nonnull
    @Override
    public ContentStoreType getContentStoreType(@Nonnull final ContentSessionType sessionType) {
        return ContentStoreType.FILESTORE;
    }

    /**
     * Resolves a session type's root as a platform base directory plus the type's data partition.
     */
    private String getContentStorePath(final ContentSessionType sessionType, final FileSystem fileSystem) {
        final String generalRootPath;

        switch (sessionType) {
            case LIVE_CACHE: // fall through
            case CONTENT_CACHE:
                // Cache session types live under the global shared directory, the other implicit
                // types under the app files directory.
                generalRootPath = fileSystem.getGlobalSharedFileDir().getAbsolutePath();
                break;
            case STREAMING: // fall through
            case STREAMING_CONTINUOUS:
                generalRootPath = fileSystem.getFilesDir().getAbsolutePath();
                break;
            // Reaching these cases means a caller asked for an implicit root for a type that must
            // always be given an explicit directory.
            case DOWNLOAD: // fall through
            case PROGRESSIVE_PLAYBACK: // fall through
                // Directory must be specified explicitly for downloaded content, so throw exception if
                // implicit directory is requested for download content
                throw new UnsupportedOperationException(String.format(Locale.US,
                        "Implicit shared file dir not supported for %s, explicit file dir must be specified",
                        sessionType));
            default:
                // Unknown types are logged as errors but still get a root under the files
                // directory instead of failing.
                PlayerDLog.errorf("Unexpected ContentSessionType %s, returning generalRootPath", sessionType);
                generalRootPath = fileSystem.getFilesDir().getAbsolutePath();
                break;
        }
        // E.g. base "B" and data partition "P" give "B/P"; this string is the value stored in
        // mPathMap.
        return generalRootPath + File.separator + sessionType.getDataPartition();
    }

    /**
     * Blocks until the initialize task has counted down the latch.
     */
    private void waitForInitialization() {
        try {
            mInitializationLatch.await();
        } catch (final InterruptedException e) {
            PlayerDLog.warnf("Interrupted while waiting for FileBackedContentStore initialization (this is unexpected but non-fatal)");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Layout: explicit dir, or implicit root plus content id; then optional subdirectory, audio
     * track id and encode id. E.g. implicit root R, id U, element S, track A, encode E gives
     * R/U/S/A/E.
     */
    private void appendContentPath(final ContentSessionType sessionType, final File explicitFilDir, final PlayableContent content, final String encodeId,
            final String subdirectory, final StringBuilder pathBuilder) {
        // An explicit directory replaces both the root and the content identifier, so each
        // explicit directory already belongs to a single title.
        if(explicitFilDir != null) {
            pathBuilder.append(explicitFilDir.getAbsolutePath());
        } else {
            pathBuilder.append(getImplicitFilePath(sessionType));
            pathBuilder.append(File.separator);
            pathBuilder.append(content.getUniqueIdentifier());
        }
        if (subdirectory != null) {
            pathBuilder.append(File.separator).append(subdirectory);
        }

        // A null audio track id or encode id simply drops that segment, which is how
        // removeAudioTrackId and a null encode id widen the path.
        final String audioTrackId = content.getAudioTrackId(); 
        if (audioTrackId != null) {
            pathBuilder.append(File.separator).append(audioTrackId);
        }

        if (encodeId != null) {
            pathBuilder.append(File.separator).append(encodeId);
        }
    }

    /**
     * Appends the stream's index as the next directory level.
     */
    private void appendStreamPath(final StreamIndex streamIndex, final StringBuilder pathBuilder) {
        pathBuilder.append(File.separator).append(streamIndex.getIndex());
    }

    private void appendChunkPath(final SmoothStreamingURI smoothStreamingUri, final StringBuilder pathBuilder) {
        // Chunks without an index (-1) are keyed by the negated hash code of the URI
        pathBuilder.append(File.separator).append(smoothStreamingUri.getChunkIndex() == -1 ? smoothStreamingUri.hashCode() * -1 : smoothStreamingUri.getChunkIndex());
    }

    /**
     * The content path serves as the container lock key and as the directory releaseContent
     * deletes.
     */
    private String buildContentPath(final ContentSessionType sessionType, final File explicitFileDir, final PlayableContent content,
            final String encodeId) {
        final StringBuilder pathBuilder = new StringBuilder();
        appendContentPath(sessionType, explicitFileDir, content, encodeId, null, pathBuilder);

        return pathBuilder.toString();
    }

    /**
     * Gives content/manif.atv, or content/compressed/manif.atv for the compressed copy.
     */
    private String buildManifestPath(final ContentSessionType sessionType, final File explicitFileDir, final PlayableContent content,
            final String encodeId, final boolean compressed) {
        final StringBuilder pathBuilder = new StringBuilder();
        appendContentPath(sessionType, explicitFileDir, content, encodeId, null, pathBuilder);

        if (compressed) {
            pathBuilder.append(File.separator).append(COMPRESSED_MANIFEST_DIRECTORY);
        }

        pathBuilder.append(File.separator).append(MANIFEST_FILE_NAME);
        return pathBuilder.toString();
    }

    /**
     * Chunk directory, content/stream/chunk: key for the fragment locks and the buffer map, and
     * the directory removed by deleteFragmentAtAllQualities.
     */
    private String buildFragmentDirectoryPath(final ContentSessionType sessionType, final File explicitFileDir, final PlayableContent content,
            final String encodeId, final SmoothStreamingURI smoothStreamingUri) {
        final StringBuilder pathBuilder = new StringBuilder();
        appendContentPath(sessionType, explicitFileDir, content, encodeId, null, pathBuilder);
        appendStreamPath(smoothStreamingUri.getStream(), pathBuilder);
        appendChunkPath(smoothStreamingUri, pathBuilder);

        return pathBuilder.toString();
    }

    /**
     * Fragment file inside the chunk directory, e.g. stream 2, chunk 12, bitrate 1500000 gives
     * content/2/12/1500000.atv, which BITRATE_REGEX reads back as 1500000.
     */
    private String buildFragmentPath(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId, final SmoothStreamingURI smoothStreamingUri) {
        final StringBuilder pathBuilder = new StringBuilder();
        appendContentPath(sessionType, explicitFileDir, content, encodeId, null, pathBuilder);
        appendStreamPath(smoothStreamingUri.getStream(), pathBuilder);
        appendChunkPath(smoothStreamingUri, pathBuilder);
        // A URI with no quality level is stored as 0.atv.
        pathBuilder.append(File.separator).append(getBitrate(smoothStreamingUri.getQualityLevel()));
        pathBuilder.append(FRAGMENT_FILE_EXTENSION);
        return pathBuilder.toString();
    }

    /**
     * Gives content/element/.../stream/stats.atv, with the element id as the subdirectory passed
     * to appendContentPath.
     */
    private String buildStatsFilePath(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId,
            final StreamIndex streamIndex, final String elementId) {
        final StringBuilder pathBuilder = new StringBuilder();
        appendContentPath(sessionType, explicitFileDir, content, encodeId, elementId, pathBuilder);
        appendStreamPath(streamIndex, pathBuilder);
        pathBuilder.append(File.separator).append(STATS_FILE_NAME);

        return pathBuilder.toString();
    }

    private String getImplicitFilePath(@Nonnull final ContentSessionType sessionType) {
        // Download types fail here with IllegalStateException; other types return their map entry.
        Preconditions.checkState(!sessionType.isDownload(), "Downloads require an explicit file path per title: %s", sessionType);
        return mPathMap.get(sessionType);
    }

    /**
     * Waits for initialization, then blocks on the content read lock; the caller owns the lock and
     * must unlock it in a finally block.
     */
    private Lock acquireReadLock(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId) {
        waitForInitialization();
        final Lock lock = mLockManager.getReadLock(buildContentPath(sessionType, explicitFileDir, content, encodeId));
        lock.lock();
        return lock;
    }

    /**
     * Same as acquireReadLock but exclusive on the content path.
     */
    private Lock acquireWriteLock(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId) {
        waitForInitialization();
        final Lock lock = mLockManager.getWriteLock(buildContentPath(sessionType, explicitFileDir, content, encodeId));
        lock.lock();
        return lock;
    }

    /**
     * Read lock keyed by the chunk directory; callers take it only after the container lock.
     */
    private Lock acquireFragmentReadLock(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId, final SmoothStreamingURI smoothStreamingUri) {
        waitForInitialization();
        final Lock lock = mLockManager.getReadLock(buildFragmentDirectoryPath(sessionType, explicitFileDir, content, encodeId, smoothStreamingUri));
        lock.lock();
        return lock;
    }

    /**
     * Exclusive lock on the chunk directory, used for fragment writes and deletions.
     */
    private Lock acquireFragmentWriteLock(final ContentSessionType sessionType, final File explicitFileDir,
            final PlayableContent content, final String encodeId, final SmoothStreamingURI smoothStreamingUri) {
        waitForInitialization();
        final Lock lock = mLockManager.getWriteLock(buildFragmentDirectoryPath(sessionType, explicitFileDir, content, encodeId, smoothStreamingUri));
        lock.lock();
        return lock;
    }

    private void updateTmpfsMount() {
        final boolean isEnabled = mPlaybackConfig.isInMemoryDriveEnabled();
        // Acts only on a change of the config value, so repeated calls with the same setting mount
        // nothing twice.
        if (mStoredIsInMemoryDriveEnabled != isEnabled) {
            if (isEnabled) {
                PlayerDLog.logf("Mounting tmpfs folder");
                //Mount to the underlying implicit path for STREAMING ContentType.
                final String implicitRoot = getContentStorePath(ContentSessionType.STREAMING, mFileSystem);
                // The config supplies the size in megabytes, passed unchanged to the mount.
                final int mountSize = mPlaybackConfig.getInMemoryDriveSizeInMb();
                mMountedFolder.mount(implicitRoot, mountSize);
                mStoredIsInMemoryDriveEnabled = true;
            } else {
                PlayerDLog.logf("Un-mounting tmpfs folder");
                mMountedFolder.unmount();
                mStoredIsInMemoryDriveEnabled = false;
            }
        }
    }

    /**
     * A null quality level maps to bitrate 0, so the fragment path is still well formed.
     */
    private int getBitrate(@Nullable final QualityLevel qualityLevel) {
        if (qualityLevel != null) {
            return qualityLevel.getBitrate();
        } else {
            return 0;
        }
    }

    /**
     * Strips the audio track id from the specified {@code PlayableContent}, so that the path built from it
     * covers the content folder as a whole, such as when deleting content.
     */
    @Nonnull
    private PlayableContent removeAudioTrackId(@Nonnull final PlayableContent content) {
        Preconditions.checkNotNull(content, "content");

        return new PlayableContent(content.getTitleId(), content.isTrailer(), content.isRapidRecap(), null, content.getPlayerIdentifier());
    }

}
