/*
 * Connects to a screen device over DIAL. launchApp first registers an RSVP for the device and app,
 * then checks whether the receiver app is running and launches it if allowed. The listener given
 * to launchApp is kept in a field, notified by whichever callback ends the chain, and then
 * cleared, so a later callback does nothing. Install and running checks go straight to the DIAL
 * launcher, which is built from the device's DIAL name and SSDP service record.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialConnector extends DeviceClient {

    private static final String TAG = "dc";

    private DialAppLauncher dialCommands;
    /**
     * Set on each launchApp call. When it is true and the app is found not running,
     * ensureAppRunning fails with APP_NOT_RUNNING instead of launching.
     */
    private boolean launchRequested;
    /**
     * There is only one pending listener, so a second launchApp call made before the first
     * finishes replaces it, and only the newer caller is notified.
     */
    private ConnectionChannel.ConnectionListener connectionListener;

    public DialConnector(ScreenDevice clocalRouteObject) {
        super(clocalRouteObject);

        String dialName = clocalRouteObject.getScreenDeviceConfig().mDialName;
        // The cast expects the DIAL entry in services to be an SsdpServiceInstance; any other type
        // throws ClassCastException here.
        SsdpServiceInstance dialDeviceInfo = (SsdpServiceInstance) clocalRouteObject.services.get(DiscoveryProtocol.DIAL);
        dialCommands = new DialAppLauncher(dialName, dialDeviceInfo);
    }

    /**
     * This function checks if the receiver app is running on the device. If it is, it notifies the
     * connectionListener of success; if not, it launches it.
     */
    private void ensureAppRunning() {
        // Check if the app is already running
        dialCommands.isRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                // If app is already running, we're good!
                if (isRunning) {
                    Logger.d(TAG, "App is already running");
                    if (connectionListener != null) {
                        connectionListener.onConnectionSuccess();
                        connectionListener = null;
                    }
                } else {
                    // If app isn't running, launch it unless launchRequested is set
                    if (!launchRequested) {
                        Logger.d(TAG, "App is not running; launching it");
                        launchApp();
                    } else if (connectionListener != null) {
                        connectionListener.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                        connectionListener = null;
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                Logger.v(TAG, "Could not check if app is running");
                if (connectionListener != null) {
                    connectionListener.onConnectionFailure(belsarioError);
                    connectionListener = null;
                }
            }
        });
    }

    /**
     * Launches the receiver app
     */
    private void launchApp() {
        // Launch without any parameters
        HashMap<String, String> launchParams = new HashMap<>();
        dialCommands.launchAppDefault(launchParams, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean obj) {
                // Success here only means the launch request was accepted, so the listener hears
                // success before the receiver's hello response arrives.
                Logger.v(TAG, "App launched, waiting for hello rsp");
                if (connectionListener != null) {
                    connectionListener.onConnectionSuccess();
                    connectionListener = null;
                }
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                Logger.w(TAG, "Could not launch app!");
                if (connectionListener != null) {
                    connectionListener.onConnectionFailure(belsarioError);
                    connectionListener = null;
                }
            }
        });
    }

    @Override
    public boolean launchApp(HashMap<String, String> extraInfo, boolean launchRequested, ConnectionChannel.ConnectionListener listener) {
        // Both fields are stored before the async RSVP request starts because its callbacks read
        // them later.
        this.launchRequested = launchRequested;
        this.connectionListener = listener;

        String appletId = null;
        if (extraInfo != null) {
            // A null map or a missing appid key leaves appletId null, and RsvpClient then leaves
            // the applet id out of the request.
            appletId = extraInfo.get("appid") != null ? extraInfo.get("appid") : null;
        }
        Logger.v(TAG, "Setting RSVP " + "for applet=" + appletId + "devicetype=" + deviceInfo.getDeviceType().typeName + " ID= " + deviceInfo.deviceId);

        // The chain runs asynchronously: RSVP set, then ensureAppRunning, then possibly the DIAL
        // launch. RsvpClient runs the RSVP command with three retries configured.
        new RsvpClient().setRsvp(getAppID(), appletId, deviceInfo.getDeviceType().typeName, deviceInfo.deviceId, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean successful) {
                // Ensure the app is running
                ensureAppRunning();
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                Logger.e(TAG, "SetRSVP failed!");
                if (connectionListener != null) {
                    connectionListener.onConnectionFailure(belsarioError);
                    connectionListener = null;
                }
            }
        });

        // Returns true as soon as the chain starts; the outcome arrives only through the listener.
        return true;
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        dialCommands.isAvailable(callback);
    }

    @Override
    public int getResponsivenessCheckLevel() {
        return 1;
    }

    @Override
    public void isAppRunning(final ICommandCallback<Boolean> callback) {
        // Unlike ensureAppRunning, this never launches the app or touches the stored listener. An
        // app that is not running is reported through onFailure with APP_NOT_RUNNING, not as
        // onSuccess(false).
        dialCommands.isRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                // If app is already running, we're good!
                if (isRunning) {
                    Logger.d(TAG, "App is already running");
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                } else {
                    Logger.d(TAG, "App is not running");
                    if (callback != null) {
                        callback.onFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                Logger.v(TAG, "Could not check if app is running");
                if (callback != null) {
                    callback.onFailure(belsarioError);
                }
            }
        });
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        // The PubNub channel config is built with the literal argument device_id.
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }
}
