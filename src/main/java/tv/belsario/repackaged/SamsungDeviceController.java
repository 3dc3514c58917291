/*
 * Device client that hands app lifecycle commands to an MsfAppController. The controller is built
 * from the config's app store ID and the session's DiscoveryProtocol.SAMSUNG_MSF service instance.
 * The public launchApp first asks whether the app is running. If it is, it reports success. If it
 * is not, it either fails with APP_NOT_RUNNING or launches the app. A failed state check also
 * leads to a launch. The listener is kept in a field so that the private launchApp can report its
 * outcome to it. canLaunchAppStore reads the config JSON.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SamsungDeviceController extends DeviceClient implements UpdateListener {

    private static final String TAG = "xa";

    private MsfAppController appController;
    private ScreenDeviceConfig config;
    /**
     * Set by the public launchApp and read when the private launch finishes, so the outcome goes
     * to whichever listener was set last.
     */
    private ConnectionChannel.ConnectionListener launchCallback;

    public SamsungDeviceController(ScreenDevice session) {
        super(session);
        config = session.getDeviceType().getScreenDeviceConfig();
        String appStoreId = session.getDeviceType().getScreenDeviceConfig().mAppStoreId;
        // The session's SAMSUNG_MSF service entry must be a MsfServiceInstance, or this cast
        // throws.
        MsfServiceInstance msfServiceInstance =
                (MsfServiceInstance) session.services.get(DiscoveryProtocol.SAMSUNG_MSF);
        appController = new MsfAppController(appStoreId, msfServiceInstance);
    }

    /**
     * Performs the actual launch. It reports success or failure to launchCallback when one is set
     * and ignores the Boolean result.
     */
    private void launchApp(HashMap<String, String> params) {
        appController.launchApp(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                Logger.v(TAG, "App launch successful");
                if (launchCallback != null) {
                    launchCallback.onConnectionSuccess();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "App launch failed");
                if (launchCallback != null) {
                    launchCallback.onConnectionFailure(error);
                }
            }
        });
    }

    @Override
    public void onUpdate(MetricsCallback callback) {
        appController.runCommand(callback);
    }

    @Override
    public boolean canLaunchAppStore() {
        // The path "controllerInfo.canLaunchAppStore" is looked up in the device config JSON, with
        // Boolean.TRUE passed as the fallback.
        return JSONReader.getBoolean(
                config.mJson,
                "controllerInfo.canLaunchAppStore",
                Boolean.TRUE);
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        appController.launchAppStore(callback);
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        appController.isAppInstalled(callback);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Polling for app install success");
        appController.stopApp(callback);
    }

    public void exitApp(ICommandCallback<Boolean> callback) {
    }

    @Override
    public int getResponsivenessCheckLevel() {
        return 1;
    }

    @Override
    public boolean requiresPairing() {
        return false;
    }

    @Override
    public boolean launchApp(HashMap<String, String> params, final boolean failIfNotRunning, final ConnectionChannel.ConnectionListener callback) {
        launchCallback = callback;

        // A null map is replaced with a new one. A caller's own map is changed in place, because
        // "deviceid" is added to it.
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("deviceid", deviceInfo.deviceId);

        // A final copy lets the anonymous callback pass the map to the private launchApp.
        final HashMap<String, String> launchParams = params;
        appController.isAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean appRunning) {
                if (appRunning) {
                    Logger.v(TAG, "App already running");
                    // A running app is reported to the callback directly, and no launch is
                    // attempted.
                    callback.onConnectionSuccess();
                } else if (failIfNotRunning) {
                    callback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                } else {
                    Logger.v(TAG, "App is not running, launching it...");
                    launchApp(launchParams);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                // An error from the state check leads to a launch even when failIfNotRunning is
                // true.
                Logger.v(TAG, "Failure on app state check, launching it...");
                launchApp(launchParams);
            }
        });

        // Returns true whatever happens; the real outcome arrives later through the callback.
        return true;
    }

    @Override
    public void isAppRunning(ICommandCallback<Boolean> callback) {
        appController.isAppRunning(callback);
    }

    public void installApp(ICommandCallback<Boolean> callback) {
    }
}
