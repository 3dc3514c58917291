/*
 * Checks that a held write lock keeps its path locked while locks for 60 other paths are created
 * and a garbage collection is requested. A second thread's tryLock on a newly fetched lock for the
 * same path must then fail.
 */
package com.amazon.avod.media.framework.storage;

import static org.junit.Assert.assertFalse;

import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Lock;

import org.junit.Test;

public class FileLockManagerTest {

    @Test
    public void aHeldLockKeepsItsFileLockedWhileManyOtherFilesAreLocked() throws Exception {
        final FileLockManager lockManager = new FileLockManager();
        final Lock held = lockManager.getWriteLock("/content/title/manifest");
        held.lock();
        for (int i = 0; i < 60; i++) {
            lockManager.getReadLock("/content/title/fragment" + i);
        }
        // Requests a collection so the test would catch the held path's lock being discarded
        // together with the unreachable ones.
        System.gc();

        final FutureTask<Boolean> otherWriter =
                new FutureTask<>(() -> lockManager.getWriteLock("/content/title/manifest").tryLock());
        new Thread(otherWriter).start();
        try {
            assertFalse(otherWriter.get());
        } finally {
            // Unlocking in finally releases the path even when the assertion fails.
            held.unlock();
        }
    }
}
