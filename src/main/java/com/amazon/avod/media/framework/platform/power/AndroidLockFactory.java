/*
 * Turns PowerManager and WifiManager into PowerManagementLock objects: CPU locks are partial wake
 * locks, and Wi-Fi locks take their flag, name and on/off switch from AndroidWifiLockConfig. A
 * missing system service or disabled Wi-Fi config yields the shared no-op lock. The adapters post
 * each acquire and release to the main-thread handler, so calls return at once and take effect in
 * posting order.
 */
package com.amazon.avod.media.framework.platform.power;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.amazon.avod.media.framework.platform.Handlers;
import com.amazon.avod.util.PlayerDLog;

import javax.inject.Inject;

public class AndroidLockFactory implements PowerManagementLockFactory {

    private final Handler mUIHandler;
    private final PowerManager mPowerManager;
    private final WifiManager mWifiManager;

    /**
     * Shared lock whose acquire and release do nothing, letting callers keep one code path when a
     * real lock can't be made.
     */
    static final PowerManagementLock NOOP_POWER_LOCK = new PowerManagementLock() {
        @Override public void release() { }
        @Override public void acquire() { }
    };

    @Inject
    public AndroidLockFactory(final Context context) {
        mUIHandler = Handlers.getUIHandler();

        // getSystemService can return null, so these fields may be null and the factory methods
        // check them before use.
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public PowerManagementLock newCpuWakeLock(final String name) {

        if (mPowerManager == null) {
            PlayerDLog.errorf("Couldn't get reference to PowerManager - returning no-op lock");
            return NOOP_POWER_LOCK;
        }

        // A partial wake lock keeps the CPU running while letting the screen and keyboard
        // backlight turn off.
        final WakeLock wakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name);
        return new AndroidWakeLockAdapter(wakeLock, name);
    }

    @Override
    public PowerManagementLock newWifiLock(final String name) {

        if (mWifiManager == null) {
            PlayerDLog.errorf("Couldn't get reference to WifiManager - returning no-op lock");
            return NOOP_POWER_LOCK;
        }

        // Configuration is read on every call, so a change applies only to locks created
        // afterwards.
        final AndroidWifiLockConfig config = AndroidWifiLockConfig.Companion.getInstance();
        final WifiLockTreatment wifiLockTreatment = config.getWifiLockTreatment();
        if (!wifiLockTreatment.getEnabled()) {
            PlayerDLog.devf("Wifi lock disabled via configuration.");
            return NOOP_POWER_LOCK;
        }

        // The same debug name labels the Android lock and this adapter's log lines.
        final String lockName = wifiLockTreatment.getDebugName(name);

        final WifiLock wifiLock = mWifiManager.createWifiLock(wifiLockTreatment.getFlag(), wifiLockTreatment.getDebugName(name));
        return new AndroidWifiLockAdapter(wifiLock, lockName);
    }

    private class AndroidWakeLockAdapter implements PowerManagementLock {

        private final WakeLock mWakeLock;
        private final String mName;
        public AndroidWakeLockAdapter(final WakeLock wakeLock, final String name) {
            mWakeLock = wakeLock;
            mName = name;
        }

        @Override
        public void acquire() {
            // Because the work is posted, the lock is not yet held when acquire returns; the main
            // looper runs posted acquire and release tasks in order, so a quick
            // acquire-then-release still ends released.
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mWakeLock) {
                        // Android locks count references by default, so the isHeld check turns
                        // repeated acquires into one hold that a single release undoes.
                        if (!mWakeLock.isHeld()) {
                            PlayerDLog.logf("Acquiring wake lock %s (%s)", mName, mWakeLock);
                            mWakeLock.acquire();
                        }
                    }
                }
            });
        }

        @Override
        public void release() {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mWakeLock) {
                        // Releasing only when held avoids the runtime exception Android throws
                        // when an unheld counted lock is released, so an extra release is
                        // harmless.
                        if (mWakeLock.isHeld()) {
                            PlayerDLog.logf("Releasing wake lock %s (%s)", mName, mWakeLock);
                            mWakeLock.release();
                        }
                    }
                }
            });
        }
    }

    /**
     * Same posting and isHeld guarding as the wake-lock adapter, applied to a Wi-Fi lock.
     */
    private class AndroidWifiLockAdapter implements PowerManagementLock {

        private final WifiLock mWifiLock;
        private final String mName;

        public AndroidWifiLockAdapter(final WifiLock wifiLock, final String name) {
            mWifiLock = wifiLock;
            mName = name;
        }

        @Override
        public void acquire() {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mWifiLock) {
                        if (!mWifiLock.isHeld()) {
                            PlayerDLog.logf("Acquiring wifi lock %s (%s)", mName, mWifiLock);
                            mWifiLock.acquire();
                        }
                    }
                }
            });
        }

        @Override
        public void release() {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mWifiLock) {
                        if (mWifiLock.isHeld()) {
                            PlayerDLog.logf("Releasing wifi lock %s (%s)", mName, mWifiLock);
                            mWifiLock.release();
                        }
                    }
                }
            });
        }
    }
}
