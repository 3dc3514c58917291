/*
 * Shares one full-mode Wi-Fi lock among callers by keeping its own count: acquireLock takes the
 * platform lock only when the count goes from zero to one, and releaseLock releases it once the
 * count is back at zero. The count changes only under mLock. When the config supplies no
 * WifiManager, both methods return without doing anything.
 */
package com.amazon.bolthttp.internal.net;

import android.net.wifi.WifiManager;

import com.amazon.bolthttp.BoltConfig;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Thread-safe wrapper around {@link android.net.wifi.WifiManager.WifiLock}, adding a reference
 * counter and handling the use of the WifiManager to create the underlying lock.
 */
public final class WifiLockHolder {

    private final WifiManager mWifiManager;
    private final WifiManager.WifiLock mWifiLock;

    private final Object mLock = new Object();
    private volatile int mLockCount = 0;

    public WifiLockHolder(@Nonnull BoltConfig config) {
        mWifiManager = Preconditions.checkNotNull(config, "config").getWifiManager();
        if (mWifiManager != null) {
            mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
                    "BoltHttp.WifiLockHolder");
            // Turning off platform counting means one release always drops the lock, so mLockCount
            // is the only count that matters.
            mWifiLock.setReferenceCounted(false);
        } else {
            mWifiLock = null;
        }
    }

    public void acquireLock() {
        if (mWifiLock == null) {
            return;
        }
        synchronized (mLock) {
            if (mLockCount == 0) {
                mWifiLock.acquire();
            }
            mLockCount++;
        }
    }

    public void releaseLock() {
        if (mWifiLock == null) {
            return;
        }
        synchronized (mLock) {
            // An unmatched release never takes the count below zero, and at zero it still calls
            // release on the platform lock.
            if (mLockCount > 0) {
                mLockCount--;
            }
            if (mLockCount == 0) {
                mWifiLock.release();
            }
        }
    }

}
