/*
 * Drives device discovery through a lazily created singleton that keeps one DeviceScanner per
 * ScannerType. It moves all scanners together between the ACTIVE, PASSIVE and STOPPED modes held
 * in the shared DeviceScanner.mode. Setup runs in two stages: initScanPreConfig adds the default
 * scanners and goes ACTIVE, and initScanPostConfig adds Google Cast and mDNS after config arrives.
 * uninitScan stops, resets and clears everything so that both stages can run again. Wifi,
 * config-fetch, UI and app lifecycle signals map onto these calls, and changeScanMode ignores
 * requests until a stage has run.
 */
package tv.belsario.repackaged;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Manages the device scanners and their scan mode (ACTIVE, PASSIVE, STOPPED) in response to
 * config, UI, wifi and app lifecycle signals.
 */
public class DiscoveryManager implements AppStateListener {

    public static final String LOG_TAG = "VZBDiscoveryManager";

    /**
     * Created on the first getInstance call and never replaced.
     */
    private static DiscoveryManager instance;

    /**
     * Application context set by init; scanners created before init would receive null.
     */
    private Context context;

    /**
     * Built when the singleton is constructed, so the passive timer runs on that thread's Looper;
     * Handler() needs a Looper on the constructing thread.
     */
    protected Handler handler = new Handler();
    /**
     * Wall-clock milliseconds of the latest switch into ACTIVE; 0 until then, and uninitScan does
     * not clear it.
     */
    private long lastScanStartTime;

    /**
     * True only while a timed switch to PASSIVE is pending on handler.
     */
    protected boolean passiveMode = false;

