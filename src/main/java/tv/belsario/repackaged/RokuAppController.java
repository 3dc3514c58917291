/*
 * Drives a Roku device app through two clients. The ECP client handles key presses, app-store
 * actions, install polling and wake-up, and the DIAL client handles running checks, availability
 * and launching. launchApp first asks DIAL whether the app runs, then reports success, fails a
 * reconnect, or launches through DIAL. The listener is held in pendingListener and nulled after it
 * reports. The install check and ECP wake-up follow the Roku screen-device config, with defaults
 * when it cannot be read.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Controls the Roku screen app, using ECP and DIAL.
 */
public class RokuAppController extends DeviceClient {

    private static final String TAG = "na";

    private EcpAppClient ecpClient;
    private DialAppLauncher dialClient;
    private ConnectionChannel.ConnectionListener pendingListener;
    private ScreenDeviceConfig screenDeviceConfig;

    public RokuAppController(ScreenDevice device) {
        super(device);
        screenDeviceConfig = device.getScreenDeviceConfig();
        // Casts the ECP and DIAL entries of the device's service map to SsdpServiceInstance; the
        // app store id and DIAL name come from the device's screen config.
        ecpClient = new EcpAppClient(screenDeviceConfig.mAppStoreId, (SsdpServiceInstance)device.services.get(DiscoveryProtocol.ECP));
        dialClient = new DialAppLauncher(screenDeviceConfig.mDialName, (SsdpServiceInstance)device.services.get(DiscoveryProtocol.DIAL));
    }

    /**
     * Uses the given clients instead of building them from the device's services; the config is
     * still read from the device.
     */
    public RokuAppController(ScreenDevice device, EcpAppClient ecpClient, DialAppLauncher dialClient) {
        super(device);
        screenDeviceConfig = device.getScreenDeviceConfig();
        this.ecpClient = ecpClient;
        this.dialClient = dialClient;
    }

