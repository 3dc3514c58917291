/*
 * Contract for watching the phone's network: read the latest NetworkInfo, register or remove
 * change callbacks, and read the count of local-network joins and the current network id.
 */
package tv.belsario.environment.net.manager;

import tv.belsario.environment.net.info.NetworkInfo;

/**
 * Watches the phone's network and tells callbacks of each change.
 */
public interface INetworkManager {

    interface NetworkChangeCallback {
        /**
         * Receives the whole new snapshot for each reported change, not a diff.
         */
        void onNetworkInfoChange(NetworkInfo networkInfo);
    }

    NetworkInfo getNetworkInfo();

    void addNetworkChangeCallback(NetworkChangeCallback callback);

    void removeNetworkChangeCallback(NetworkChangeCallback callback);

    /** How many times the phone joined a local network since the app was installed. */
    int getWifiOnCount();

    /** Id of the current network (the Wi-Fi BSSID), or "UNKNOWN". */
    String getDefaultNetworkId();
}
