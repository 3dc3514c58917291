/*
 * Names the device's active network and uses that name as the key to load or save its
 * NetworkHistory through NetworkHistoryPersistence. getCurrentNetworkHistory and setNetworkInfo
 * both call getCurrentNetworkName first, and a null name means nothing is read or written. Wi-Fi
 * is keyed by SSID and BSSID, mobile by network class and operator name, and ethernet by one fixed
 * name. Only the public constructor looks up the system services; the package-private one takes
 * them as given, so any of them may be null.
 */
package com.amazon.avod.media.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.amazon.avod.connectivity.MobileNetworkClass;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Strings;

import java.nio.ByteBuffer;
import java.util.Locale;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class implements the {@link NetworkHistoryManager} interface to handle persistence of network
 * statistics for multiple networks.
 */
@Singleton
public class MultiNetworkHistoryManager implements NetworkHistoryManager {
    /**
     * Compared with NetworkInfo.getType(); a match maps every ethernet connection to the single
     * ETHERNET_NAME key.
     */
    private static final int TYPE_ETHERNET = 9;
    private static final String ETHERNET_NAME = "ethernet";

    private final ConnectivityManager mConnectivityManager;
    private final NetworkHistoryPersistence mPersistence;
    private final WifiManager mWifiManager;
    private final TelephonyManager mTelephonyManager;

    /**
     * The WifiManager is taken from the application context, while the other two services come
     * from the context that was passed in.
     */
    @Inject
    public MultiNetworkHistoryManager(final Context context) {
        this(new NetworkHistoryPersistence(context),
             (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE),
             (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE),
             (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * Takes the persistence and managers directly; a null ConnectivityManager makes every name
     * lookup return null, and a null WifiManager leaves Wi-Fi networks unnamed.
     */
    MultiNetworkHistoryManager(final NetworkHistoryPersistence persistence, 
                               final ConnectivityManager connectivityManager,
                               final WifiManager wifiManager,
                               final TelephonyManager telephonyManager) {
        mPersistence = persistence;
        mConnectivityManager = connectivityManager;
        mWifiManager = wifiManager;
        mTelephonyManager = telephonyManager;
    }

    @Override
    public NetworkHistory getCurrentNetworkHistory() {
        final String accessPointName = getCurrentNetworkName();
        // Without a name there is no key to query, so the database is not opened.
        if (accessPointName == null) {
            PlayerDLog.logf("There is currently no active network, so NetworkHistory cannot be loaded.");
            return null;
        }

        return mPersistence.getNetworkHistory(accessPointName);
    }

    @Override
    public void setNetworkInfo(final int networkUtilization, @Nullable ByteBuffer heuristicState,
            long heuristicAverageBandwidthBps, long heuristicStdevBandwidthBps) {
        String currentNetworkName = getCurrentNetworkName();
        // An empty name counts as no network as well, so no row is written under a blank key.
        if (!Strings.isNullOrEmpty(currentNetworkName)) {
            @SuppressWarnings("deprecation")
            NetworkHistory networkHistory =
                    new NetworkHistory(currentNetworkName, networkUtilization, heuristicState,
                            heuristicAverageBandwidthBps, heuristicStdevBandwidthBps);
            // Replaces any existing row with the same name or inserts a new one, and also removes
            // entries whose last use is too old.
            mPersistence.putNetworkHistory(networkHistory);
        } else {
            PlayerDLog.warnf("There is currently no active network, so NetworkHistory can not be saved.");
        }
    }

    /**
     * Determines the current network and returns a string that represents it.
     * 
     * @return A string that represents the current network, or null if there is no current network
     *         or there is otherwise no way to distinguish it from others we may encounter.
     */
    @Override
    public String getCurrentNetworkName() {
        // Any branch that does not return a name falls through to the null at the end of the
        // method.
        if (mConnectivityManager != null) {
            NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
            if (info != null) {
                int networkType = info.getType();
                if (networkType == TYPE_ETHERNET) {
                    return ETHERNET_NAME;
                } else if (networkType == ConnectivityManager.TYPE_WIFI 
                           && mWifiManager != null) {

                    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        // Because the BSSID is included, two access points that share an SSID keep
                        // separate histories, e.g. SSID "Lab" and BSSID b give "Lab#b". Locale.US
                        // keeps the format the same in every locale.
                        return String.format(Locale.US, "%s#%s", 
                                             wifiInfo.getSSID(), wifiInfo.getBSSID());
                    }
                } else if (networkType == ConnectivityManager.TYPE_MOBILE 
                           || networkType == ConnectivityManager.TYPE_MOBILE_DUN 
                           || networkType == ConnectivityManager.TYPE_MOBILE_HIPRI 
                           || networkType == ConnectivityManager.TYPE_MOBILE_MMS
                           || networkType == ConnectivityManager.TYPE_MOBILE_SUPL) {

                    // Every mobile subtype listed above uses one key per network class and
                    // operator, e.g. class short name c and operator o give "c#o".
                    String networkTypeName = 
                            MobileNetworkClass.getClassByTelephonyManager(mTelephonyManager)
                                              .getShortName();
                    String operatorName = mTelephonyManager.getNetworkOperatorName();
                    return String.format(Locale.US, "%s#%s", networkTypeName, operatorName);
                }
            }
        }

        // Reached for other network types, for Wi-Fi when the WifiManager or its connection info
        // is null, and when nothing is active.
        return null;
    }
}
