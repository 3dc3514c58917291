/*
 * Wraps a device client so that a connection monitor runs while a sync connection is up, and turns
 * the monitor's signals into timeout errors for the caller. connectToSync starts monitoring once
 * the wrapped connection succeeds and keeps the caller's status callback, while launchAndConnect
 * keeps the caller's disconnect listener. When the monitor reports a disconnection, the app
 * listener gets an EXCEEDED_TIMEOUT error. When it reports that monitoring stopped, the sync link
 * is torn down and the status callback gets that error. Each stored callback is cleared after use,
 * so each is notified at most once per stored registration.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppDisconnectionExtension extends DeviceClientDelegate {
    private static final String TAG = "AppDisconnectionExtension";
    private DisconnectionMonitor monitor;
    private IChannelProvider.IChannelStatusCallback statusCallback;
    private ConnectionChannel.ConnectionListener disconnectCallback;

    public AppDisconnectionExtension(DeviceClient delegate) {
        super(delegate);
    }

    @Override
    public void connectToSync(SyncChannelConfig screenConfig, boolean allowRetry, final IChannelProvider.IChannelStatusCallback callback) {
        // The caller's callback is wrapped so that monitoring starts before the caller hears of
        // success; failures and disconnections pass through unchanged.
        super.connectToSync(screenConfig, allowRetry, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                startMonitoring();
                callback.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                callback.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                callback.onDisconnection(error);
            }
        });
        statusCallback = callback;
    }

    @Override
    public void launchAndConnect(HashMap<String, String> connectProps, boolean isReconnect, ConnectionChannel.ConnectionListener disconnectedCallback) {
        super.launchAndConnect(connectProps, isReconnect, disconnectedCallback);
        disconnectCallback = disconnectedCallback;
    }

    @Override
    public void disconnectFromSync() {
        super.disconnectFromSync();
        // monitor is created only in init(), so this relies on init() having run.
        monitor.stopMonitoring();
    }

    @Override
    protected void init() {
        monitor = new DisconnectionMonitor(this);
    }

    private void onAppDisconnected() {
        Logger.w(TAG, "Monitoring detected disconnection from app");
        if (disconnectCallback != null) {
            disconnectCallback.onDisconnection(BelsarioError.newError("EXCEEDED_TIMEOUT", "Connection timed out"));
            disconnectCallback = null;
        }
    }

    private void onSyncDisconnected() {
        Logger.w(TAG, "Monitoring detected disconnection from sync");
        if (statusCallback != null) {
            // Calls the wrapped client directly rather than this class's disconnectFromSync, so
            // monitor.stopMonitoring is not invoked again while the monitor is reporting that it
            // stopped.
            delegate.disconnectFromSync();
            statusCallback.onDisconnection(BelsarioError.newError("EXCEEDED_TIMEOUT", "Connection timed out"));
            statusCallback = null;
        }
    }

    private void startMonitoring() {
        Logger.d(TAG, "start monitoring");
        monitor.startMonitoring(new DisconnectionMonitor.Listener() {

            @Override
            public void onDisconnected() {
                AppDisconnectionExtension.this.onAppDisconnected();
            }

            @Override
            public void onMonitorStopped() {
                AppDisconnectionExtension.this.onSyncDisconnected();
            }
        });
    }
}
