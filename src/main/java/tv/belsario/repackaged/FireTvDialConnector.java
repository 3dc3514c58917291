/*
 * Connects to a Fire TV screen app over DIAL. The constructor builds a DialAppLauncher from the
 * device's configured DIAL name and its DIAL service record. The public launchApp first asks that
 * launcher whether the app is running, then reports success, fails, or calls the private
 * launchApp, which launches with or without verification as the device JSON says. Install, running
 * and polling checks go straight to the launcher. The app store path instead uses Fire TV install
 * discovery: AppStoreInstallListener finds this device's install service and requests the install
 * by app store id on a background thread.
 */
package tv.belsario.repackaged;

import com.amazon.whisperplay.install.InstallDiscoveryController;
import com.amazon.whisperplay.install.RemoteInstallService;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * A DIAL client. App check type 1 makes DisconnectionMonitor use AppStatusCommand.
 */
public class FireTvDialConnector extends DeviceClient {

    static final String TAG = "z4";

    /**
     * Created once per connector; every app check and launch goes through it.
     */
    private DialAppLauncher dialClient;

    /**
     * Kept for the JSON flags read at launch time and for the app store id used by
     * AppStoreInstallListener.
     */
    private ScreenDeviceConfig deviceConfig;
    
    public FireTvDialConnector(ScreenDevice sd) {
        super(sd);

        deviceConfig = sd.getScreenDeviceConfig();

        String appName = sd.getScreenDeviceConfig().mDialName;
        // The DIAL entry of the device's services must be an SsdpServiceInstance, or this cast
        // throws.
        SsdpServiceInstance deviceInfo = (SsdpServiceInstance) sd.services.get(DiscoveryProtocol.DIAL);
        dialClient = new DialAppLauncher(appName, deviceInfo);
    }

