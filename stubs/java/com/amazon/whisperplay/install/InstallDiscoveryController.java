// Stand-in for the device-discovery remote-install SDK (com.amazon.whisperplay.install), not served by Maven Central. No discovery service exists here, so discovery finds nothing.
package com.amazon.whisperplay.install;

import android.content.Context;

public class InstallDiscoveryController {

    /** Told about install services found or lost on the network, or that discovery failed. */
    public interface IInstallDiscoveryListener {
        void installServiceDiscovered(RemoteInstallService service);

        void installServiceLost(RemoteInstallService service);

        void discoveryFailure();
    }

    private final Context context;
    private IInstallDiscoveryListener listener;

    public InstallDiscoveryController(Context context) {
        this.context = context;
    }

    /** Starts discovery; with no discovery service on this host it fails at once. */
    public void start(IInstallDiscoveryListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.discoveryFailure();
        }
    }

    public void stop() {
        listener = null;
    }
}
