/*
 * Mounts and unmounts an in-memory (tmpfs) folder through StorageManager methods found by
 * reflection when the class loads. On platforms where those methods or the storage service are
 * missing, each call returns at once. Each instance keeps the mounted path and a mounted flag,
 * both guarded by one lock. mount records the path and sets the flag, and unmount reuses that path
 * and clears the flag, so unmount does nothing until a mount has run.
 */
package com.amazon.avod.media.framework.storage;

import android.content.Context;
import android.os.storage.StorageManager;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class used to create and configure custom (e. g. in-memory) mounted folders.
 */
public class InMemoryMountedFolder {

    /**
     * Resolved once per class load. It is null when StorageManager has no public
     * mountTmpfs(String, int), which turns every mount into an early return.
     */
    private static final Method MOUNT_TMPFS_METHOD = InMemoryMountedFolder.getMountTmpfsMethod();
    /**
     * Null when no public unMountTmpfs(String) exists, which makes unmount return early.
     */
    private static final Method UNMOUNT_TMPFS_METHOD = InMemoryMountedFolder.getUnmountTmpfsMethod();

    /**
     * Lets mount and unmount, called from different threads, read and change mPath and
     * mPathIsMounted together.
     */
    private final Object mSyncObject = new Object();

    private String mPath = null;
    /**
     * While set, a second mount returns early and keeps the first path, and only then does unmount
     * act.
     */
    private boolean mPathIsMounted = false;
    /**
     * Null when the system service is unavailable, in which case both mount and unmount return at
     * once.
     */
    @Nullable private final StorageManager mStorageManager;

    /** Constructor */
    public InMemoryMountedFolder(@Nonnull final Context context) {
        Preconditions.checkNotNull(context);

        PlayerDLog.logf("Retrieving the storage manager from storage service");
        mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (mStorageManager == null) {
            PlayerDLog.warnf("Failed to retrieve an instance of the storage manager. Tmpfs optimization is not supported or disabled");
        } else {
            PlayerDLog.logf("Successfully retrieved an instance of the storage manager");
        }
    }

    /**
     * Configures the in-memory target mapped folder to be of a given size and mounted to a given path.
     *
     * @param path
     *              Location to mount the in-memory mapped folder to.
     * @param size_mb
     *              How big to make the in-memory mapped folder.
     */
    public void mount(@Nonnull final String path, final int size_mb) {
        synchronized (mSyncObject) {
            if (mStorageManager == null || MOUNT_TMPFS_METHOD == null || mPathIsMounted) {
                return;
            }

            // The path is stored before the size check, so when size_mb is 0 or negative the
            // exception leaves mPath set but the flag still false.
            mPath = Preconditions.checkNotNull(path, "path");
            Preconditions.checkArgument(size_mb > 0, "size_mb");

            try {
                // The target directory is created first so the mount has somewhere to attach. A
                // mkdirs failure throws FileNotFoundException into the catch below, where it is
                // only logged.
                ensurePathExists(path);
                // Method.invoke wraps any exception thrown by the mount in
                // InvocationTargetException, which the generic catch logs.
                MOUNT_TMPFS_METHOD.invoke(mStorageManager, path, size_mb);
            } catch (final Exception e) {
                PlayerDLog.exceptionf(e);
            }

            mPathIsMounted = true;
        }
    }

    /**
     * Configures the target folder to its original form.
     */
    public void unmount() {
        synchronized (mSyncObject) {
            if (mStorageManager == null || UNMOUNT_TMPFS_METHOD == null || !mPathIsMounted) {
                return;
            }

            // This holds whenever the flag is true, because mount assigns mPath before it can set
            // the flag.
            Preconditions.checkState(mPath != null, "path");

            try {
                UNMOUNT_TMPFS_METHOD.invoke(mStorageManager, mPath);
            } catch (final Exception e) {
                PlayerDLog.exceptionf(e);
            }

            mPathIsMounted = false;
        }
    }

    private static void ensurePathExists(final String path) throws FileNotFoundException {
        final File file = new File(path);

        if (!file.exists()) {
            if (!file.mkdirs()) {
                final String errorMessage = String.format(Locale.US, "Could not create all subdirectories for %s", path);
                PlayerDLog.errorf(errorMessage);
                throw new FileNotFoundException(errorMessage);
            }
        }
    }

    private static Method getMountTmpfsMethod() {
        Method method = null;
        try {
            // getMethod sees only public methods. NoSuchMethodException or a security failure is
            // swallowed and leaves method null.
            method = StorageManager.class.getMethod("mountTmpfs", new Class[] {String.class, int.class});
        } catch (final Exception ex) {
            // do nothing
        }

        if (method != null) {
            PlayerDLog.logf("Function mountTmpfs available for InMemoryMappedFolder");
        } else {
            PlayerDLog.logf("Function mountTmpfs not available for InMemoryMappedFolder");
        }

        return method;
    }

    private static Method getUnmountTmpfsMethod() {
        Method method = null;
        try {
            method = StorageManager.class.getMethod("unMountTmpfs", new Class[] {String.class});
        } catch (final Exception ex) {
            // do nothing
        }

        if (method != null) {
            PlayerDLog.logf("Function unMountTmpfs available for InMemoryMappedFolder");
        } else {
            PlayerDLog.logf("Function unMountTmpfs not available for InMemoryMappedFolder");
        }

        return method;
    }
}
