/*
 * Keeps an in-memory index from each key to its file and byte size, plus a running total, and only
 * this class changes either; every public method that touches them is synchronized on the
 * instance. put writes the file first, then updates the index and total, then calls trimToSize.
 * trimToSize evicts in access order through remove, the single path that deletes files and tells
 * the listener about statistics and deletion. Files are named by a SHA-256 hash of the key, so a
 * key of any length maps to one fixed-length name, and a repeated key overwrites the same file.
 */
package com.amazon.avod.content.smoothstream.storage.disklrucache;

import com.amazon.avod.content.smoothstream.storage.CardCacheOperation;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableSet;
import com.google.common.hash.Hashing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A size bounded cache of byte entries kept as files in one directory, evicting the least recently
 * used entries (skipping those the listener reports in use, while others can go) once the total
 * size exceeds the maximum. Entries do not outlive the process: opening the cache clears the
 * directory.
 */
public class DiskLruCache {
    private static final String ENTRY_SUFFIX = ".card";

    private final File mDirectory;
    /**
     * Always positive, because open rejects zero and negative sizes.
     */
    private final long mMaxSizeInBytes;
    private final DiskLruCacheListener mListener;
    /** Access ordered: iteration starts at the least recently used entry. */
    private final LinkedHashMap<String, Entry> mEntries = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Sum of the sizes of all indexed entries, kept in step only by put and remove.
     */
    private long mSizeInBytes;

    /**
     * Immutable record of one entry's file and of the byte count written to it; get also uses that
     * count as the read buffer size.
     */
    private static final class Entry {
        private final File mFile;
        private final long mSizeInBytes;

        private Entry(@Nonnull final File file, final long sizeInBytes) {
            mFile = file;
            mSizeInBytes = sizeInBytes;
        }
    }

    private DiskLruCache(@Nonnull final File directory, final long maxSizeInBytes, @Nonnull final DiskLruCacheListener listener) {
        mDirectory = directory;
        mMaxSizeInBytes = maxSizeInBytes;
        mListener = listener;
    }