    @Override
    public void sendKey(KeyCode keyCode, ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "sendKey with key = " + keyCode);
        ecpClient.sendKey(keyCode, callback);
    }

    @Override
    public boolean launchApp(final HashMap<String, String> launchData, boolean isReconnect, final ConnectionChannel.ConnectionListener listener) {
        Logger.v(TAG, "launchApp invoked");
        // Stored in a field so the nested callbacks and launchViaDial can report to it and clear
        // it; a second launchApp call before the first finishes replaces it.
        this.pendingListener = listener;

        isAppRunning(new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean appRunning) {
                // Three outcomes: a running app gets an optional ECP wake-up and immediate
                // success; a reconnect to a stopped app fails with GENERIC_ERROR and launches
                // nothing; otherwise the app is started through DIAL.
                if (appRunning) {
                    wakeUpEcpIfConfigured();
                    Logger.v(TAG, "Roku app is already running");
                    if (pendingListener != null) {
                        pendingListener.onConnectionSuccess();
                        pendingListener = null;
                    }
                } else if (isReconnect) {
                    // Reports through the listener argument and leaves pendingListener set.
                    listener.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
                } else {
                    Logger.v(TAG, "Roku app is not running; launching it");
                    launchViaDial(launchData);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Roku app - failed to launch!");
                if (pendingListener != null) {
                    pendingListener.onConnectionFailure(error);
                    pendingListener = null;
                }

            }
        });

        // Always returns true; the real result arrives later through the listener.
        return true;
    }

    private void wakeUpEcpIfConfigured() {

        String appWakeupMethod;
        try {
            appWakeupMethod = ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.ROKU.typeName).mAppWakeupMethod;
        } catch (ConfigDBException e) {
            Logger.e(TAG, "Got ConfigDBException, config not fetched yet? ", e);
            appWakeupMethod = "";
        }
        // A missing, empty or unreadable setting becomes "none". Only "ecp", in any letter case,
        // triggers the wake-up, which is sent with a null callback so its result is not observed.
        if (appWakeupMethod == null || appWakeupMethod.isEmpty()) {
            appWakeupMethod = "none";
        }
        if (appWakeupMethod.equalsIgnoreCase("ecp")) {
            Logger.v(TAG, "Using ECP to wakeup app");
            ecpClient.wakeUpApp(null);
        } else {
            Logger.v(TAG, "Ignoring app wakeup as the appWakeupMethod is " + appWakeupMethod);
        }
    }

    private void launchViaDial(HashMap<String, String> launchData) {
        Logger.i(TAG, "Launching Roku app using DIAL");

        // Use an empty map when no launch data is given
        if (launchData == null) {
            launchData = new HashMap<>();
        }

        // The Boolean passed to onSuccess is not inspected; any success counts as a connection.
        dialClient.launchAppDefault(launchData, new ICommandCallback<Boolean> () {
            @Override
            public void onSuccess(Boolean appLaunched) {
                Logger.v(TAG, "Roku app launched successfully");
                if (pendingListener != null) {
                    pendingListener.onConnectionSuccess();
                    pendingListener = null;
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Roku app launch failed, calling connection failure");
                if (pendingListener != null) {
                    pendingListener.onConnectionFailure(error);
                    pendingListener = null;
                }
            }
        });
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> installStatusCallback) {
        Logger.v(TAG, "isAppInstalled invoked");

        String appStatusMethod;
        try {
            appStatusMethod = ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.ROKU.typeName).mAppStatusMethod;
        } catch (ConfigDBException e) {
            Logger.e(TAG, "Got ConfigDBException, config not fetched yet? ", e);
            appStatusMethod = "";
        }

        if (appStatusMethod == null || appStatusMethod.isEmpty()) {
            appStatusMethod = "dial";
        }

        // Names are compared case-sensitively. A null, empty or unreadable setting, or any value
        // other than "ecpanddial" or "v1", checks availability over DIAL.
        if (appStatusMethod.equals("ecpanddial") || appStatusMethod.equals("v1")) {
            Logger.v(TAG, "Using ECP to verify isAppInstalled");
            ecpClient.isAppInstalled(installStatusCallback);
        } else {
            Logger.v(TAG, "Using DIAL to verify isAppInstalled");
            dialClient.isAvailable(installStatusCallback);
        }
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> pollInstallCallback) {
        Logger.v(TAG, "Polling for app install success");
        // Install polling always goes through ECP, whatever status method is configured.
        ecpClient.pollAppInstall(pollInstallCallback);
    }


    @Override
    public void confirmAppInstall(final ICommandCallback<Boolean> callback) {
        // First wake up app
        ecpClient.wakeUpApp(new ICommandCallback<Boolean>() {
            // The wake-up result is ignored; the SELECT press below is scheduled whether the
            // wake-up succeeds or not.
            @Override
            public void onSuccess(Boolean data) {
            }

            @Override
            public void onFailure(BelsarioError error) {

            }
        });
        // Give 2 secs delay
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                // The caller receives the outcome of this SELECT press, sent on the UI thread 2000
                // ms after the wake-up was issued rather than after it completed.
                ecpClient.sendKey(KeyCode.KEY_CODE_SELECT, callback);
            }
        }, 2000L);
    }

    @Override
    public void launchAppStore(final ICommandCallback<Boolean> launchStoreCallback) {
        Logger.v(TAG, "launchAppStore invoked");

        // Start by sending HOME
        ecpClient.sendKey(KeyCode.KEY_CODE_HOME, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // The store launch result, not the HOME result, is what reaches
                // launchStoreCallback.
                ecpClient.launchAppStore(launchStoreCallback);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // Open the app store even if HOME could not be sent
                ecpClient.launchAppStore(launchStoreCallback);
            }
        });
    }

    @Override
    public boolean canLaunchAppStore() {
        // Reads controllerInfo.canLaunchAppStore from the config JSON, falling back to true.
        return JSONReader.getBoolean(screenDeviceConfig.mJson, "controllerInfo.canLaunchAppStore", Boolean.TRUE);
    }


    @Override
    public void launchDefaultApp(ICommandCallback<Boolean> callback) {
        // Sending HOME serves as launching the default app.
        ecpClient.sendKey(KeyCode.KEY_CODE_HOME, callback);
    }

    @Override
    public int getResponsivenessCheckLevel() {
        return 1;
    }

    @Override
    public void isAnyAppRunning(ICommandCallback<Boolean> callback) {
        // Answers with the same DIAL running check as isAppRunning rather than a separate query.
        isAppRunning(callback);
    }

    @Override
    public void isAppRunning(ICommandCallback<Boolean> appRunningCallback) {
        Logger.v(TAG, "isAppRunning invoked");
        dialClient.isRunning(appRunningCallback);
    }
}
