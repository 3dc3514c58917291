/*
 * A DeviceClient for DIAL screens that hands launching, app-store launch and the installed and
 * running checks to a DialAppLauncher built from the device's DIAL app name and DIAL service
 * entry. launchApp turns the launcher's boolean callback into connection listener calls.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialConnection extends DeviceClient {
    private static final String TAG = "n5";

    private DialAppLauncher launcher;

    /**
     * Requires the device config to carry DIAL info and protocolInfos to hold a DIAL entry of type
     * SsdpServiceInstance.
     */
    public DialConnection(ScreenDevice device) {
        super(device);
        // Reads the DIAL app name from the device config; the launcher keeps it together with the
        // service entry.
        String dialAppName = device.getScreenDeviceConfig().mDialName;
        SsdpServiceInstance dialInfo = (SsdpServiceInstance) device.services.get(DiscoveryProtocol.DIAL);
        launcher = new DialAppLauncher(dialAppName, dialInfo);
    }

    public void verifyRunning(final ICommandCallback<Boolean> callback) {
    }

    @Override
    public boolean launchApp(HashMap<String, String> deeplinkMap, final boolean cancelLaunch, final ConnectionChannel.ConnectionListener listener) {

        // Launcher success is reported to the listener as connection success at once, and a launch
        // error is passed through unchanged.
        launcher.launchAppDefault(deeplinkMap, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                Logger.v(TAG, "App launched, waiting for hello rsp");
                listener.onConnectionSuccess();
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                listener.onConnectionFailure(error);
            }
        });

        // True means only that the launch was requested; its outcome reaches the caller through
        // the listener.
        return true;
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        launcher.launchAppStore(callback);
    }

    public void waitForAppStore(final ICommandCallback<Boolean> callback) {
    }

    @Override
    public int getResponsivenessCheckLevel() {
        // Fixed responsiveness check level of 1 for every DIAL connection.
        return 1;
    }

    public void cancelPending(final ICommandCallback<Boolean> callback) {
    }

    @Override
    public void checkAppInstalled(final ICommandCallback<Boolean> callback) {
        // The one-shot check uses isAvailable, while pollAppInstalled below uses the launcher's
        // polling call.
        launcher.isAvailable(callback);
    }

    @Override
    public void isAppRunning(final ICommandCallback<Boolean> callback) {
        launcher.isRunning(callback);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        launcher.pollAppInstalled(callback);
    }
}