    /**
     * Opens a cache in the directory, creating it if needed and removing entries left from an
     * earlier process.
     *
     * @throws IOException if the directory can't be created
     */
    @Nonnull
    public static DiskLruCache open(@Nonnull final File directory, final long maxSizeInBytes,
            @Nonnull final DiskLruCacheListener listener) throws IOException {
        Preconditions.checkNotNull(directory, "directory");
        Preconditions.checkArgument(maxSizeInBytes > 0, "maxSizeInBytes must be positive");
        Preconditions.checkNotNull(listener, "listener");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Unable to create card cache directory " + directory);
        }
        // Only files with the entry suffix are deleted, so other files in the directory are left
        // alone. A failed delete is only logged, and that file is never indexed, so it is neither
        // read nor counted.
        final File[] stale = directory.listFiles();
        if (stale != null) {
            for (final File file : stale) {
                if (file.isFile() && file.getName().endsWith(ENTRY_SUFFIX) && !file.delete()) {
                    PlayerDLog.warnf("DiskLruCache unable to delete stale entry %s", file);
                }
            }
        }
        // The new cache starts with an empty index and a size of zero.
        return new DiskLruCache(directory, maxSizeInBytes, listener);
    }

    @Nonnull
    public File getDirectory() {
        return mDirectory;
    }

    public long getMaxSizeInBytes() {
        return mMaxSizeInBytes;
    }

    public synchronized long size() {
        return mSizeInBytes;
    }

    /**
     * containsKey is not an access in an access-ordered LinkedHashMap, so checking a key leaves
     * its eviction order unchanged.
     */
    public synchronized boolean containsKey(@Nonnull final String key) {
        return mEntries.containsKey(key);
    }

    /**
     * @return the entry's size in bytes, -1 if there is no such entry
     */
    public synchronized long getEntrySize(@Nonnull final String key) {
        // get is an access, so asking for an entry's size moves that entry to the most recently
        // used end.
        final Entry entry = mEntries.get(key);
        return entry == null ? -1 : entry.mSizeInBytes;
    }

    @Nonnull
    public synchronized Set<String> getKeySet() {
        // Returns a snapshot copy, so callers can iterate it while entries are added or removed.
        return ImmutableSet.copyOf(mEntries.keySet());
    }

    /**
     * @return the entry's bytes, null if there is no such entry or it can't be read (it is then
     *         evicted as errored)
     */
    @Nullable
    public synchronized ByteBuffer get(@Nonnull final String key) {
        // The lookup marks the entry most recently used even if the read below then fails.
        final Entry entry = mEntries.get(key);
        if (entry == null) {
            return null;
        }
        final Stopwatch timer = Stopwatch.createStarted();
        try (RandomAccessFile file = new RandomAccessFile(entry.mFile, "r"); FileChannel channel = file.getChannel()) {
            // Sized from the recorded byte count. The loop stops early at end of file, when read
            // returns -1, and flip sets the limit to the bytes actually read with the position at
            // zero.
            final ByteBuffer buffer = ByteBuffer.allocate((int) entry.mSizeInBytes);
            while (buffer.hasRemaining() && channel.read(buffer) >= 0) {
                // read until full
            }
            buffer.flip();
            // Load statistics are recorded only for a successful read.
            mListener.getStatistics().updateOperationCountAndTime(CardCacheOperation.LOAD, timer);
            return buffer;
        } catch (final IOException e) {
            PlayerDLog.warnf("DiskLruCache unable to read %s: %s", key, e.getMessage());
            // An unreadable entry is removed so that later calls miss instead of failing again;
            // the listener hears EVICT_ERR.
            remove(key, CardCacheOperation.EVICT_ERR);
            return null;
        }
    }

    /**
     * Stores the remaining bytes of the buffer under the key (replacing an earlier entry), then
     * evicts least recently used entries while the cache is over its maximum size.
     *
     * @throws IOException if the entry can't be written
     */
    public synchronized void put(@Nonnull final String key, @Nonnull final ByteBuffer data) throws IOException {
        Preconditions.checkNotNull(key, "key");
        Preconditions.checkNotNull(data, "data");
        final Stopwatch timer = Stopwatch.createStarted();
        final File file = new File(mDirectory, fileNameFor(key));
        // Reads through a duplicate so the caller's buffer keeps its position; the entry stores
        // the bytes from position to limit as they were at the time of the call.
        final ByteBuffer source = data.duplicate();
        final long size = source.remaining();
        try (FileOutputStream output = new FileOutputStream(file); FileChannel channel = output.getChannel()) {
            // A channel write may write fewer bytes than remain, hence the loop.
            while (source.hasRemaining()) {
                channel.write(source);
            }
        } catch (final IOException e) {
            // On failure the partial file is deleted and the exception is rethrown. The index and
            // the total change only after a complete write.
            if (file.exists() && !file.delete()) {
                PlayerDLog.warnf("DiskLruCache unable to delete partial entry %s", file);
            }
            throw e;
        }
        // Replacing a key subtracts the old size before adding the new one: 300 bytes replaced by
        // 500 raise the total by 200. Putting is an access, so the key becomes most recently used.
        final Entry previous = mEntries.put(key, new Entry(file, size));
        if (previous != null) {
            mSizeInBytes -= previous.mSizeInBytes;
        }
        mSizeInBytes += size;
        mListener.getStatistics().updateOperationCountAndTime(CardCacheOperation.STORE, timer);
        // The key just stored is passed in, so this put never evicts its own entry, even one
        // larger than the maximum.
        trimToSize(key);
    }

    /**
     * Removes the entry, telling the listener why.
     */
    public synchronized void remove(@Nonnull final String key, @Nonnull final CardCacheOperation operation) {
        final Entry entry = mEntries.remove(key);
        // Removing a missing key does nothing and tells the listener nothing.
        if (entry == null) {
            return;
        }
        final Stopwatch timer = Stopwatch.createStarted();
        // The total drops even if the file delete below fails.
        mSizeInBytes -= entry.mSizeInBytes;
        if (entry.mFile.exists() && !entry.mFile.delete()) {
            PlayerDLog.warnf("DiskLruCache unable to delete %s", entry.mFile);
        }
        mListener.getStatistics().updateOperationCountAndTime(operation, timer);
        // The listener is told last, after the entry is out of the index and the statistics are
        // recorded.
        mListener.onDelete(key, this, operation);
    }

    /**
     * Removes every entry.
     */
    public synchronized void clear() {
        // Iterates a copy because remove changes the map; each entry is reported as EVICT_CLR.
        for (final String key : new ArrayList<>(mEntries.keySet())) {
            remove(key, CardCacheOperation.EVICT_CLR);
        }
    }

    private void trimToSize(@Nonnull final String keepKey) {
        if (mSizeInBytes <= mMaxSizeInBytes) {
            return;
        }
        // First pass skips entries in use; the second frees space from them only if still needed.
        final List<String> inUse = new ArrayList<>();
        // Takes a snapshot in least recently used order, because remove changes the map during the
        // loop.
        final Iterator<Map.Entry<String, Entry>> iterator = new ArrayList<>(mEntries.entrySet()).iterator();
        while (mSizeInBytes > mMaxSizeInBytes && iterator.hasNext()) {
            final String key = iterator.next().getKey();
            if (key.equals(keepKey)) {
                continue;
            }
            // Example with a maximum of 1000: A (400, in use), B (400) and the new C (400) total
            // 1200. A is skipped, B is evicted, and the new total of 800 ends the loop. If B were
            // in use too, both would be skipped and the second pass would evict A, the least
            // recently used.
            if (mListener.isKeyInUse(key)) {
                inUse.add(key);
                continue;
            }
            remove(key, CardCacheOperation.EVICT_LRU);
        }
        // In-use entries are evicted in least recently used order, and each such eviction is also
        // counted as an eviction with reuse.
        for (final String key : inUse) {
            if (mSizeInBytes <= mMaxSizeInBytes) {
                break;
            }
            mListener.getStatistics().updateTotalFragmentsEvictedWithReuse();
            remove(key, CardCacheOperation.EVICT_LRU);
        }
    }

    @Nonnull
    private static String fileNameFor(@Nonnull final String key) {
        return Hashing.sha256().hashString(key, StandardCharsets.UTF_8).toString() + ENTRY_SUFFIX;
    }
}
