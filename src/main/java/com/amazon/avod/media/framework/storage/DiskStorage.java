package com.amazon.avod.media.framework.storage;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.fileio.DiskFullIOException;
import com.amazon.avod.fileio.DiskIOException;
import com.amazon.avod.fileio.DiskSpaceAwareFileOutputStream;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.DiskStorageConfig;
import com.amazon.avod.media.framework.memory.ByteBufferOutputStream;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is used to store byte arrays or streams to files on disk.
 */
public class DiskStorage {
    /**
     * 128 KiB read buffer, used for uncompressed reads only.
     */
    public static final int STREAM_BUFFER_SIZE_BYTES = 128 * 1024;
    private final StorageHelper mStorageHelper;
    private final int mGzipStreamBufferSizeBytes;

    /**
     * Create a new DiskStorage to store blobs (or streams) to the file system.
     */
    public DiskStorage(){
        // Uses shared defaults. The package-private constructor allows a different helper and
        // buffer size to be supplied.
        this(StorageHelper.getInstance(), DiskStorageConfig.INSTANCE.getGzipBufferSizeBytes());
    }

    DiskStorage(@Nonnull final StorageHelper helper, final int gzipStreamBufferSizeBytes) {
        mStorageHelper = helper;
        mGzipStreamBufferSizeBytes = gzipStreamBufferSizeBytes;
    }

    /**
     * Copy a byte array to disk.
     *
     * @param key
     *          The absolute filepath for this entry in the file system.
     * @param data
     *          The byte array to be copied to disk.
     * @param totalLength
     *          The total length of the data to be copied; this parameter should be specified if the
     *          length of the underlying byte array is greater than the actual content length.
     */
    public void putByteArray(@Nonnull final String key,
                              @Nonnull final byte[] data,
                              final int totalLength) throws DiskIOException, DiskFullIOException, IOException {
        // Caps the stream at totalLength. A 10-byte array with length 4 writes 4 bytes. An array
        // shorter than totalLength yields fewer bytes, which fails the length check.
        putInputStream(key, ByteStreams.limit(new ByteArrayInputStream(data), totalLength), totalLength);
    }

    /**
     * Copy a stream to disk.
     *
     * @param key
     *          The absolute filepath for this entry in the file system.
     * @param input
     *          The stream to be copied to disk.
     * @param totalLength
     *          The total length of the data to be copied; the copy fails if the stream yields a
     *          different number of bytes.
     */
    public void putInputStream(@Nonnull final String key,
                               @Nonnull final InputStream input,
                               final int totalLength) throws DiskIOException, DiskFullIOException, IOException {
        final File targetFile = new File(key);
        final File parentDir = targetFile.getParentFile();

        // Creates missing parent directories first, so the output stream can open the file.
        if (parentDir != null && !parentDir.exists()) {
            if (!parentDir.mkdirs()) {
                // Tells a full disk apart from other mkdirs failures, so callers get
                // DiskFullIOException.
                if (!freeSpaceExists(parentDir)) {
                    throw new DiskFullIOException(String.format(Locale.US,
                     "Can not create path to file because Disk is Full: %s", parentDir.getAbsolutePath()));
                }
                throw new DiskIOException(String.format(Locale.US,
                        "Can not create path to file: %s", parentDir.getAbsolutePath()));
            }
        }

        // Any existing file is removed first, so the new content starts from an empty file.
        if (targetFile.exists()) {
            DiskUtils.deleteFile(targetFile);
        }

        DiskSpaceAwareFileOutputStream output = null;
        try {
            // The disk-space-aware wrapper goes around OptimizedFileOutputStream, so writes also
            // get the flush-behind setting where available.
            output = new DiskSpaceAwareFileOutputStream(new OptimizedFileOutputStream(targetFile), targetFile.getAbsolutePath());
            // The input stream is not closed here. The caller keeps ownership of it.
            final int bytesCopied = (int) ByteStreams.copy(input, output);
            // A mismatch fails the write. For example, totalLength 100 with 80 bytes copied throws
            // here.
            if (bytesCopied != totalLength) {
                throw new IOException(String.format(Locale.US,
                        "Could not copy entire stream to disk, input length: %d bytes copied: %d",
                        totalLength, bytesCopied));
            }

        } catch (final IOException e) {
            // Removes the partial file on any IOException from opening, copying or the length
            // check, then rethrows.
            DiskUtils.deleteFile(targetFile);
            throw e;
        } finally {
            // Close the stream, suppressing any exceptions that might occur during such (this can happen for example when an exception is thrown by copy)
            Closeables.close(output, true);
        }
     }

