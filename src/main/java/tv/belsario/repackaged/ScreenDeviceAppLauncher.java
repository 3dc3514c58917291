/*
 * Runs apps on one screen device through two launchers built from the device's media-renderer
 * service entry: one tagged DIAL, addressed by an apps URL made from the device's internal IP, and
 * one tagged UDAP. The DIAL launcher handles run-state checks, install checks and launches, while
 * the UDAP one handles pairing, opening the app store and confirming installs. Launch and check
 * outcomes arrive through callbacks or the ConnectionListener, not through return values.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Launches apps on the screen device via DIAL and UDAP.
 */
public class ScreenDeviceAppLauncher extends DeviceClient {
    private static final String TAG = "y6";

    /**
     * The constructor fills the %s with dialInfo.internalIp to form the DIAL application URL.
     */
    private final String dialAppsUrlFormat = "http://%s:56789/apps/";
    /**
     * Milliseconds that launchAppStore waits on the UI thread before it reports success.
     */
    private final long launchDelayMs = 7000;
    private UdapClient udapLauncher;
    private DialAppLauncher dialLauncher;

    public ScreenDeviceAppLauncher(ScreenDevice device) {
        super(device);

        SsdpServiceInstance udapDeviceInfo, udapInfo;
        SsdpServiceInstance dialDeviceInfo, dialInfo;

        // Each launcher gets its own SsdpServiceInstance built from the MEDIA_RENDERER entry. Protocol and
        // appUrl are set on those new instances.
        udapDeviceInfo = (SsdpServiceInstance) device.services.get(DiscoveryProtocol.MEDIA_RENDERER);
        // UDAP launcher
        udapInfo = new SsdpServiceInstance(udapDeviceInfo);
        // The MEDIA_RENDERER entry is cast to SsdpServiceInstance, so construction throws if the
        // device holds another type under that key.
        udapInfo.serviceType = DiscoveryProtocol.UDAP;
        // DIAL launcher
        dialDeviceInfo = udapDeviceInfo;
        dialInfo = new SsdpServiceInstance(dialDeviceInfo);
        dialInfo.serviceType = DiscoveryProtocol.DIAL;
        dialInfo.applicationUrl = String.format(dialAppsUrlFormat, dialInfo.internalIp);

        ScreenDeviceConfig screenDeviceConfig = device.getScreenDeviceConfig();

        // mDialName names the app for the DIAL launcher and mAppStoreId names it for the UDAP one;
        // both are read from the device's ScreenDeviceConfig.
        dialLauncher = new DialAppLauncher(screenDeviceConfig.mDialName, dialInfo);
        udapLauncher = new UdapClient(screenDeviceConfig.mAppStoreId, udapInfo);
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        udapLauncher.confirmOrShowPairing(callback);
    }

    @Override
    public void confirmPairing(String pairingKey, ICommandCallback<Boolean> callback) {
        udapLauncher.confirmPairingKey(pairingKey, callback);
    }

    private void launchViaDial(HashMap<String, String> connectArgs, final ConnectionChannel
            .ConnectionListener listener) {
        dialLauncher.launchAppDefault(connectArgs, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (success) {
                    // Success is reported as soon as the DIAL launch call succeeds, before any
                    // hello response.
                    Logger.v(TAG, "App launched, waiting for hello rsp");
                    if (listener != null) {
                        listener.onConnectionSuccess();
                    }
                } else {
                    if (listener != null) {
                        // A false result from DIAL becomes an APP_NOT_RUNNING error, so the
                        // listener always receives a failure object.
                        listener.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "DIAL error launching " +
                                "app"));
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                if (listener != null) {
                    listener.onConnectionFailure(error);
                }
            }
        });
    }

    @Override
    public boolean launchApp(final HashMap<String, String> connectArgs, final boolean skipLaunch, final
    ConnectionChannel.ConnectionListener listener) {
        // Checks the run state first: if the app is running, success is reported without a launch;
        // if not, it launches via DIAL unless skipLaunch is set, in which case it fails with
        // APP_NOT_RUNNING.
        dialLauncher.isRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    if (listener != null) {
                        listener.onConnectionSuccess();
                    }
                } else if (!skipLaunch) {
                    launchViaDial(connectArgs, listener);
                } else {
                    if (listener != null) {
                        listener.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (listener != null) {
                    listener.onConnectionFailure(error);
                }
            }
        });
        // Returns true at once, before the check finishes; the real outcome reaches the listener
        // later.
        return true;
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        dialLauncher.isAvailable(callback);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        dialLauncher.pollAppInstalled(callback);
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        udapLauncher.sendOkWithDelay(callback);
    }

    @Override
    public void launchAppStore(final ICommandCallback<Boolean> callback) {
        udapLauncher.launchAppStore(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The callback is used without a null check on both paths, so callers must pass
                // one.
                final ICommandCallback<Boolean> innerCallback = callback;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        innerCallback.onSuccess(true);
                    }
                };
                // Success is delayed by launchDelayMs (7000 ms) on the UI thread, while a failure
                // is passed on at once.
                AsyncManager.runOnUIDelayed(runnable, launchDelayMs);
            }
            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Launch app store failed!");
                callback.onFailure(error);
            }
        });
    }

    @Override
    public int getResponsivenessCheckLevel() {
        return 1;
    }

    @Override
    public void isAppRunning(ICommandCallback<Boolean> callback) {
        dialLauncher.isRunning(callback);
    }

}
