package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.media.framework.error.MediaException;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Handle-based allocator. allocate returns a long handle rather than memory, and free takes that
 * handle. Bytes are reached only through map, which may return null, and every mapped buffer goes
 * back through unmap. begin comes before any allocation. Since begin and end both increment the
 * heap version, a caller can compare versions to tell that the heap was restarted between two of
 * its calls.
 */
public interface MemoryAllocator {
    /**
     * Start memory allocator.
     *
     * @param targetMemoryHeapSizeInBytes Target size of memory size to allocate.
     * @param percentageHeapSize          Percentage of the available memory which is to be used.
     * @param minHeapSizeInBytes          Minimum size of memory which will be allocated.
     * @param maxHeapSizeInBytes          Maximum size of memory which can be allocated.
     * @param debug                       Enable memory statistics & allocator integrity checks.
     * @throws MediaException, OutOfMemoryError
     */
    void begin(int targetMemoryHeapSizeInBytes,
               float percentageHeapSize,
               int minHeapSizeInBytes,
               int maxHeapSizeInBytes,
               boolean debug)
        throws MediaException, OutOfMemoryError;

    /**
     * Shut down memory allocator.
     */
    void end() throws MediaException;

    /**
     * Allocate a memory region.
     *
     * @return Handle of a memory region allocated.
     */
    long allocate(int size) throws MediaException;

    /**
     * Free memory regions returned by {@link #allocate(int)}.
     */
    void free(long handle) throws MediaException;

    /**
     * Map buffer based on memory handle.  Unmap buffer by calling {@link #unmap(ByteBuffer)}.
     */
    @Nullable
    ByteBuffer map(long handle) throws MediaException;

    /**
     * Unmap buffer previously mapped by {@link #map(long)}.
     */
    void unmap(@Nonnull ByteBuffer buffer) throws MediaException;

    /**
     * Query total available content memory region.
     *
     * @return Number of bytes available for allocation.
     */
    int getAvailableSizeInBytes() throws MediaException;

    /**
     * Query total allocated size of content memory region.
     *
     * @return Size of memory allocated by allocator.
     */
    int getHeapAllocatedSizeInBytes() throws MediaException;

    /**
     * @return Currently used size of content memory region.  Sum of all allocated blocks.
     */
    int getHeapUsedSizeInBytes() throws MediaException;

    /**
     * @return heap version. The version is incremented when begin() or end() is called.
     */
    int getHeapVersion();
}