    /**
     * Walks up to the nearest existing ancestor, because the target directory could not be
     * created. Zero free space there counts as full. If no ancestor exists, the result is false
     * and the failure is reported as disk full.
     */
    private boolean freeSpaceExists(final File outputFileDirectory) {
        File parentDirectory = outputFileDirectory;

        while (null != parentDirectory){
            if (parentDirectory.exists()) {
                return parentDirectory.getFreeSpace() != 0;
            } else {
                parentDirectory = parentDirectory.getParentFile();
            }
        }

        PlayerDLog.errorf(String.format(Locale.US,
                "No existing ancestor directories found: %s", outputFileDirectory.getAbsolutePath()));

        return false;
    }

    /**
     * Delete a file previously put on disk.
     *
     * @param key
     *            The absolute filepath for this entry in the file system.
     */
    public void delete(@Nonnull final String key, @Nonnull final Optional<DiskUtils.DeletionProgressListener> deleteProgressListener) throws DiskIOException {
        final File fileToDelete = new File(key);

        // A false return becomes a DiskIOException with no cause.
        if (!DiskUtils.deleteFile(fileToDelete, deleteProgressListener)) {
            throw mapToDiskIOException(String.format(Locale.US, "Delete failed for %s", fileToDelete.getAbsolutePath()), null);
        }
    }

    public void delete(@Nonnull final String key) throws DiskIOException {
        delete(key, Optional.<DiskUtils.DeletionProgressListener>absent());
    }

    /**
     * Copy a file to memory as a byte array.
     *
     * @param key
     *          The absolute filepath for this entry in the file system.
     * @param isGzipCompressed
     *          True iff this input is gzip compressed
     * @return A byte[] copy of the requested file
     */
    public byte[] getByteArray(@Nonnull final String key, final boolean isGzipCompressed) throws DiskIOException {
        // Reads the whole file into memory. Gzip input is decompressed first.
        final InputStream input = getInputStream(key, isGzipCompressed);
        try {
	        return ByteStreams.toByteArray(input);
        } catch (IOException e) {
            throw mapToDiskIOException(String.format(Locale.US, "Could not copy to byte array for file %s", key), e);
	    } finally {
            Closeables.closeQuietly(input);
        }
    }

    public int loadToBuffer(@Nonnull final String key, @Nonnull final ByteBuffer destination) throws DiskIOException {
        // Always read uncompressed. Returns the number of bytes copied into the destination.
        final InputStream input = getInputStream(key, false);

        final ByteBufferOutputStream output = new ByteBufferOutputStream(destination);
        try {
            return (int) ByteStreams.copy(input, output);
        } catch (IOException e) {
            throw mapToDiskIOException(String.format(Locale.US, "Could not copy to byte array for file %s", key), e);
        } finally {
            Closeables.closeQuietly(input);
        }
    }

