/*
 * Adapts a screen device to DeviceClient by passing calls to one PairingManager built in the
 * constructor from the device type's config and its VIZIOCAST instance. Commands and the status
 * query go straight to that manager. App launch either reports success at once for a running app,
 * or sends a launch query whose callback turns the result into listener success or failure.
 * requiresPairing reads the same config and is passed into that query. Availability, volume and
 * mute answers are fixed and given synchronously.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Device client that hands commands, status queries and app launch to a PairingManager. That
 * manager is built from the device type's screen config and the device's VIZIOCAST service
 * instance.
 */
public class SmartCastDeviceController extends DeviceClient {

    private static final String TAG = "df";

    /**
     * Created once in the constructor and never replaced here, so every call shares one manager.
     */
    private PairingManager launcher;
    /**
     * Captured at construction. The same object is handed to the PairingManager and read by
     * requiresPairing.
     */
    private ScreenDeviceConfig deviceConfig;

    public SmartCastDeviceController(ScreenDevice device) {
        super(device);
        deviceConfig = device.getDeviceType().getScreenDeviceConfig();
        // Null if the device has no VIZIOCAST instance; the value is passed on unchecked.
        ServiceInstance theInstance = device.services.get(DiscoveryProtocol.VIZIOCAST);
        launcher = new PairingManager(deviceConfig, theInstance);
    }

    @Override
    public void sendCommand(String event, ICommandCallback<Boolean> callback) {
        launcher.sendCommand(event, callback);
    }

    @Override
    public void sendCommand(ICommandCallback<Boolean> callback) {
        // Status queries run the pairing call, and its result goes straight to the callback.
        launcher.pair(callback);
    }

    @Override
    public boolean launchApp(HashMap<String, String> deepLinkInfo, boolean isAlreadyLaunched, final ConnectionChannel.ConnectionListener connectionListener) {
        // An app that is already running counts as connected at once, and no launch command is
        // sent.
        if (isAlreadyLaunched) {
            // The listener is optional, both here and in the callbacks below. A null listener just
            // skips notification.
            if (connectionListener != null) {
                connectionListener.onConnectionSuccess();
            }
            // Returns without touching the launcher or deepLinkInfo.
            return true;
        }

        // The launch outcome reaches the listener asynchronously. The method itself returns true
        // whatever that outcome is.
        launcher.sendCommandWithQuery(deepLinkInfo, requiresPairing(), new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRegistered) {
                // A false result is turned into a COMMAND_FAILED error for the listener.
                if (isRegistered) {
                    Logger.i(TAG, "App launched, waiting for hello rsp");
                    if (connectionListener != null) {
                        connectionListener.onConnectionSuccess();
                    }
                } else {
                    Logger.e(TAG, "App launch failed");
                    if (connectionListener != null) {
                        connectionListener.onConnectionFailure(BelsarioError.newError("COMMAND_FAILED", "App launch failed"));
                    }
                }
            }

            // Errors from the manager are forwarded unchanged. A false result, by contrast, is
            // wrapped in a new error.
            @Override
            public void onFailure(BelsarioError theError) {
                Logger.e(TAG, "Could not launch app!");
                if (connectionListener != null) {
                    connectionListener.onConnectionFailure(theError);
                }
            }
        });

        return true;
    }

    /**
     * Always answers true, synchronously on the caller's thread, without contacting the device.
     */
    @Override
    public void isAvailable(ICommandCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    @Override
    public boolean requiresPairing() {
        // Without a config, pairing is assumed to be required. A missing key in the config also
        // defaults to true.
        if (deviceConfig == null) {
            return true;
        }

        return JSONReader.getBoolean(deviceConfig.mJson, "controllerInfo.requiresPairing", true);
    }

    /**
     * A constant, the same for every instance of this client.
     */
    public int getDeviceTypeId() {
        return 4;
    }

    /**
     * A constant priority of 0, whatever the device.
     */
    public int getPriority() {
        return 0;
    }

    /**
     * Answered synchronously with false, so callers are told this client has no volume support.
     */
    public void checkVolumeSupport(ICommandCallback<Boolean> callback) {
        callback.onSuccess(false);
    }

    /**
     * Answered synchronously with false, so callers are told this client has no mute support.
     */
    public void checkMuteSupport(ICommandCallback<Boolean> callback) {
        callback.onSuccess(false);
    }

}
