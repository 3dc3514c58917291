package com.amazon.avod.connectivity;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import androidx.core.net.ConnectivityManagerCompat;

import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.InitializationLatch;
import com.google.common.base.Preconditions;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The {@link NetworkConnectionManager} monitors the network connection, and provides an interface
 * for retrieving basic network status. The current network status is kept in a TTL cache which is
 * refreshed on a background executor, using the config to change the TTL as needed.
 *
 * {@link #refreshNetworkInfoSync} and {@link #refreshNetworkInfoAsync} provide a way for consumers
 * to update the manager's data when they have some awareness that the network may change.
 */
public class NetworkConnectionManager {

    // Default network info reported if the NetworkConnectionManager is used too early and no
    // information is available.
    private static final DetailedNetworkInfo DEFAULT_NETWORK_INFO = new DetailedNetworkInfo(NetworkType.NO_CONNECTION,
            MobileNetworkClass.NONE, NetworkState.NO_ACCESS);
    /**
     * Matches the network id WifiInfo reports when no Wi-Fi network is associated.
     */
    public static final int INVALID_NETWORK_ID = -1;

    /**
     * Maximum number of bars on a Wi-Fi signal.
     */
    public static final int MAX_NUM_WIFI_BARS = 5;

    /**
     * Read from config once, in initialize. Until then it is 0, so any cached entry counts as
     * stale.
     */
    private long mNetworkInfoTtlMillis;
    /**
     * Volatile so readers on any thread see the latest snapshot without taking the refresh lock. A
     * snapshot is replaced as a whole and never changed in place.
     */
    private volatile CachedNetworkInfo mCachedNetworkInfo = new CachedNetworkInfo(DEFAULT_NETWORK_INFO);
    private final NetworkConnectionManagerConfig mConfig;
    private final ExecutorService mRefreshExecutor;
    private final ExecutorService mEventExecutor;
    /**
     * Guards the swap of mCachedNetworkInfo together with the change check, so each refresh
     * compares against exactly the value it replaced.
     */
    private final Object mNetworkStateRefreshLock = new Object();
    /**
     * When non-null, every refresh reports this value instead of the real network. Setting it does
     * not refresh anything; it shows up at the next refresh.
     */
    private volatile DetailedNetworkInfo mQAOverride = null;

    private ConnectivityManager mConnectivityManager;
    private TelephonyManager mTelephonyManager;
    private WifiManager mWifiManager;
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);

    // Registered listeners; a listener is only added once
    private final Set<ConnectivityChangeListener> mListeners = new HashSet<ConnectivityChangeListener>();
    /**
     * Created in initialize on the main looper. Listener notifications are posted through it.
     */
    private Handler mHandler;

    public static NetworkConnectionManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Method for testing purposes to allow for a new Instance to be created.  Use
     * cautiously!
     */
    public static void resetInstance() {
        // Callers that kept a reference to the previous instance keep using it.
        SingletonHolder.sInstance = new NetworkConnectionManager();
    }

    /**
     * Method for testing purposes to allow for the setting of a mock instance.
     * @param mock The mock, must not be null.
     */
    public static void setInstance(@Nonnull final NetworkConnectionManager mock) {
        Preconditions.checkNotNull(mock, "networkConnectionManager");
        SingletonHolder.sInstance = mock;
    }

    NetworkConnectionManager(@Nonnull final NetworkConnectionManagerConfig config,
                             @Nonnull final ExecutorService refreshExecutor,
                             @Nonnull final ExecutorService eventExecutor) {
        mConfig = Preconditions.checkNotNull(config, "config");
        mRefreshExecutor = Preconditions.checkNotNull(refreshExecutor, "refreshExecutor");
        mEventExecutor = Preconditions.checkNotNull(eventExecutor, "eventExecutor");
    }

    // Single-threaded executors, so refresh requests and events are processed sequentially
    NetworkConnectionManager() {
        // Core thread expiry lets each idle worker thread end between bursts of work.
        this(NetworkConnectionManagerConfig.getInstance(),
                ExecutorBuilder.newBuilder("NetworkConnectionManager-Refresh")
                        .withFixedThreadPoolSize(1)
                        .allowCoreThreadExpiry()
                        .build(),
                ExecutorBuilder.newBuilder("NetworkConnectionManager-Event")
                        .withFixedThreadPoolSize(1)
                        .allowCoreThreadExpiry()
                        .build());
    }

    /**
     * Initialize with a context for retrieving the connectivity manager. This should only be called once on app start up.
     */
    public void initialize(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");
        mInitializationLatch.start(30, TimeUnit.SECONDS);
        Context appContext = context.getApplicationContext();

        mConnectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mTelephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        mWifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        mHandler = new Handler(Looper.getMainLooper());
        mNetworkInfoTtlMillis = mConfig.getNetworkInfoTtlMillis();
        // Must complete before the receiver is registered and the first refresh is queued.
        // refreshNetworkInfoAsync checks the latch, and a connectivity broadcast can arrive right
        // after registration.
        mInitializationLatch.complete();

        // Register connectivity change broadcast receiver
        new ConnectivityChangeReceiver().register(appContext);
        // Queues the first real refresh so the cache moves off DEFAULT_NETWORK_INFO soon after
        // start.
        this.refreshNetworkInfoAsync();
    }

    /**
     * Allows delaying main thread work until initialization is complete. Does not throw if it fails.
     */
    public void waitOnInitializationUninterruptibly() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
    }

    /**
     * For QA use only.
     * @param networkInfo The replacement network info that should be reported in later
     *                      {@link #getNetworkInfo()} calls until
     *                      {@link #removeQANetworkOverride()} is called.
     */
    public void setQANetworkOverride(@Nonnull final DetailedNetworkInfo networkInfo) {
        Preconditions.checkNotNull(networkInfo, "override");
        mQAOverride = networkInfo;
    }

    /**
     * For QA use only. After calling this method, the network connection info will go back to being
     * refreshed as normal. The values set in
     * {@link #setQANetworkOverride(DetailedNetworkInfo)} will no longer be used.
     */
    public void removeQANetworkOverride() {
        mQAOverride = null;
    }

    /**
     * @deprecated not for regular code
     */
    @Deprecated
    public void refreshNetworkInfo() {
        refreshNetworkInfoAsync();
    }

    /**
     * Requests a refresh of the network info on the refresh executor. The manager must be initialized.
     */
    public void refreshNetworkInfoAsync() {
        mInitializationLatch.checkInitialized();
        // Submits the same runnable every time. The single refresh thread runs queued requests one
        // after another.
        mRefreshExecutor.execute(mRefreshRunnable);
    }

    /**
     * @return the {@link DetailedNetworkInfo} for the current network.
     * @deprecated not for regular code, useful only for security-related functions and testing. Use the synchronous API to refresh network connection and get the network info.
     */
    @Deprecated
    @Nonnull
    public DetailedNetworkInfo getNetworkInfo() {
        return getCachedNetworkInfo();
    }

    /**
     * Returns the operator's alphabetic name. Returns an empty string on CDMA phones or when the
     * name can't be retrieved.
     *
     * @return A {@link String} containing the operator's alphabetic name.
     */
    public String getNetworkOperator() {
        try {
            if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                return "";
            }
            return mTelephonyManager.getNetworkOperatorName();
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /**
     * @return the {@link DetailedNetworkInfo} for the current network.
     */
    @Nonnull
    public DetailedNetworkInfo getCachedNetworkInfo() {
        // In forced-sync mode every read queries ConnectivityManager on the calling thread and may
        // notify listeners. The cache and TTL are bypassed.
        if (mInitializationLatch.isInitialized()
                && mConfig.shouldForceSynchronousNetworkConnectivityDetection()) {
            return refreshFromConnectivityManager();
        }

        final CachedNetworkInfo cachedInfo = mCachedNetworkInfo;
        // A stale entry is still returned. Only one background refresh is queued per snapshot:
        // updateRequested is flipped once, and a refresh installs a new snapshot with a fresh
        // flag. Example: with the 5000 ms default, an entry stored at 0 ms and read at 6000 ms
        // returns the old info and queues one refresh; further reads before that refresh lands
        // queue nothing.
        if (mInitializationLatch.isInitialized()
                && cachedInfo.millisSinceUpdate() > mNetworkInfoTtlMillis
                && !cachedInfo.updateRequested.getAndSet(true)) {
            // refresh results are propagated to mCachedNetworkInfo
            mRefreshExecutor.execute(mRefreshRunnable);
        }

        return cachedInfo.info;
    }

    /**
     * Refreshes the network info synchronously. The manager must be initialized.
     */
    public void refreshNetworkInfoSync() {
        mInitializationLatch.checkInitialized();
        refreshFromConnectivityManager();
    }

    /**
     * Returns up to date information at the cost of making a
     * synchronous call to the transport level network information
     */
    @Nonnull
    public DetailedNetworkInfo getNetworkInfoSync() {
        mInitializationLatch.checkInitialized();
        return refreshFromConnectivityManager();
    }

    /**
     * Stores a new {@link CachedNetworkInfo} and notifies listeners if the info changed.
     */
    @Nonnull
    private DetailedNetworkInfo refreshFromConnectivityManager() {
        if (!NetworkConnectionManagerConfig.getInstance().shouldUseLegacyNetworkConnectivityDetection()) {
            // Null capabilities resolve to the QA override if set, otherwise to
            // DEFAULT_NETWORK_INFO.
            final Network actualNetwork = mConnectivityManager.getActiveNetwork();
            final NetworkCapabilities networkCapabilities
                    = mConnectivityManager.getNetworkCapabilities(actualNetwork);
            final CachedNetworkInfo update =
                    new CachedNetworkInfo(resolveDetailedNetworkInfo(networkCapabilities,
                            mTelephonyManager, mQAOverride));

            // The update is built outside the lock. When two refreshes race, the later lock holder
            // wins even if its query ran first. Listeners still see a consecutive from-to chain.
            synchronized (mNetworkStateRefreshLock) {
                final CachedNetworkInfo previousValue = mCachedNetworkInfo;
                mCachedNetworkInfo = update;
                // Listeners are told only when the info differs by equals. A refresh with equal
                // info only renews the timestamp.
                if (!previousValue.info.equals(update.info)) {
                    notifyListeners(previousValue.info, update.info);
                }
            }

            return update.info;
        } else {
            return legacyRefreshFromConnectivityManager();
        }
    }

    @Nonnull
    private DetailedNetworkInfo legacyRefreshFromConnectivityManager() {
        // Same swap and notify rules as the capabilities path, using the older NetworkInfo API.
        final NetworkInfo actualNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        final CachedNetworkInfo update =
                new CachedNetworkInfo(resolveDetailedNetworkInfo(actualNetworkInfo, mQAOverride));

        synchronized (mNetworkStateRefreshLock) {
            final CachedNetworkInfo previousValue = mCachedNetworkInfo;
            mCachedNetworkInfo = update;
            if (!previousValue.info.equals(update.info)) {
                notifyListeners(previousValue.info, update.info);
            }
        }

        return update.info;
    }

    /**
     * Helper method to expose the conversion of a nullable NetworkInfo instance into a
     * DetailedNetworkInfo instance.
     * @param actualNetworkInfo May be null.
     * @param qaOverride May be null.
     * @return The DetailedNetworkInfo for a given input, never null.
     */
    @Nonnull
    private static DetailedNetworkInfo resolveDetailedNetworkInfo(@Nullable final NetworkInfo actualNetworkInfo,
                                                          @Nullable final DetailedNetworkInfo qaOverride) {
        // The override wins over real data, even when there is no active network.
        if (qaOverride != null) {
            return qaOverride;
        } else if (actualNetworkInfo != null) {
            return DetailedNetworkInfo.createFromNetworkInfo(actualNetworkInfo);
        } else {
            return DEFAULT_NETWORK_INFO;
        }
    }

    private static DetailedNetworkInfo resolveDetailedNetworkInfo(
            @Nullable final NetworkCapabilities networkCapabilities,
            @Nullable final TelephonyManager telephonyManager,
            @Nullable final DetailedNetworkInfo qaOverride) {
        if (qaOverride != null) {
            return qaOverride;
        } else if (networkCapabilities != null) {
            return DetailedNetworkInfo
                    .createFromNetworkCapabilities(networkCapabilities, telephonyManager);
        } else {
            return DEFAULT_NETWORK_INFO;
        }
    }

    /**
     * Utility method for determining if there is a network connection at all.
     * @deprecated not for regular code, useful only for security-related functions and testing. Use an appropriate has*Connection() method.
     */
    @Deprecated
    @Nonnull
    public NetworkType getNetworkType() {
        return getCachedNetworkInfo().getNetworkType();
    }

    @Deprecated
    @Nonnull
    public NetworkState getNetworkState() {
        return getCachedNetworkInfo().getNetworkState();
    }

    /**
     * Utility method for determining if there is a data connection.
     * @return true if there is a full network access, false otherwise
     */
    @Deprecated
    public boolean hasDataConnection() {
        // The new path asks ConnectivityManager directly, so it ignores the cache, the TTL and the
        // QA override.
        if (mConfig.shouldUseNewHasDataConnection()) {
            return isNetCapabilityValidated();
        }
        return getCachedNetworkInfo().hasFullNetworkAccess();
    }

    /**
     * Utility method for determining if there is a WAN data connection.
     * @return true if there is a full WAN access, false otherwise
     */
    @Deprecated
    public boolean hasWANConnection() {
        return getCachedNetworkInfo().hasWanConnection();
    }

    /**
     * Utility method for determining if the WiFi is connected.
     * @return true if there is a full Wi-Fi access, false otherwise
     */
    @Deprecated
    public boolean hasWifiConnection() {
        return getCachedNetworkInfo().hasWifiConnection();
    }

    /**
     * Utility method for determining if there is an Ethernet connection.
     *
     * @return true if there is a full Ethernet access, false otherwise
     *
     * @deprecated not for regular code, use an appropriate has*Connection() method.
     */
    @Deprecated
    public boolean hasEthernetConnection() {
        return getCachedNetworkInfo().hasEthernetConnection();
    }

    /**
     * Utility method for determining if the current device supports a WAN connection.
     * Once WAN support has been detected, it is remembered in the config.
     */
    public boolean canDeviceSupportWAN() {
        // The flag is persistent and only ever set to true, so once WAN support is detected the
        // checks are skipped for good. A false result is not stored and is recomputed on every
        // call.
        if (mConfig.hasWANSupportBeenDetected()) {
            return true;
        }

        boolean canDeviceSupportWan = checkForWANSupport();
        if (canDeviceSupportWan) {
            mConfig.onWANSupportDetected();
        }
        return canDeviceSupportWan;
    }

    private boolean checkForWANSupport() {
        int simState = mTelephonyManager.getSimState();
        // Each listed state means a card is inserted, even if it is locked. Absent or unknown
        // states fall through.
        DLog.devf("SIM card state: %s", simState);
        // A SIM card is present in any of these states
        if (simState == TelephonyManager.SIM_STATE_READY
                || simState == TelephonyManager.SIM_STATE_NETWORK_LOCKED
                || simState == TelephonyManager.SIM_STATE_PUK_REQUIRED
                || simState == TelephonyManager.SIM_STATE_PIN_REQUIRED) {
            return true;
        }

        // And check the network info to see if it is a potential WAN connection.
        NetworkInfo wanNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        DLog.devf("SIM card network info: %s", wanNetworkInfo);
        if (wanNetworkInfo != null) {
            return true;
        }

        // Otherwise fall back to the type of the current network.
        return getNetworkInfo().getNetworkType() == NetworkType.WAN;
    }

    /**
     * Utility method for getting the signal strength.
     *
     * @return The signal strength, from 0 to {@value #MAX_NUM_WIFI_BARS}, or -1 if there is no
     * connection info at all.
     */
    public int getSignalStrength() {
        final WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return -1;
        }
        int rssi = wifiInfo.getRssi();
        return WifiManager.calculateSignalLevel(rssi, MAX_NUM_WIFI_BARS);
    }

    /**
     * Utility method for getting the signal strength in dBm as reported by the Wi-Fi manager.
     *
     * @return The signal strength, or -1 if there is no Wi-Fi connection at all.
     */
    public int getSignalStrengthRssi() {
        final WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // Also -1 when Wi-Fi is on but not associated with any network.
        if (wifiInfo == null || wifiInfo.getNetworkId() == INVALID_NETWORK_ID) {
            return -1;
        }
        return wifiInfo.getRssi();
    }

    /**
     * Fetch status of network validation and make full network access decisions
     */
    public boolean isNetCapabilityValidated() {
        final Network activeNetwork = mConnectivityManager.getActiveNetwork();
        final NetworkCapabilities networkCapabilities
                = mConnectivityManager.getNetworkCapabilities(activeNetwork);
        return networkCapabilities != null
                && NetworkState.getStateByNetworkCapabilities(networkCapabilities)
                .equals(NetworkState.FULL_ACCESS);
    }

    /**
     * This method allows for {@link ConnectionChangeListener} objects to be registered and called on network changes
     *
     * @param listener ConnectionChangeListener
     */
    public void registerListener(@Nonnull final ConnectionChangeListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        synchronized (mListeners) {
            // initialize event executor
            listener.initialize(mEventExecutor);

            // Duplicates are detected by the listener's equals and hashCode.
            final boolean registered = mListeners.add(listener);
            if (!registered) {
                DLog.warnf("Couldn't re-register listener: %s", listener.getClass().getSimpleName());
            }
        }
    }

    /**
     * This method allows for {@link ConnectivityChangeListener} objects to be registered and called on network changes
     *
     * @param listener ConnectivityChangeListener
     */
    public void registerListener(@Nonnull final ConnectivityChangeListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        synchronized (mListeners) {
            final boolean registered = mListeners.add(listener);
            if (!registered) {
                DLog.warnf("Couldn't re-register listener: %s", listener.getClass().getSimpleName());
            }
        }
    }

    /**
     * This method removes {@link ConnectivityChangeListener} if registered
     *
     * @param listener ConnectivityChangeListener
     */
    public void unregisterListener(@Nonnull final ConnectivityChangeListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        synchronized (mListeners) {
            // Removing a listener that was never registered has no effect.
            mListeners.remove(listener);
        }
    }
    
    /**
     * Runs the proper event from the {@link ConnectionEventListener} (run<x>Event()) for the
     * current device connection status (wifi, wan, disconnected).
     */
    public void refreshConnectionStatus(final ConnectionEventListener dc) {
        // Uses cached info. Full access with neither Wi-Fi nor WAN, Ethernet for example, runs no
        // event.
        DetailedNetworkInfo networkInfo = getNetworkInfo();
        if (!networkInfo.hasFullNetworkAccess()) {
            dc.runDisconnectedEvent();
        } else if (networkInfo.hasWifiConnection()) {
            dc.runWifiConnectedEvent();
        } else if (networkInfo.hasWanConnection()) {
            dc.runWanConnectedEvent();
        }
    }

    public void logDnsServerInfo() {
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        if (dhcpInfo != null) {
            // DhcpInfo packs each IPv4 address low byte first. An unset server is 0 and logs as
            // /0.0.0.0.
            InetAddress dns1 = intToInetAddress(dhcpInfo.dns1);
            if (dns1 != null) {
                DLog.logf("DNS1 server address is %s", dns1.toString());
            }
            InetAddress dns2 = intToInetAddress(dhcpInfo.dns2);
            if (dns2 != null) {
                DLog.logf("DNS2 server address is %s", dns2.toString());
            }
        }

    }

    @Nullable
    private static InetAddress intToInetAddress(final int hostAddress) {
        // The least significant byte becomes the first octet. Example: 0x0101A8C0 gives C0 A8 01
        // 01, i.e. 192.168.1.1.
        byte[] addressBytes = { (byte)(0xff & hostAddress),
                (byte)(0xff & (hostAddress >> 8)),
                (byte)(0xff & (hostAddress >> 16)),
                (byte)(0xff & (hostAddress >> 24)) };

        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            DLog.logf("UnknownHostException when trying to parse an integer to an InetAddress, e = %s", e.getMessage());
            return null;
        }
    }

    /**
     * @param from current Device Network State
     * @param to new Device Network State
     */
    private void notifyListeners(@Nonnull final DetailedNetworkInfo from,
                                 @Nonnull final DetailedNetworkInfo to)
    {
        DLog.logf("Network Change: %s --> %s", from, to);
        // Posted to the main looper so listeners always run on the main thread, whichever thread
        // refreshed. The from and to values are captured now.
        mHandler.post(new NotifyListenersRunnable(from, to));
    }

    /**
     * Describes the active connection, e.g. the type name with the mobile network class, or with
     * "Metered" for metered Wi-Fi. Returns null if there is no active network.
     */
    public String getConnectionType() {
        mInitializationLatch.checkInitialized();
        // Reads ConnectivityManager directly, not the cache, and ignores the QA override.
        final NetworkInfo activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return null;
        }
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Example: "MOBILE-" followed by the class's short name. Wi-Fi on a metered network
            // gives "WIFI-Metered".
            return String.format(Locale.US, "%s-%s", activeNetworkInfo.getTypeName(), getMobileNetworkClass());
        }
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && ConnectivityManagerCompat.isActiveNetworkMetered(mConnectivityManager)) {
            return String.format(Locale.US, "%s-%s", activeNetworkInfo.getTypeName(), "Metered");
        }
        return activeNetworkInfo.getTypeName();
    }

    private String getMobileNetworkClass() {
        return MobileNetworkClass.getClassByTelephonyManager(mTelephonyManager).getShortName();
    }

    private class NotifyListenersRunnable implements Runnable {

        private final DetailedNetworkInfo mFrom;
        private final DetailedNetworkInfo mTo;

        private NotifyListenersRunnable(DetailedNetworkInfo from, DetailedNetworkInfo to) {
            mFrom = from;
            mTo = to;
        }

        @Override
        public void run() {
            this.notifyListenersFromMainThread(mFrom, mTo);
        }

        private void notifyListenersFromMainThread(final DetailedNetworkInfo from, final DetailedNetworkInfo to) {
            // The lock is held while listeners run, and it is reentrant. Listeners are called from
            // a copy of the set, so a listener may register or unregister from onConnectionChange.
            synchronized (mListeners) {
                for (final ConnectivityChangeListener listener : new HashSet<ConnectivityChangeListener>(mListeners)) {
                    listener.onConnectionChange(from, to);
                }
            }
        }
    }

    private static class SingletonHolder {
        /**
         * Volatile because resetInstance and setInstance replace it after first use.
         */
        private static volatile NetworkConnectionManager sInstance = new NetworkConnectionManager();
    }

    /**
     * Broadcast receiver fired on network state changes.
     */
    private class ConnectivityChangeReceiver extends BroadcastReceiver {

        public void register(final Context applicationContext) {
            applicationContext.registerReceiver(this,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Ignores any other action delivered to this receiver.
            if (! ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }

            DLog.logf("Received CONNECTIVITY_ACTION intent. Refreshing network info.");
            // Only queues a refresh. Listeners hear of a change after it runs, and only if the
            // info differs.
            refreshNetworkInfoAsync();
        }
    }

    static class NetworkConnectionManagerConfig extends ConfigBase {

        // Config values
        private final ConfigurationValue<Boolean> mHasWANSupportBeenDetected;
        private final ConfigurationValue<Long> mNetworkInfoTtlMillis;
        private final ConfigurationValue<Boolean> mShouldUseLegacyNetworkConnectivityDetection;
        private final ConfigurationValue<Boolean> mShouldForceSynchronousNetworkConnectivityDetection;
        private final ConfigurationValue<Boolean> mShouldUseNewHasDataConnection;

        public static NetworkConnectionManagerConfig getInstance() {
            return SingletonHolder.INSTANCE;
        }

        NetworkConnectionManagerConfig() {
            super("NetworkConnectionManagerConfig");

            mHasWANSupportBeenDetected =
                    newBooleanConfigValue("hasWANSupportBeenDetected", false, ConfigType.PERSISTENT);
            // Default TTL is 5000 ms. A server value replaces it, but initialize reads it only
            // once.
            mNetworkInfoTtlMillis =
                    newLongConfigValue("networkConnectionManager_networkInfoTtlMillis", TimeUnit.SECONDS.toMillis(5), ConfigType.SERVER);
            mShouldUseLegacyNetworkConnectivityDetection =
                    newBooleanConfigValue("shouldUseLegacyNetworkConnectivityDetection", false, ConfigType.SERVER);
            mShouldForceSynchronousNetworkConnectivityDetection =
                    newBooleanConfigValue("shouldForceSynchronousNetworkConnectivityDetection", true, ConfigType.SERVER);
            mShouldUseNewHasDataConnection = newBooleanConfigValue("mShouldUseNewHasDataConnection", true, ConfigType.SERVER);
        }

        private static class SingletonHolder
        {
            public static final NetworkConnectionManagerConfig INSTANCE = new NetworkConnectionManagerConfig();
        }

        public long getNetworkInfoTtlMillis() {
            return mNetworkInfoTtlMillis.getValue();
        }

        public boolean hasWANSupportBeenDetected() {
            return mHasWANSupportBeenDetected.getValue();
        }

        public boolean shouldUseLegacyNetworkConnectivityDetection() {
            return mShouldUseLegacyNetworkConnectivityDetection.getValue();
        }

        public boolean shouldForceSynchronousNetworkConnectivityDetection() {
            // Legacy detection turns forced synchronous reads off, whatever the forced flag says.
            return !shouldUseLegacyNetworkConnectivityDetection()
                    && mShouldForceSynchronousNetworkConnectivityDetection.getValue();
        }

        public void onWANSupportDetected() {
            // Persisted. Nothing here sets it back to false.
            mHasWANSupportBeenDetected.updateValue(true);
        }

        public boolean shouldUseNewHasDataConnection() {
            return mShouldUseNewHasDataConnection.getValue();
        }
    }

    /**
     * Requested refresh of {@link DetailedNetworkInfo}
     */
    private final Runnable mRefreshRunnable = () -> refreshFromConnectivityManager();

    /**
     * Pair object to store timestamp with connectionInfo
     */
    private static class CachedNetworkInfo {
        /**
         * Per-snapshot flag. getCachedNetworkInfo sets it to true, so at most one background
         * refresh is queued while this snapshot is current.
         */
        @Nonnull
        final AtomicBoolean updateRequested = new AtomicBoolean(false);

        @Nonnull
        final DetailedNetworkInfo info;
        final long lastUpdateInRealtimeMillis;

        private CachedNetworkInfo(@Nonnull final DetailedNetworkInfo info) {
            this.info = info;
            // elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes don't skew
            // the TTL.
            this.lastUpdateInRealtimeMillis = SystemClock.elapsedRealtime();
        }

        long millisSinceUpdate() {
            return SystemClock.elapsedRealtime() - lastUpdateInRealtimeMillis;
        }
    }
}
