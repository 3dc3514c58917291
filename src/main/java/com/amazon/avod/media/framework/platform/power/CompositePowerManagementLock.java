package com.amazon.avod.media.framework.platform.power;

/**
 * Treats several locks as one. The array is kept as passed, so its order fixes the acquire and
 * release order.
 */
public class CompositePowerManagementLock implements
        PowerManagementLockFactory.PowerManagementLock {

    private final PowerManagementLockFactory.PowerManagementLock[] mLockList;

    public CompositePowerManagementLock(final PowerManagementLockFactory.PowerManagementLock ... lockList) {
        mLockList = lockList;
    }

    /**
     * Acquire each lock in this composite in the order that they are passed to the constructor.
     */
    @Override
    public void acquire() {
        // Holding the array's monitor keeps a concurrent acquire and release from interleaving
        // across the locks.
        synchronized (mLockList) {
            for (final PowerManagementLockFactory.PowerManagementLock lock : mLockList) {
                lock.acquire();
            }
        }
    }

    /**
     * Release each lock in this composite in the order that they are passed to the constructor.
     */
    @Override
    public void release() {
        synchronized (mLockList) {
            for (final PowerManagementLockFactory.PowerManagementLock lock : mLockList) {
                lock.release();
            }
        }
    }
}
