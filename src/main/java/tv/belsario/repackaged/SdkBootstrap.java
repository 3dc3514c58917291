/*
 * Creates the device manager and current-video singletons once per process; the synchronized flag
 * makes repeated or concurrent start() calls return at once.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.Logger;

/**
 * Creates the SDK's process-wide models once, at init, so that the discovery, smart play and
 * smart help entry points find them ready: the known screen devices and the current video.
 */
public final class SdkBootstrap {

    private static final String TAG = "SdkBootstrap";

    private static boolean started;

    private SdkBootstrap() {}

    public static synchronized void start() {
        if (started) {
            return;
        }
        // Set before the calls, so if one of them throws, a later start() does not retry.
        started = true;
        Logger.i(TAG, "Starting SDK core models");
        DeviceManager.getInstance();
        CurrentVideoModel.getInstance();
    }
}
