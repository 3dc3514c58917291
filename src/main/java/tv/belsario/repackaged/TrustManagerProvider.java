/*
 * Keeps one process-wide trust manager array behind INSTANCE, built on the first getTrustManagers
 * call and then returned to every caller.
 */
package tv.belsario.repackaged;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import tv.belsario.utils.Logger;

/**
 * Trust managers for the secure ("wss") sockets to screen devices: the platform's default trust
 * store. A device whose certificate it does not accept fails on the secure host, and the
 * WebSocket senders then fall back to their plain host.
 */
public final class TrustManagerProvider {

    public static final TrustManagerProvider INSTANCE = new TrustManagerProvider();

    private static final String TAG = "TrustManagerProvider";

    private TrustManager[] trustManagers;

    private TrustManagerProvider() {
    }

    /**
     * Built on first use; null when the platform has no default trust manager factory.
     */
    public synchronized TrustManager[] getTrustManagers() {
        // The method is synchronized, so two first callers cannot build the array twice or see it
        // half set.
        if (trustManagers == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust store.
                factory.init((KeyStore) null);
                trustManagers = factory.getTrustManagers();
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                // On failure the field stays null, so the next call tries again rather than
                // keeping the error.
                Logger.e(TAG, "No default trust managers: " + e.getMessage());
            }
        }
        return trustManagers;
    }
}