    /**
     * Fires 30 s after an ACTIVE request with now=true. changeScanMode(PASSIVE) already cancels
     * the timer and clears passiveMode, so the assignment after it only repeats that.
     */
    private final Runnable passiveTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            setScanMode(DeviceScanner.Mode.PASSIVE);
            passiveMode = false;
        }
    };

    /**
     * One scanner per type, because put replaces any scanner under the same key; ConcurrentHashMap
     * lets the scan loops iterate while the map changes.
     */
    public Map<ScannerType, DeviceScanner> scanners = new ConcurrentHashMap<>();

	/**
	 * Dotted path into the config JSON; when the key is absent, LOLLIPOP is the minimum SDK for
	 * mDNS.
	 */
	private final static String MDNS_MIN_VERSION_KEY =
			"data.items.discoveryModule.scanners.mdns.androidMinSupportedVersion";

    // Whether the pre config and post config scans were initialized
    boolean preConfigInitialized = false;
    /**
     * Each is set when its stage runs and both are cleared together in uninitScan; either one
     * makes isInitialized true.
     */
    boolean postConfigInitialized = false;

    private DiscoveryManager() {

    }
    /**
     * While BelsarioContext is paused, only the TEST source is added. Otherwise SSDP and MSF are
     * added, and never TEST.
     */
    private void addDefaultScanners() {
        if (BelsarioContext.getInstance().isPaused()) {
            Logger.i(LOG_TAG, "Adding TEST scanner");
            scanners.put(ScannerType.TEST, TestDeviceSource.getInstance());
        } else {
            Logger.d(LOG_TAG, "Adding SSDP scanner");
            scanners.put(ScannerType.SSDP, SsdpScanner.getInstance(context));

            Logger.d(LOG_TAG, "Adding MSF scanner");
            scanners.put(ScannerType.MSF, MsfDiscoverer.getInstance(context));
        }
    }
    private void initMdnsScanner() {

        // Keeps repeated post-config runs from replacing the existing mDNS scanner.
        if (scanners.containsKey(ScannerType.MDNS)) {
            Logger.w(LOG_TAG, "initMdnsScanner_postConfig - IGNORING as mdns has already been added.");
            return;
        }

        // if VIZIO_SMARTCAST is not allowed at the belsario config level, ignore
        try {
            ScreenDeviceConfig screenDeviceConfig = ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.VIZIO_SMARTCAST.typeName);
            if (screenDeviceConfig == null) {
                Logger.d(LOG_TAG, "initMdnscanner_postConfig - NOT ADDING mdns as VIZIO_SMARTCAST is not an allowed device");
                return;
            }
        } catch (ConfigDBException e) {
            // The exception is only logged, so after a config read failure the SDK check below
            // still decides whether mDNS is added.
            Logger.e(LOG_TAG, "initMdnsScanner_postConfig - FAILED to fetch ScreenDeviceConfig " + e);
        }

		// Example: with a configured value of 23, a device on SDK 22 gets no mDNS scanner, while
		// SDK 23 or later does.
		int minVersion = JSONReader.getInteger(ConfigManager.getInstance().getJson(), MDNS_MIN_VERSION_KEY,
				Build.VERSION_CODES.LOLLIPOP);

		if (Build.VERSION.SDK_INT >= minVersion) {
            Logger.d(LOG_TAG, "Adding MDNS scanner");
            scanners.put(ScannerType.MDNS, NsdDiscovery.getInstance(context));
		} else {
			Logger.d(LOG_TAG, "NOT initializing MDNS scanner as version " + Build.VERSION.SDK_INT + " is less than " + minVersion);
		}

        logScanners();
    }
    private void initGoogleCastScanner() {

        if (scanners.containsKey(ScannerType.GCAST)) {
            Logger.w(LOG_TAG, "initGooglecastScanner_postConfig - IGNORING as googlecast has already been added.");
            return;
        }

        // if neither CHROMECAST nor SONY_ANDROID_TV is allowed at the belsario config level, ignore
        try {
            ScreenDeviceConfig chromecastConfig = ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.CHROMECAST.typeName);

            if ((chromecastConfig == null)
                    && (ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.SONY_ANDROID_TV.typeName) == null)) {
                Logger.d(LOG_TAG, "initGooglecastScanner_postConfig - NOT ADDING googlecast as neither Chromecast nor Sony Android TV are allowed");
                return;
            }
        } catch (ConfigDBException e) {
            Logger.e(LOG_TAG, "initGoogleCastScanner_postConfig - FAILED to fetch ScreenDeviceConfig " + e);
            // Unlike the mDNS path, a config read failure here skips Google Cast.
            return;
        }

        // The scanner is built with the Chromecast config's app store ID; a null or empty ID
        // leaves Google Cast out even when the device types are allowed.
        ScreenDeviceConfig deviceConfig = DeviceType.CHROMECAST.getScreenDeviceConfig();
        if (!TextUtils.isEmpty(deviceConfig.mAppStoreId)) {
            Logger.d(LOG_TAG, "Adding GCAST scanner");
            scanners.put(ScannerType.GCAST, GoogleCastScanner.getInstance(context, deviceConfig.mAppStoreId));
        }

        logScanners();
    }
    private void initPostConfigScanners() {
        // Google Cast is handled before mDNS, and each adder logs the scanner set after adding.
        initGoogleCastScanner();
        initMdnsScanner();
    }

    private void removeAllScanners() {
        Logger.d(LOG_TAG, "Removing all scanners");
        scanners.clear();
        logScanners();
    }
    private void setScanMode (final DeviceScanner.Mode mode) {
        // For mode changes that never schedule the passive timer; for ACTIVE this cancels any
        // pending switch.
        changeScanMode(mode,false);
    }

    public static DiscoveryManager getInstance() {

        // Created on the first call; the calling thread's Looper then serves handler.
        if (instance == null) {
            instance = new DiscoveryManager();
        }

        return instance;
    }

    private void logScanners() {
        Logger.v(LOG_TAG, "Scanners=" + scannersToString()
                + " mode=" + DeviceScanner.mode.toString()
                + " passiveRunnable=" + passiveMode);
    }

    public void init(Application context) {
        // Keeps the application context rather than the object passed in, for use by scanner
        // factories, and registers for foreground and background callbacks.
        this.context = context.getApplicationContext();

        AppStateMonitor.getInstance().addListener(this);
    }

    private String scannersToString() {
        StringBuilder s = new StringBuilder();
        for (ScannerType type : scanners.keySet()) {
            // Builds space-separated names in map iteration order, e.g. "[SSDP MSF]";
            // ConcurrentHashMap does not fix that order.
            if (s.toString().equals(""))
                s = new StringBuilder(type.toString());
            else
                s.append(" ").append(type.toString());
        }

        return "[" + s + "]";
    }

    private void startPassiveScan() {

        Logger.d(LOG_TAG, "Starting passive scan");

        for (DeviceScanner scanner : scanners.values()) {
            scanner.onActivate();
        }
    }

    private void startScan() {

        // Recorded only here, so getSecondsSinceScanStart measures from the latest switch into
        // ACTIVE.
        lastScanStartTime = new Date().getTime();

        Logger.d(LOG_TAG, "Starting scan");

        for (DeviceScanner scanner : scanners.values()) {
            scanner.onDeactivate();
        }
    }

    private void stopScan() {

        Logger.d(LOG_TAG, "Stopping scan");

        for (DeviceScanner scanner : scanners.values()) {
            // Every scanner gets onDestroy but stays in the map until uninitScan clears it.
            scanner.onDestroy();
        }

    }

    /**
     * Changes the scan mode.
     * @param mode the new scan mode
     * @param now for ACTIVE, true schedules a switch to PASSIVE after 30 seconds and false cancels it
     */
    synchronized void changeScanMode(final DeviceScanner.Mode mode, final boolean now) {

        // Before either stage has run there are no scanners, so the request is dropped rather than
        // queued.
        if (!isInitialized()) {
            Logger.e(LOG_TAG, "Called change scan mode when didInitScan is false");
            return;
        }

        switch (mode) {
            case ACTIVE: {
                // Transition work runs only on an actual mode change; the timer handling below
                // runs on every ACTIVE request.
                if (DeviceScanner.mode != DeviceScanner.Mode.ACTIVE) {
                    Logger.i(LOG_TAG, "Changing mode - ACTIVE");
                    DeviceScanner.setMode(DeviceScanner.Mode.ACTIVE);
                    startScan();
                }

                // Acts only when the request differs from the pending state. For example, two
                // onForeground calls within 30 s leave the first timer running instead of
                // restarting it.
                if (now != passiveMode) {
                    if (!now) {
                        // Remove the pending switch to passive mode.
                        handler.removeCallbacks(passiveTimeoutRunnable);
                        passiveMode = false;
                    } else {
                        // Switch to passive mode after 30 secs
                        handler.removeCallbacks(passiveTimeoutRunnable);
                        // 30 * 1000 = 30000 ms.
                        handler.postDelayed(passiveTimeoutRunnable, 30 * 1000);
                        passiveMode = true;

                        Logger.v(LOG_TAG, "Set 30 secs timeout to go to passive state");
                    }
                }
                break;
            }
            case STOPPED: {
                if (DeviceScanner.mode != DeviceScanner.Mode.STOPPED) {
                    Logger.i(LOG_TAG, "Changing mode - STOPPED");
                    DeviceScanner.setMode(DeviceScanner.Mode.STOPPED);
                    stopScan();
                }
                // Stopping always cancels a pending passive switch, even when the mode is already
                // STOPPED.
                handler.removeCallbacks(passiveTimeoutRunnable);
                passiveMode = false;
                break;
            }
            case PASSIVE: {
                // PASSIVE is entered only from ACTIVE. From STOPPED, for example when the UI is
                // hidden while the app is in the background, the mode stays STOPPED.
                if (DeviceScanner.mode == DeviceScanner.Mode.ACTIVE) {
                    Logger.i(LOG_TAG, "Changing mode - PASSIVE");
                    DeviceScanner.setMode(DeviceScanner.Mode.PASSIVE);
                    startPassiveScan();
                }
                handler.removeCallbacks(passiveTimeoutRunnable);
                passiveMode = false;
                break;
            }
            default: {
                Logger.e(LOG_TAG, "Unexpected scan mode!");
                break;
            }
        }
        logScanners();
    }

    public boolean isInitialized() {
        // Either stage counts, so changeScanMode works after the pre-config stage alone.
        return preConfigInitialized || postConfigInitialized;
    }

    public void initScanPostConfig() {

        // Runs the pre-config stage first, a no-op if it has already run, so default scanners
        // exist and scanning is initialized before post-config scanners are added.
        initScanPreConfig();

        if (!postConfigInitialized) {

            Logger.d(LOG_TAG, "Initializing scan post config");
            // Set before adding scanners, so a repeat call skips this block even if no scanner was
            // added.
            postConfigInitialized = true;
            initPostConfigScanners();

            for (DeviceScanner scanner : scanners.values()) {
                // onEnter goes to every scanner in the map, including the defaults, not only the
                // two just added.
                scanner.onEnter();
            }

            // Start the post config scanners unless scanning is stopped.
            if (DeviceScanner.mode != DeviceScanner.Mode.STOPPED) {
                DeviceScanner scanner = scanners.get(ScannerType.GCAST);
                if (scanner != null) {
                    Logger.d(LOG_TAG, "Starting scan (post config scanners)");
                    scanner.onDeactivate();
                }
            }

            if (DeviceScanner.mode != DeviceScanner.Mode.STOPPED) {
                DeviceScanner scanner = scanners.get(ScannerType.MDNS);
                if (scanner != null) {
                    Logger.d(LOG_TAG, "Starting scan (post config scanners)");
                    scanner.onDeactivate();
                }
            }
        }

    }

    public void initScanPreConfig() {
        if (!preConfigInitialized) {
            Logger.d(LOG_TAG, "Initializing scan pre config");
            // Set before the changeScanMode call below, whose isInitialized check would otherwise
            // reject the ACTIVE request.
            preConfigInitialized = true;
            EventQueue.postInit();
            addDefaultScanners();

            for (DeviceScanner scanner : scanners.values()) {
                scanner.onExit();
            }
            // Starts ACTIVE with the 30 s timer, which later drops to PASSIVE unless
            // onBelsarioUIShown cancels it.
            changeScanMode(DeviceScanner.Mode.ACTIVE, true);
        }
    }

    public void onConfigFetchFailure() {
        Logger.i(LOG_TAG, "External signal - onConfigFetchFailure");
        // A failed config fetch tears down both stages, not only the post-config one.
        uninitScan();
    }

    public void onConfigFetchSuccess() {
        Logger.i(LOG_TAG, "External signal - onConfigFetchSuccess");
        // Post-config setup runs before the discovery metric and the push of early detected
        // devices.
        initScanPostConfig();

        MetricsLogger.logDeviceDiscoveryStarted();

        EventQueue.postPushEarlyDetectedDevices();
    }

    public void onBelsarioUIHidden() {
        Logger.i(LOG_TAG, "External signal - onBelsarioUIHidden");
        // Goes PASSIVE only if currently ACTIVE, and cancels any pending timer.
        setScanMode(DeviceScanner.Mode.PASSIVE);
    }

    public void onBelsarioUIShown() {
        Logger.i(LOG_TAG, "External signal - onBelsarioUIShown");
        // With now=false this enters ACTIVE and cancels any pending passive switch, so scanning
        // stays active while the UI is visible.
        setScanMode(DeviceScanner.Mode.ACTIVE);
    }

    public void onWifiConnected() {
        Logger.i(LOG_TAG, "External signal - onWifiConnected");
        // Wifi alone enables only the pre-config stage; the post-config stage waits for
        // onConfigFetchSuccess.
        initScanPreConfig();
    }

    public void onWifiDisconnected() {
        Logger.i(LOG_TAG, "External signal - onWifiDisconnected");
        uninitScan();
    }

    @Override
    public void onBackground() {
        Logger.i(LOG_TAG, "External signal - onAppBackground");
        // STOPPED calls onDestroy on every scanner but keeps the map, so onForeground can restart
        // them.
        setScanMode(DeviceScanner.Mode.STOPPED);
    }

    @Override
    public void onForeground() {
        // Default is to be in active mode.
        Logger.i(LOG_TAG, "External signal - onAppForeground");
        // With now=true, foregrounding falls back to PASSIVE after 30 s unless the UI is shown.
        changeScanMode(DeviceScanner.Mode.ACTIVE, true);
    }

    public Long getSecondsSinceScanStart() {
        if (lastScanStartTime == 0) {
            // lastScanStartTime not initialized, scan didn't start,
            // return default 0 seconds
            return 0L;
        } else {
            Date nowDate = new Date();
            long nowTime = nowDate.getTime();

            // Converts milliseconds to whole seconds, truncating: e.g. 45,500 ms gives 45.
            long timeElapsed = Math.abs((int) ((nowTime - lastScanStartTime) / 1000));

            return timeElapsed;
        }
    }

    //Reset Scan
    public void uninitScan() {
        if (isInitialized()) {
            // Must run before the flags are cleared, because changeScanMode ignores calls once
            // isInitialized is false.
            setScanMode(DeviceScanner.Mode.STOPPED);
            for (DeviceScanner scanner : scanners.values()) {
                // onReset follows the onDestroy calls made by the STOPPED switch, and then the map
                // is emptied.
                scanner.onReset();
            }
            removeAllScanners();
            EventQueue.postUninit();

            Logger.d(LOG_TAG, "Uninitializing scan");
            // DeviceScanner.mode stays STOPPED, so the next initScanPreConfig's ACTIVE request
            // restarts the scanners.
            preConfigInitialized = postConfigInitialized = false;
        }
    }

}
