/*
 * Gives the rest of the SDK one static way to read the phone's network. init hands the application
 * context to NetworkHandlerFactory once and makes sure the shared manager exists. Every other
 * method delegates to that manager. Until a context has been set the manager is null, so reads
 * return the NO_NETWORK snapshot and callback calls do nothing.
 */
package tv.belsario.environment;

import android.content.Context;

import tv.belsario.environment.net.handler.factory.NetworkHandlerFactory;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.environment.net.manager.INetworkManager;

/**
 * The SDK's view of the phone's environment: its network. {@link #init} starts watching it.
 */
public class Environment {

    /**
     * Returned whenever there is no manager or it reports null, so getNetworkInfo never returns
     * null; its SSID, BSSID and session id are all null.
     */
    private static final NetworkInfo NO_NETWORK = new NetworkInfo(false, null, null, null);

    public static synchronized void init(Context context) {
        // Only the first non-null context is kept; a later init with another context leaves the
        // stored one in place.
        if (NetworkHandlerFactory.getApplicationContext() == null && context != null) {
            NetworkHandlerFactory.setApplicationContext(context);
        }
        // Builds the manager now, so watching starts at init rather than at the first read.
        NetworkHandlerFactory.getNetworkManager();
    }

    public static INetworkManager getNetworkManager() {
        return NetworkHandlerFactory.getNetworkManager();
    }

    public static NetworkInfo getNetworkInfo() {
        INetworkManager manager = getNetworkManager();
        NetworkInfo info = manager != null ? manager.getNetworkInfo() : null;
        return info != null ? info : NO_NETWORK;
    }

    public static boolean isConnectedToLocalNetwork() {
        return getNetworkInfo().isConnectedToLocalNetwork();
    }

    public static void addNetworkChangeCallback(INetworkManager.NetworkChangeCallback callback) {
        INetworkManager manager = getNetworkManager();
        // A callback added before a manager exists is dropped, not queued, so it never hears of
        // any change.
        if (manager != null) {
            manager.addNetworkChangeCallback(callback);
        }
    }

    public static void removeNetworkChangeCallback(INetworkManager.NetworkChangeCallback callback) {
        INetworkManager manager = getNetworkManager();
        if (manager != null) {
            manager.removeNetworkChangeCallback(callback);
        }
    }
}
