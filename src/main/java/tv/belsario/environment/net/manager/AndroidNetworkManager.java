/*
 * Decides whether the default network is local, meaning Wi-Fi or Ethernet, and adds the Wi-Fi SSID
 * and BSSID and a session id for each connection. The constructor takes a first snapshot, counts
 * it in shared preferences if it is local, and registers a default-network callback. Each system
 * callback posts refresh work to the main looper, which reads the state again from scratch and
 * compares it with the stored snapshot. current is replaced and callbacks are told only when the
 * local flag or the BSSID differs, so a change of SSID or capabilities alone is never reported.
 */
package tv.belsario.environment.net.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.utils.Logger;

/**
 * {@link INetworkManager} over ConnectivityManager: a Wi-Fi or Ethernet default network counts as
 * a local network. Changes are reported on the main thread, once per change of the local state or
 * of the Wi-Fi access point.
 */
public class AndroidNetworkManager implements INetworkManager {

    private static final String LOG_TAG = "AndroidNetworkManager";
    private static final String PREFS = "tv.belsario.environment.network";
    private static final String KEY_WIFI_ON_COUNT = "wifiOnCount";
    /**
     * Returned by getDefaultNetworkId whenever the current snapshot has no BSSID, which includes
     * every non-local snapshot.
     */
    private static final String UNKNOWN = "UNKNOWN";

    private final Context context;
    private final ConnectivityManager connectivityManager;
    /**
     * Bound to the main looper, so every comparison in refresh, every write to current and every
     * callback runs on one thread and cannot interleave.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a callback may add or remove callbacks while being notified without
     * disturbing the loop in progress; being a set, a callback added twice is called once.
     */
    private final CopyOnWriteArraySet<NetworkChangeCallback> callbacks = new CopyOnWriteArraySet<>();
    /**
     * Written by the constructor and after that only on the main thread in refresh. It is
     * volatile, so getNetworkInfo on other threads sees the latest snapshot.
     */
    private volatile NetworkInfo current;

    public AndroidNetworkManager(Context context) {
        this.context = context.getApplicationContext();
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null previous forces a new session id when the phone starts out on a local network.
        current = readNetworkInfo(null);
        if (current.isConnectedToLocalNetwork()) {
            // Counts once for each construction that finds a local network, so each new process
            // started on Wi-Fi or Ethernet adds one.
            incrementWifiOnCount();
        }
        registerCallback();
    }

    private void registerCallback() {
        // Without a ConnectivityManager no change is ever reported, and current stays the
        // constructor's snapshot.
        if (connectivityManager == null) {
            return;
        }
        try {
            connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    refresh();
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                    refresh();
                }

                @Override
                public void onLost(Network network) {
                    refresh();
                }
            });
        } catch (RuntimeException e) {
            // A failed registration is logged and swallowed; the manager still answers with its
            // first snapshot but never updates it.
            Logger.w(LOG_TAG, "Could not watch the network: " + e);
        }
    }

    private void refresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // previous is read once at the start of the task, so the change test and the
                // session reuse in readNetworkInfo both work from the same snapshot.
                NetworkInfo previous = current;
                NetworkInfo info = readNetworkInfo(previous);
                // Example: previous is local with BSSID A. A new read that is local with BSSID B
                // gives changed = true. A read that is local with BSSID A gives false, and the new
                // snapshot is thrown away.
                boolean changed = previous.isConnectedToLocalNetwork() != info.isConnectedToLocalNetwork()
                        || !same(previous.getBssid(), info.getBssid());
                if (!changed) {
                    return;
                }
                current = info;
                // Only a move from non-local to local counts. Moving between access points while
                // staying local does not add to the count.
                if (info.isConnectedToLocalNetwork() && !previous.isConnectedToLocalNetwork()) {
                    incrementWifiOnCount();
                }
                // Every callback receives the same NetworkInfo instance.
                for (NetworkChangeCallback cb : callbacks) {
                    cb.onNetworkInfoChange(info);
                }
            }
        });
    }

    private static boolean same(String a, String b) {
        // Null-safe equality in which two nulls count as equal, so two local snapshots that both
        // lack a BSSID compare as the same network.
        return a == null ? b == null : a.equals(b);
    }

    @SuppressLint("MissingPermission")
    private NetworkInfo readNetworkInfo(NetworkInfo previous) {
        boolean local = false;
        if (connectivityManager != null) {
            try {
                // The capabilities path is tried first. The older getActiveNetworkInfo is used
                // only when no capabilities could be read for an active network.
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities caps = network != null ? connectivityManager.getNetworkCapabilities(network) : null;
                if (caps != null) {
                    local = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                } else {
                    // Fallback through the older API: the network must be connected and of Wi-Fi
                    // or Ethernet type.
                    android.net.NetworkInfo active = connectivityManager.getActiveNetworkInfo();
                    local = active != null && active.isConnected()
                            && (active.getType() == ConnectivityManager.TYPE_WIFI || active.getType() == ConnectivityManager.TYPE_ETHERNET);
                }
            } catch (RuntimeException e) {
                // Any RuntimeException while reading leaves local false, so the snapshot is
                // treated as not local and a following refresh may report a disconnect.
                Logger.w(LOG_TAG, "Could not read the network state: " + e);
            }
        }
        String ssid = null;
        String bssid = null;
        // Wi-Fi details are read for any local network, including Ethernet, so they hold whatever
        // WifiManager reports at that moment.
        if (local) {
            try {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifi != null ? wifi.getConnectionInfo() : null;
                if (wifiInfo != null) {
                    ssid = wifiInfo.getSSID();
                    bssid = wifiInfo.getBSSID();
                }
            } catch (RuntimeException e) {
                // A failure here keeps local true with a null SSID and BSSID, which still gives a
                // usable snapshot.
                Logger.v(LOG_TAG, "Wi-Fi details not available: " + e);
            }
        }
        // A new session id for each new local network; kept while the same network stays.
        String sessionId;
        // Example: previous is local with BSSID A and session S. A new local read with BSSID A
        // keeps S. BSSID B, or a previous that was not local, draws a new random UUID.
        if (local && previous != null && previous.isConnectedToLocalNetwork() && same(previous.getBssid(), bssid)) {
            sessionId = previous.getSessionId();
        } else {
            // A non-local snapshot always carries a null session id.
            sessionId = local ? UUID.randomUUID().toString() : null;
        }
        return new NetworkInfo(local, ssid, bssid, sessionId);
    }

    private void incrementWifiOnCount() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Read-modify-write finished with apply, so the write to disk happens later. The count
        // starts from 0 when the key is missing.
        prefs.edit().putInt(KEY_WIFI_ON_COUNT, prefs.getInt(KEY_WIFI_ON_COUNT, 0) + 1).apply();
    }

    @Override
    public NetworkInfo getNetworkInfo() {
        // Never null, because the constructor always assigns a snapshot before it returns.
        return current;
    }

    @Override
    public void addNetworkChangeCallback(NetworkChangeCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    @Override
    public void removeNetworkChangeCallback(NetworkChangeCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public int getWifiOnCount() {
        // Read from preferences on every call, so the value includes increments made by earlier
        // processes of the app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_WIFI_ON_COUNT, 0);
    }

    @Override
    public String getDefaultNetworkId() {
        // Based on the current snapshot, so the id changes only when refresh accepts a change.
        String bssid = current.getBssid();
        return bssid != null ? bssid : UNKNOWN;
    }
}
