/*
 * Static holder for the application context and a LocalReachabilityIpProvider, and the lazy maker
 * of one AndroidNetworkManager. The manager is built on the first getNetworkManager call after a
 * context has been set. It is then kept for the life of the process, so a later context change
 * does not rebuild it.
 */
package tv.belsario.environment.net.handler.factory;

import android.content.Context;

import tv.belsario.environment.net.handler.implementations.reachability.LocalReachabilityIpProvider;
import tv.belsario.environment.net.manager.AndroidNetworkManager;
import tv.belsario.environment.net.manager.INetworkManager;

/**
 * Holds what the network handling needs from the SDK (the application context and the provider
 * of a screen device's IP for reachability checks) and makes the network manager.
 */
public class NetworkHandlerFactory {

    private static Context applicationContext;
    private static LocalReachabilityIpProvider localReachabilityIpProvider;
    private static INetworkManager networkManager;

    public static void setApplicationContext(Context context) {
        // Stores the context's getApplicationContext, so an Activity passed in is not held.
        // Passing null clears the stored context but not an existing manager.
        applicationContext = context != null ? context.getApplicationContext() : null;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setLocalReachabilityIPProvider(LocalReachabilityIpProvider provider) {
        // A plain setter with no checks: the last provider set wins, and the getter returns null
        // until one is set.
        localReachabilityIpProvider = provider;
    }

    public static LocalReachabilityIpProvider getLocalReachabilityIPProvider() {
        return localReachabilityIpProvider;
    }

    /**
     * The process-wide network manager, made on first use; null before the context is set.
     */
    public static synchronized INetworkManager getNetworkManager() {
        if (networkManager == null && applicationContext != null) {
            networkManager = new AndroidNetworkManager(applicationContext);
        }
        return networkManager;
    }
}
