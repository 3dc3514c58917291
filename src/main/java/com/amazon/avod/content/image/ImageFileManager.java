/*
 * Writes and deletes image files under one root directory. Each disk operation holds the write
 * lock the shared lock manager returns for the file's absolute path, so saves and deletes of the
 * same path are serialized by that lock. Storage failures are rethrown as ContentException with a
 * category: disk full, disk error, or network error for any other IO failure while saving.
 * createFile only builds a path and takes no lock.
 */
package com.amazon.avod.content.image;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.fileio.DiskFullIOException;
import com.amazon.avod.fileio.DiskIOException;
import com.amazon.avod.media.framework.storage.DiskStorage;
import com.amazon.avod.media.framework.storage.FileLockManager;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.Lock;

import javax.annotation.Nonnull;

/**
 * Image file manager which guards file writes and deletions with per-file write locks.
 */
public class ImageFileManager {
    @Nonnull
    private final FileLockManager mLockManager;
    @Nonnull
    private final DiskStorage mDiskStorage;
    /**
     * Parent of every file made by createFile; its existence is not checked here.
     */
    @Nonnull
    private final File mRootDir;

    public ImageFileManager(@Nonnull final FileLockManager lockManager,
                            @Nonnull final DiskStorage diskStorage,
                            @Nonnull final File rootDir) {
        mLockManager = Preconditions.checkNotNull(lockManager, "lockManager");
        mDiskStorage = Preconditions.checkNotNull(diskStorage, "diskStorage");
        mRootDir = Preconditions.checkNotNull(rootDir, "rootDir");
    }

    @Nonnull
    public File createFile(@Nonnull final String fileName) {
        Preconditions.checkNotNull(fileName, "fileName");
        // The name is resolved against the root; for example, the name 12.jpg gives <root>/12.jpg.
        return new File(mRootDir, fileName);
    }

    /**
     * Stream the content to a file.
     */
    public void saveToFile(@Nonnull final InputStream inputStream,
                           final int contentLength,
                           @Nonnull final File outFile) throws ContentException {
        // Declared outside the try so finally can release it; it stays null if acquiring throws,
        // and then nothing is unlocked.
        Lock writeLock = null;
        try {
            writeLock = acquireWriteLock(outFile);
            mDiskStorage.putInputStream(outFile.getAbsolutePath(), inputStream, contentLength);
        } catch (DiskFullIOException exception) {
            throw new ContentException(ContentError.DISK_FULL, exception.getMessage(), exception);
        } catch (DiskIOException exception) {
            throw new ContentException(ContentError.DISK_ERROR, exception.getMessage(), exception);
        } catch (IOException exception) {
            throw new ContentException(ContentError.NETWORK_ERROR, exception.getMessage(), exception);
        } finally {
            // Unlocking in finally frees the path for other writers even when the write throws.
            if (writeLock != null) {
                writeLock.unlock();
            }
        }
    }

    public void deleteFile(@Nonnull final File outFile) throws ContentException {
        Lock writeLock = null;
        try {
            writeLock = acquireWriteLock(outFile);
            mDiskStorage.delete(outFile.getAbsolutePath());
        } catch (DiskIOException exception) {
            throw new ContentException(ContentError.DISK_ERROR, exception.getMessage(), exception);
        } finally {
            if (writeLock != null) {
                writeLock.unlock();
            }
        }
    }

    /**
     * Blocks until the lock is held and returns it locked; the caller owns the unlock.
     */
    @Nonnull
    private Lock acquireWriteLock(@Nonnull final File file) {
        final Lock writeLock = mLockManager.getWriteLock(file.getAbsolutePath());
        writeLock.lock();
        return writeLock;
    }
}
