package com.amazon.avod.fileio;

import android.os.StatFs;

import com.amazon.avod.util.DLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Deque;
import java.util.Locale;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Base class of utility methods for interacting with the disk.
 */
public class DiskUtils {
    
    /**
     * The default block size in bytes to use when none can be extracted
     * from the target path.
     */
    private static final long DEFAULT_BLOCK_SIZE_IN_BYTES = 4096L;
    
    /**
     * We leave this many blocks untouched, even if the OS reports they are available.
     */
    private static final long SAFETY_MARGIN_BLOCKS = 2L;
    
    /**
     * delete() removes the root itself when this is true. deleteContents passes the negation so
     * that the directory stays.
     */
    private static final boolean SHOULD_DELETE_ROOT = true;
    
    /**
     * Returns the available disk space.
     * 
     * @param path
     *            The file path to search disk space for.
     * @return The free disk space.
     */
    public static long getDiskSpace(final String path) {
        return getDiskSpace(new StatFs(path));
    }
    
    /**
     * Returns the available disk space.
     * 
     * @param fs
     *            An already created StatFs instance.
     * @return The free disk space.
     */
    public static long getDiskSpace(final StatFs fs){
        // Both values are widened before multiplying so large disks do not overflow int. For
        // example, 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000 bytes, which is
        // past the int range.
        return (long) fs.getBlockSize() * (long) fs.getAvailableBlocks();
    }
    
    /** Get the margin of error for how many bytes the disk we wrote to has left, even if the caller
     * asked the operating system for just the right amount of space. */
    private static long getSafetyMarginBytes(final StatFs fs) {
        // With 4096-byte blocks the margin is 8192 bytes.
        return (long) fs.getBlockSize() * SAFETY_MARGIN_BLOCKS;
    }
    
    /**
     * Parses an IOException from a file write and throws the appropriate exception.  
     * @param e The IOException to parse
     * @param filePath The target file path
     * @param fileLength The soon-to-be length of the file
     * @throws DiskIOException The exception that should be thrown to correctly describe the IOException's cause.
     */
    static void parseRethrowFileWriteIOException(final IOException e, final String filePath, final long fileLength)
            throws DiskIOException {
        final long actualAvailable;
        final long safetyMarginBytes;
        // StatFs throws for a path it cannot stat. The catch-all turns any such failure into a
        // generic DiskIOException.
        try {
            final StatFs stat = new StatFs(filePath);
            actualAvailable = getDiskSpace(stat);
            safetyMarginBytes = getSafetyMarginBytes(stat);
        } catch (final Exception getStatFsException) {
            // The disk state could not be read, so fall back to a generic disk exception.
            DLog.exceptionf(getStatFsException);
            
            throw new DiskIOException(e.getMessage());
        }

        // The disk is only "possibly" full because it is checked after the write failed, so the
        // cause cannot be confirmed. For example, with 4096-byte blocks a 1000-byte write needs
        // 1000 + 8192 = 9192 free bytes, so 9000 free counts as full.
        final boolean mightBeDiskFullException = actualAvailable < (fileLength + safetyMarginBytes);
        
        if (mightBeDiskFullException) {
            throw new DiskFullIOException(fileLength, actualAvailable, e.getMessage());
        }
        
        // This method always throws and never returns normally.
        throw new DiskIOException(e.getMessage());
    }
    
    /**
     * Recursively delete a file or directory.  This will delete the contents of the directory, and finally delete
     * the directory itself.  If the file or directory does not exist, then it will not be touched.
     * @param file the file or directory to be recursively deleted.
     * @param deletionProgressListener an optional {@link DeletionProgressListener} to provide progress updates.
     * @return true if everything was deleted or nothing existed
     */
    public static boolean deleteFile(@Nonnull final File file, 
            @Nonnull final Optional<DeletionProgressListener> deletionProgressListener) {
        return delete(file, deletionProgressListener, SHOULD_DELETE_ROOT);
    }
    
    /**
     * @see DiskUtils#deleteFile(File, Optional)
     */
    public static boolean deleteFile(final File file) {
        return deleteFile(file, Optional.<DeletionProgressListener>absent());
    }
    
    /**
     * Recursively delete the contents of a directory, leaving the directory itself in place.  If the file
     * does not exist or is not a directory, then it will not be touched.
     * @see DiskUtils#deleteFile(File, Optional)
     * @param file the directory to have its contents recursively deleted.
     */
    public static boolean deleteContents(final File file) {
        return delete(file, Optional.<DeletionProgressListener>absent(), !SHOULD_DELETE_ROOT);
    }
    
