/*
 * Connects a screen device to its app over DIAL by delegating every SessionControl call to one
 * DialAppLauncher, built from the device's configured DIAL app name and its DIAL discovery entry.
 * The public launchApp first asks the launcher whether the app runs. From that asynchronous answer
 * it either reports success, reports APP_NOT_RUNNING, or calls the private launchApp overload,
 * which starts the app and reports the result. The install, store and running checks hand their
 * callback straight to the matching launcher call. Callers learn every outcome only through
 * callbacks, never through return values.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Drives a device's app through DIAL. It checks whether the app runs, launches it, and reports
 * through the connection listener.
 */
public class VizioDialConnection extends DeviceClient implements SessionControl {

    private static final String TAG = "o5";
    /**
     * The launcher every method uses. It is set once in the constructor and shared by all calls,
     * so the constructor must finish before any call is made.
     */
    private DialAppLauncher dialApp = null;

    public VizioDialConnection(ScreenDevice device) {
        super(device);

        // The DIAL app name is read from the device config only here, when the connection is
        // built.
        String dialAppName = device.getScreenDeviceConfig().mDialName;
        // The device's DIAL service entry must be a SsdpServiceInstance, otherwise this cast throws.
        SsdpServiceInstance deviceInfo = (SsdpServiceInstance) device.services.get(DiscoveryProtocol.DIAL);
        dialApp = new DialAppLauncher(dialAppName, deviceInfo);
    }

    @Override
    public boolean launchApp(final HashMap<String, String> params, final boolean forceLaunch, final ConnectionChannel.ConnectionListener listener) {

        // params are only logged here. A null value is passed on to the launcher as is.
        if (params == null) {
            Logger.v(TAG, "LaunchApp called with null params!");
        } else {
            if (params.containsKey("appid")) {
                Logger.v(TAG, "LaunchApp called with params: appid=" + params.get("appid"));
            }
        }

        // Returns true at once. The outcome arrives later through listener.
        dialApp.isRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {

                // A running app is reported as connected without relaunching it.
                if (data) {
                    Logger.d(TAG, "App is already running");
                    listener.onConnectionSuccess();
                } else {

                    // With forceLaunch, a stopped app is reported as APP_NOT_RUNNING instead of
                    // being launched.
                    if (forceLaunch) {
                        listener.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                    } else {
                        Logger.d(TAG, "App is not running; launching it");
                        // This resolves to the private two-argument overload, not to this method
                        // again, so the running check is not repeated before launching.
                        launchApp(params, listener);
                    }

                }

            }

            // A failed running check ends the attempt: the error goes to the listener and no
            // launch is tried.
            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Could not check if app is running");
                listener.onConnectionFailure(error);
            }
        });

        return true;
    }

    /**
     * Starts the app with the launcher's default launch and maps the launcher's two outcomes onto
     * the listener's success and failure.
     */
    private void launchApp(final HashMap<String, String> params, final ConnectionChannel.ConnectionListener listener) {
        dialApp.launchAppDefault(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // Success is reported once the launch call succeeds. No hello response is awaited
                // here.
                Logger.v(TAG, "App launched, waiting for hello rsp");
                listener.onConnectionSuccess();
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                listener.onConnectionFailure(error);
            }
        });
    }

    /**
     * Each app-install and running check maps to one DialAppLauncher call, and the callback
     * receives that call's result.
     */
    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> listener) {
        dialApp.isAvailable(listener);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> listener) {
        dialApp.pollAppInstalled(listener);
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> listener) {
        dialApp.launchAppStore(listener);
    }

    @Override
    public void isAppRunning(ICommandCallback<Boolean> listener) {
        dialApp.isRunning(listener);
    }
}
