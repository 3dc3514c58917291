/*
 * Chains an app launch and a sync connection into one launch-and-connect flow. launchAndConnect
 * tags the launch parameters and launches the app. Launch success calls markLaunched, which
 * connects to the sync channel, and sync success calls markStarted. That in turn reports overall
 * success only when both the inherited launched and started flags are true. Failures at the launch
 * stage and the sync stage go to different inherited error handlers.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchSyncConnectionExtension extends LaunchMetricsReporter {

    private static final String TAG = "LaunchSyncConnectionExtension";

    private boolean autoConnect;

    public LaunchSyncConnectionExtension(DeviceClient wsDeviceClient) {
        super(wsDeviceClient);
    }

    private void checkConnectionStatus() {
        // handleSuccess is called only when both flags are true; otherwise the two flag values are
        // logged and nothing is reported.
        if (launched && started) {
            Logger.i(TAG,"L&S [3]: CONNECTION-SUCCESS! (both isAppLaunched and isSyncHelloReceived are true");
            handleSuccess();
        } else {
            Logger.i(TAG,String.format("L&S [3]: STILL-CONNECTING! ... (isAppLaunched=%s isSyncHelloReceived=%s",
                    launched, started));
        }
    }

    @Override
    public void launchAndConnect(HashMap<String, String> launchParams, boolean autoConnect, ConnectionChannel.ConnectionListener connectionListener) {
        // The superclass receives the caller's map exactly as passed, possibly null, before the
        // entry below is added.
        super.launchAndConnect(launchParams, autoConnect, connectionListener);

        // Kept for the sync connect stage in markLaunched.
        this.autoConnect = autoConnect;

        Logger.d(TAG,"L&S [1]: STARTING launch app");
        // A null map is replaced with a new one. A non-null map is changed in place, so the
        // caller's own map gains the extra entry.
        if (launchParams == null) {
            launchParams = new HashMap<>();
        }
        launchParams.put("vzb", "y");

        // Only launch success moves the flow on, to markLaunched; onMessage events are ignored
        // here.
        launchApp(launchParams, autoConnect, new ConnectionChannel.ConnectionListener() {

            @Override
            public void onConnectionFailure(BelsarioError error) {
                Logger.w(TAG,"L&S [1]: FAILED with launch app!");
                onConnectFailure(error);
            }

            @Override
            public void onConnectionSuccess() {
                Logger.d(TAG,"L&S [1]: SUCCESS with launch app!");
                markLaunched();
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                Logger.w(TAG,"L&S [1]: DISCONNECTION with launch app!");
                handleDisconnection(error);
            }

            @Override
            public void onMessage(int cid, String type, int status) {
                // Not needed
            }

        });
    }

    @Override
    public void markLaunched() {
        super.markLaunched();
        // If markLaunched runs without an earlier launchAndConnect, autoConnect still holds its
        // default false.
        final SyncChannelConfig syncChannelConfig = getSyncChannelConfig();

        // The inherited callback may be null. When present, it is told of the launch before the
        // sync connect begins.
        if (callback != null) {
            callback.onMessage(1, "launched", 2);
        }

        Logger.d(TAG,String.format("L&S [2]: STARTING sync connect on channel=%s ...", syncChannelConfig));
        connectToSync(syncChannelConfig, autoConnect, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionFailure(BelsarioError error) {
                Logger.w(TAG,String.format("L&S [2]: FAILED with sync connect on channel=%s", syncChannelConfig));
                onLaunchError(error);
            }

            @Override
            public void onConnectionSuccess() {
                Logger.d(TAG,String.format("L&S [2]: SUCCESS with sync connect on channel=%s!", syncChannelConfig));
                markStarted();
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                Logger.e(TAG,String.format("L&S [2]: DISCONNECTED from sync on channel=%s", syncChannelConfig));
                onDisconnectError(error);
            }
        });
    }


    @Override
    public void markStarted() {
        super.markStarted();
        checkConnectionStatus();
    }

}