    /**
     * Returns the number of bytes consumed by a directory, and all of its children, with every file rounded up
     * to whole blocks and every directory counted as one block.
     * 
     * @param file The directory to search
     * @return The file size, in bytes.
     */
    public static long getSizeRecursiveInBytes(@Nonnull final File file) {
        Preconditions.checkNotNull(file, "directory");
        
        if (!file.exists()) {
            return 0L;
        }
        
        final File directory = file;
        
        final long blockSizeInBytes;
        final StatFs stats = new StatFs(file.getAbsolutePath());
        final long baseBlockSize = stats.getBlockSize();
        
        // A negative block size falls back to the 4096-byte default.
        if (baseBlockSize >= 0L) {
            blockSizeInBytes = baseBlockSize;
        } else {
            blockSizeInBytes = DEFAULT_BLOCK_SIZE_IN_BYTES;
        }
        
        long sizeInBytes = 0L;
        // The traversal includes the root itself, so a root directory adds one block. A plain-file
        // root is counted by its rounded length.
        for (final File potentialChild : Files.fileTraverser().breadthFirst(directory)) {
            
            if (potentialChild.isDirectory()) {
                // Each directory counts as one block.
                sizeInBytes += blockSizeInBytes;
            } else {
                /*
                 * If you have blocksize 10 and 11 bytes, you take up 2 blocks.
                 */
                final long childSizeInBytes = potentialChild.length();
                // Each file is rounded up to whole blocks. A 5000-byte file with 4096-byte blocks
                // has remainder 904 and adds 4096 - 904 + 5000 = 8192. An empty file adds 0.
                final long remainderInBytes = childSizeInBytes % blockSizeInBytes;
                
                if (remainderInBytes == 0L) {
                    sizeInBytes += childSizeInBytes;
                } else {
                    sizeInBytes += (blockSizeInBytes - remainderInBytes + childSizeInBytes);
                }
                
            }
           
        }
        
        return sizeInBytes;
    }
    
    private static boolean delete(@Nonnull final File file,
            @Nonnull final Optional<DeletionProgressListener> deletionProgressListener,
            final boolean shouldDeleteRoot) {
        // A missing path, or a non-directory when only the contents should go, counts as success
        // and is left untouched.
        if (!file.exists() || (!shouldDeleteRoot && !file.isDirectory())) {
            // Nothing to delete.
            return true;
        }
        
        boolean allDeleted;
        if (!shouldDeleteRoot) {
            final File[] children = file.listFiles();
            // listFiles returns null when the directory cannot be listed, and that is reported as
            // failure.
            if (children != null) {
                final Deque<File> filesToDelete = Lists.newLinkedList(Arrays.asList(children));
                allDeleted = innerDelete(filesToDelete, deletionProgressListener);
            } else {
                allDeleted = false;
            }
        } else {
            // The root goes on the stack first, so it is deleted only after everything beneath it.
            final Deque<File> filesToDelete = Lists.newLinkedList();
            filesToDelete.add(file);
            allDeleted = innerDelete(filesToDelete, deletionProgressListener);
        }
        
        if (!allDeleted) {
            DLog.warnf("Unable to delete: %s", DLog.maskString(file.getAbsolutePath()));
            // File and parent permissions are logged so a failed delete can be told apart from a
            // permissions problem.
            DLog.warnf("Permissions: %s, Parent Permissions: %s",
                    getPermissionsForFile(file),
                    file.getParentFile() != null ? getPermissionsForFile(file.getParentFile()) : null);
            DLog.warnf("If permissions are good, there is likely an open stream to the file somewhere...");
        }
        
        return allDeleted;
    }
    
    /**
     * Performs a non-recursive, depth-first traversal of a directory's contents.
     * For every directory encountered, the children of the directory will be
     * traversed before any other siblings encountered after the directory.
     * <p>
     * Deleting a directory that has an open file handle for anything below the
     * directory will fail.
     * 
     * @param fileStack
     *            A starting set of files to be iterated on depth-first. All
     *            directories encountered will be added to this stack as well.
     * @return {@code false} if deleting a file failed, {@code true} if deleting
     *         this stack of files succeeded.
     */
    private static boolean innerDelete(@Nonnull final Deque<File> fileStack,
            @Nonnull final Optional<DeletionProgressListener> deletionProgressListener) {
        final DeletionProgressListener listener = deletionProgressListener.orNull();
        int filesDeleted = 0;
        // The deque is used as a LIFO stack: push and pop both work at the head.
        while (!fileStack.isEmpty()) {
            final File file = fileStack.pop();
            if (file.isDirectory()) {
                final File[] filesInDirectory = file.listFiles();
                
                // If the directory can't be listed, return failure.
                if (filesInDirectory == null) {
                    // Deletion stops at the first failure, and whatever remains on the stack is
                    // left in place.
                    return false;
                }
                
                if (filesInDirectory.length > 0) {
                    // Visit children before considering this directory for deletion.
                    fileStack.push(file);
                    for (final File child : filesInDirectory) {
                        fileStack.push(child);
                    }
                    continue;
                }
            }
            
            // File.delete fails on a non-empty directory, which is why children must be removed
            // first.
            final boolean fileDeleted = file.delete();
            if (!fileDeleted) {
                return false;
            }

            // The count includes directories as well as files. The listener is called on the
            // calling thread after every successful delete.
            filesDeleted++;
            if (listener != null) {
                listener.onProgress(filesDeleted);
            }

        }
     
        return true;
    }

    /**
     * Produces a string such as "rw-" or "r--" from the three access checks.
     */
    private static String getPermissionsForFile(final File file) {
        // Locale.US use to make formatter behavior predictable
        return String.format(Locale.US, "%c%c%c",
                file.canRead() ? 'r' : '-',
                file.canWrite() ? 'w' : '-',
                file.canExecute() ? 'x' : '-');
    }
    
    /**
     * An interface for which implementations can receive callbacks indicating the progress of deleting a file or
     * directory.
     */
    public interface DeletionProgressListener {
        /**
         * This method will be called any number of times to indicate progress that has been made with deletion.
         * @param filesDeleted the number of files that have been deleted so far.  This will be a monotonically
         * increasing number.
         */
        void onProgress(@Nonnegative int filesDeleted);
    }
    
}