    /**
     * Get the size of a file in bytes.
     *
     * @param key
     *           The absolute filepath for this entry in the file system.
     * @return The size of the requested file as an int.
     */
    public int getSizeOf(@Nonnull final String key) throws DiskIOException {
        final File targetFile = new File(key);

        // Checked first, because File.length returns 0 for a missing file, which would look like
        // an empty one.
        if (!targetFile.exists()) {
            throw mapToDiskIOException(String.format(Locale.US,"Requested size for non-existent file %s", key), null);
        }

        final long fileLength = targetFile.length();

        // The return type is int, so files over 2 GiB, such as a 3 GB file, throw instead of being
        // truncated.
        if (fileLength > Integer.MAX_VALUE) {
            throw mapToDiskIOException(
                    String.format(Locale.US, "File length larger than Integer.MAX_VALUE %s (size: %d)", key, fileLength)
                    , null
            );
        }

        return (int) fileLength;
    }

    /**
     * Check whether a certain key exists in this storage.
     *
     * @param key
     *          The key to check.
     * @return True iff this key exists in this storage.
     */
    public boolean contains(@Nonnull final String key) {
        return new File(key).exists();
    }

    /**
     * Retrieve immediate children files of the given key.
     *
     * @param key
     *            The key to use to look up the directory; the result will be the set of files and
     *            directories immediately below that directory (non-recursive).
     *
     * @return All children files and directories of the key (directory), or empty list if key
     *         represents a file.
     */
    public List<File> getChildrenOf(@Nonnull final String key) {
        final File directory = new File(key);
        // listFiles returns null for a plain file, a missing path or an I/O error. All of these
        // become an empty list.
        final File[] directoryContents = directory.listFiles();
        return (directoryContents != null) ? Lists.newArrayList(directoryContents) : Collections.<File>emptyList();
    }

    /**
     * Updates the last modification time of the file for the given key, if the file exists.
     * @param key To refresh information
     */
    public void touch(@Nonnull final String key) {
        Preconditions.checkNotNull(key);
        final File targetFile = new File(key);
        if (targetFile.exists()) {
            // A failure is only logged. touch never throws for it.
            if (!targetFile.setLastModified(TimeSpan.now().getTotalMilliseconds())) {
                PlayerDLog.errorf("Could not set last modification time to file %s", targetFile);
            }
        }
    }

    /**
     * Retrieves a stream containing the contents of the file represented by the given
     * key within this storage.
     *
     * @param key
     *           The absolute filepath for this entry in the file system.
     * @param isGzipCompressed
     *           True iff the input should be interpreted as gzip compressed
     * @return A new InputStream which contains the contents of the file
     * @throws DiskIOException
     *             If the file cannot be opened (e.g. file does not exist or cannot be
     *             opened due to security restrictions.
     */
    private InputStream getInputStream(@Nonnull final String key, final boolean isGzipCompressed) throws DiskIOException{
        try {
            final File targetFile = new File(key);
            final FileInputStream fileInputStream = new FileInputStream(targetFile);
            if (isGzipCompressed) {
                // GZIPInputStream reads the header while being constructed. A file that is not
                // gzip therefore fails here and is reported as DiskIOException.
                return new GZIPInputStream(fileInputStream, mGzipStreamBufferSizeBytes);
            } else {
                return new BufferedInputStream(fileInputStream, STREAM_BUFFER_SIZE_BYTES);
            }
        } catch (final IOException ex) {
            throw mapToDiskIOException(String.format(Locale.US, "Could not open stream for file %s", key), ex);
        }
    }

    private DiskIOException mapToDiskIOException( @Nonnull final String messagePrefix,
                                                  @Nullable final IOException ioException) {
        if (null != ioException) {

            /*
             * Formats exception message when possible
             */
            String suffix = ioException.getMessage();
            // Some IOExceptions have no message. The class name is used instead, e.g. "Could not
            // open stream for file x (FileNotFoundException)".
            if (suffix == null) {
                suffix = ioException.getClass().getSimpleName();
            }
            final String message = String.format(Locale.US, "%s (%s)", messagePrefix, suffix);
            return new DiskIOException(message, ioException);
        }
        return new DiskIOException(messagePrefix, null);
    }
}