    /**
     * hm may be null. A given map is modified in place by adding deviceid. Verification defaults
     * to on with 30 attempts when the config keys are absent.
     */
    private void launchApp(HashMap<String, String> hm,
                           final ConnectionChannel.ConnectionListener listener) {
        if (hm == null) {
            hm = new HashMap<>();
        }
        // Overwrites any deviceid the caller already put in the map.
        hm.put("deviceid", deviceInfo.deviceId);
        boolean shouldVerify = JSONReader.getBoolean(deviceConfig.mJson,
                "controllerInfo.shouldVerifyAppLaunch", true);
        // Both branches map the launcher callback onto the connection listener the same way; only
        // the launch call differs.
        if (!shouldVerify) {
            Logger.v(TAG, "Launching app without verification");
            dialClient.launchAppDefault(hm, new ICommandCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean ignored) {
                    Logger.v(TAG, "App launched, waiting for hello rsp");
                    // The listener is called on whatever thread the launcher calls back on; unlike
                    // the app store paths, no UI hop is made here.
                    listener.onConnectionSuccess();
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.w(TAG, "Could not launch app!");
                    listener.onConnectionFailure(error);
                }
            });
        } else {
            int maxAttempts = JSONReader.getInteger(deviceConfig.mJson,
                    "controllerInfo.appLaunchVerificationMaxAttempts", 30);
            Logger.v(TAG, "Launching app with verification (max attempts: " + maxAttempts + ")");
            // maxAttempts is passed on as read, so a configured value of 0 or less reaches the
            // launcher unchanged.
            dialClient.launchAppVerified(hm, maxAttempts, new ICommandCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean ignored) {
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
    }

    /**
     * Delivered on the UI thread. A null exception gets a generic message.
     */
    private void notifyInstallError(final ICommandCallback<Boolean> callback, final Exception e) {
        AsyncManager.runOnUI(new Runnable() {

            @Override
            public void run() {
                // Discovery failures and install exceptions both reach the callback with the
                // GENERIC_ERROR code.
                String msg = e != null ? e.getLocalizedMessage() : "Unknown FireTV install discovery error";
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", msg));
            }
        });
    }

    /**
     * The success callback is posted to the UI thread.
     */
    final void onAppStoreLaunched(final ICommandCallback<Boolean> callback) {
        Logger.d(TAG, "Launch app store success");
        // Called from the install worker thread; posting moves the success callback onto the UI
        // thread.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(true);
            }
        });
    }

    /**
     * Waits for the install service of this device to be discovered, then asks it to install the
     * app (by its app store id), which opens the app's store page on the device. Only the first
     * matching service is used; a discovery failure or install error reaches the callback.
     */
    static final class AppStoreInstallListener implements InstallDiscoveryController.IInstallDiscoveryListener {

        /**
         * Upper bound on the wait for the install request's future: 30 seconds.
         */
        private static final long INSTALL_TIMEOUT_MS = 30 * 1000;

        private final FireTvDialConnector client;
        private final ICommandCallback<Boolean> callback;
        /**
         * Guarded by the listener's monitor, and set by the first matching discovery or by a
         * discovery failure, so later events are ignored.
         */
        private boolean handled;
        /**
         * Assigned by launchAppStore before discovery starts, so stopDiscovery can reach it.
         */
        private InstallDiscoveryController controller;

        AppStoreInstallListener(FireTvDialConnector client, ICommandCallback<Boolean> callback) {
            this.client = client;
            this.callback = callback;
        }

        private boolean isThisDevice(RemoteInstallService service) {
            ScreenDevice device = client.getDevice();
            if (device == null || service == null) {
                return false;
            }
            // A match on either the unique identifier or the case-insensitive friendly name counts
            // as this device.
            return (device.deviceId != null && device.deviceId.equals(service.getUniqueIdentifier()))
                    || (device.friendlyName != null && device.friendlyName.equalsIgnoreCase(service.getName()));
        }

        private void stopDiscovery() {
            if (controller != null) {
                controller.stop();
            }
        }

        @Override
        public synchronized void installServiceDiscovered(final RemoteInstallService service) {
            if (handled || !isThisDevice(service)) {
                return;
            }
            handled = true;
            Logger.d(TAG, "Install service found: " + service.getName());
            // The install call blocks on its future for up to 30 seconds, so it runs in the
            // background instead of inside the synchronized callback.
            AsyncManager.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        service.installByASIN(client.deviceConfig.mAppStoreId)
                                .get(INSTALL_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                        client.onAppStoreLaunched(callback);
                    } catch (Exception e) {
                        Logger.w(TAG, "Launch app store failed: " + e);
                        client.notifyInstallError(callback, e);
                    } finally {
                        // Discovery stops after the install attempt, whichever way it ended.
                        stopDiscovery();
                    }
                }
            });
        }

        @Override
        public void installServiceLost(RemoteInstallService service) {
            // A lost service is only logged; a request already under way continues.
            Logger.v(TAG, "Install service lost: " + (service != null ? service.getName() : null));
        }

        @Override
        public synchronized void discoveryFailure() {
            // Because a match and a failure share this flag, discovery hands the callback at most
            // one outcome.
            if (handled) {
                return;
            }
            handled = true;
            stopDiscovery();
            // A null exception makes notifyInstallError fall back to its generic message.
            client.notifyInstallError(callback, null);
        }
    }

    // -----------------------------------------------------------------------------
    // DeviceClient overrides

    @Override
    public int getResponsivenessCheckLevel() {
        return 1;
    }


    /**
     * A running app succeeds without a launch. A stopped app fails with APP_NOT_RUNNING when it
     * must already be running, and is launched otherwise. The return value is always true and the
     * outcome goes to the listener.
     */
    @Override
    public boolean launchApp(final HashMap<String, String> hm, final boolean mustBeAlreadyRunning,
                      final ConnectionChannel.ConnectionListener listener) {
        isAppRunning(new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean isRunning) {
                if (isRunning) {
                    Logger.d(TAG, "App is already running");
                    listener.onConnectionSuccess();
                } else {
                    if (mustBeAlreadyRunning) {
                        listener.onConnectionFailure(
                                BelsarioError.newError("APP_NOT_RUNNING", "Screen app is not running")
                        );
                    } else {
                        Logger.d(TAG, "App is not running; launching it");
                        // Calls the private overload, which adds the deviceid and reads the
                        // verification settings.
                        launchApp(hm, listener);
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Could not check if app is running");
                listener.onConnectionFailure(error);
            }
        });
        return true;
    }

    @Override
    public void checkAppInstalled(final ICommandCallback<Boolean> c) {
        // Installed is answered by the launcher's availability check.
        dialClient.isAvailable(c);
    }

    @Override
    public void isAppRunning(final ICommandCallback<Boolean> c) {
        dialClient.isRunning(c);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        // Polling is handed to the launcher unchanged.
        dialClient.pollAppInstalled(callback);
    }

    /**
     * This client has no prerequisites.
     */
    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        // Succeeds synchronously on the caller's thread, before this method returns.
        callback.onSuccess(true);
    }

    /**
     * Ready means the same as running here.
     */
    @Override
    public void isAnyAppRunning(ICommandCallback<Boolean> c) {
        isAppRunning(c);
    }

    @Override
    public void launchAppStore(final ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Launching app store");
        // The install listener receives this client and the callback.
        InstallDiscoveryController controller =
                new InstallDiscoveryController(BelsarioContext.getInstance().getContext());
        AppStoreInstallListener installListener = new AppStoreInstallListener(this, callback);
        // The controller is set on the listener before start, so even an early callback can stop
        // discovery.
        installListener.controller = controller;
        controller.start(installListener);
    }

    @Override
    public boolean canLaunchAppStore() {
        // Defaults to true when the key is absent.
        return JSONReader.getBoolean(deviceConfig.mJson,
                "controllerInfo.canLaunchAppStore", true);
    }

    public void stopApp(ICommandCallback<Boolean> callback) {
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {

        // The DEVICE_ID channel type gets a pubnub config keyed "device_id". Every other type uses
        // the base config.
        LayoutsConfig.FireTVChannelType layoutsConfig = UiConfigRegistry.getLayouts().getFireTVChannelType();

        // Any other channel type, including null, falls back to the base config.
        if (LayoutsConfig.FireTVChannelType.DEVICE_ID == layoutsConfig) {
            SyncChannelConfig vc = SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
            return vc;
        }

        return super.getSyncChannelConfig();
    }

}
