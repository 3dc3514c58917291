package com.amazon.avod.media.framework.platform.power;

/**
 * Creates named power locks. The name labels the lock in log output.
 */
public interface PowerManagementLockFactory {

    /**
     * Returns a {@link PowerManagementLock} that can be used to prevent the CPU from sleeping.
     * It is not active (i.e. the CPU is able to sleep) until {@link PowerManagementLock#acquire()}
     * is called.
     */
    PowerManagementLock newCpuWakeLock(String name);

    /**
     * Returns a {@link PowerManagementLock} that can be used to prevent the Wifi chip from
     * reducing its performance states to save power.  It is not active until {@link
     * PowerManagementLock#acquire()} is called.
     */
    PowerManagementLock newWifiLock(String name);

    /**
     * A lock from the factory stays inactive until acquire. The Android adapters ignore an acquire
     * while held and a release while not held.
     */
    public interface PowerManagementLock {
        /**
         * Acquire the power management lock.
         */
        public void acquire();

        /**
         * Release the power management lock.
         */
        public void release();
    }
}
