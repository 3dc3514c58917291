/*
 * Adds metrics logging to the launch-and-connect flow. Each overridden step logs an event and then
 * calls the superclass version, so the inherited flags are read before the superclass handles the
 * step. The inherited paused flag picks between the VTV_ and APP_ event families. One
 * ConnectionTimer supplies the total and lap times for every event, and it is reset after each
 * launch, start, success or failure event but not after disconnect events. Inherited fields such
 * as callback, launched, started, connectionSucceeded and disconnected decide whether an event is
 * logged at all.
 */
package tv.belsario.repackaged;

import java.util.HashMap;

import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.BelsarioError;

public class LaunchMetricsReporter extends AppConnectionExtension {

    /**
     * Started only in launchAndConnect; every handler reads its total and lap times.
     */
    private ConnectionTimer connectionTimer = new ConnectionTimer();

    public LaunchMetricsReporter(DeviceClient appClient) {
        super(appClient);
    }

    @Override
    public void launchAndConnect(HashMap<String, String> launchData, boolean connectOnLaunch, ConnectionChannel.ConnectionListener connectionCallback) {
        connectionTimer.start();

        MetricsProperties props = new MetricsProperties();
        // Uses the connectOnLaunch argument, whereas later events take the inherited
        // connectOnLaunch field through buildMetricsProperties.
        props.put(MetricsProperties.Key.RECONNECTION, connectOnLaunch);

        MetricsEvent event = paused ? MetricsEvent.VTV_LAUNCH_CONNECT_STARTED : MetricsEvent.APP_LAUNCH_CONNECT_STARTED;
        // The started event carries zero for both times instead of timer readings.
        MetricsLogger.log(event, 0L, 0L, props);

        connectionTimer.reset();

        super.launchAndConnect(launchData, connectOnLaunch, connectionCallback);
    }

    /**
     * Reports a disconnect caused by the screen app being unlaunched.
     */
    @Override
    public void handleDisconnection(BelsarioError error) {

        // Logged only while a callback is set and disconnected is false; the superclass handler
        // runs in every case.
        if (callback != null && !disconnected) {
            if (paused) {
                MetricsLogger.log(MetricsEvent.VTV_DISCONNECTED, MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS,
                        connectionTimer.getTotalElapsedTime(), connectionTimer.getLapElapsedTime(),
                        "SCREEN_APP_UNLAUNCHED", error, getDevice(), buildMetricsProperties());

            } else {
                MetricsLogger.log(MetricsEvent.APP_DISCONNECTED, MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS,
                        connectionTimer.getTotalElapsedTime(), connectionTimer.getLapElapsedTime(),
                        "SCREEN_APP_UNLAUNCHED", error, getDevice(), buildMetricsProperties());
            }
        }

        super.handleDisconnection(error);
    }

    @Override
    public void disconnect(boolean force, String reason) {
        MetricsEvent type;
        MetricsEvent startEvent;

        // Picks the event pair: with both launched and started set, this is a disconnection
        // measured against the success event; otherwise it is a cancelled launch measured against
        // the started event. For example, paused with launched true and started false gives
        // VTV_LAUNCH_CONNECT_CANCELLED paired with VTV_LAUNCH_CONNECT_STARTED.
        if (paused) {
            if (launched && started) {
                type = MetricsEvent.VTV_DISCONNECTED;
                startEvent = MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS;
            } else {
                type = MetricsEvent.VTV_LAUNCH_CONNECT_CANCELLED;
                startEvent = MetricsEvent.VTV_LAUNCH_CONNECT_STARTED;
            }
        } else {
            if (launched && started) {
                type = MetricsEvent.APP_DISCONNECTED;
                startEvent = MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS;
            } else {
                type = MetricsEvent.APP_LAUNCH_CONNECT_CANCELLED;
                startEvent = MetricsEvent.APP_LAUNCH_CONNECT_STARTED;
            }
        }

        // disconnect always logs, with no callback check, unlike the other handlers.
        MetricsLogger.log(type, startEvent, connectionTimer.getTotalElapsedTime(),
                connectionTimer.getLapElapsedTime(), reason, getDevice(), buildMetricsProperties());

        // The timer is not reset after a disconnect event.
        super.disconnect(force, reason);
    }

    @Override
    public void onConnectFailure(BelsarioError error) {
        // Skipped once connectionSucceeded is set, so a failure after success logs nothing; the
        // timer is reset only when an event was logged.
        if (callback != null && !connectionSucceeded) {
            if (paused) {
                MetricsLogger.log(MetricsEvent.VTV_LAUNCH_FAILURE, MetricsEvent.VTV_LAUNCH_CONNECT_STARTED,
                        connectionTimer.getTotalElapsedTime(), connectionTimer.getLapElapsedTime(), error, getDevice(), buildMetricsProperties());
            } else {
                MetricsLogger.log(MetricsEvent.APP_LAUNCH_FAILURE, MetricsEvent.APP_LAUNCH_CONNECT_STARTED,
                        connectionTimer.getTotalElapsedTime(), connectionTimer.getLapElapsedTime(), error, getDevice(), buildMetricsProperties());
            }

            connectionTimer.reset();
        }

        super.onConnectFailure(error);
    }

    @Override
    public void onLaunchError(BelsarioError error) {
        // Same gate as onConnectFailure, but a launch error is logged as a CONNECTION_FAILURE
        // event.
        if (callback != null && !connectionSucceeded) {
            if (paused) {
                MetricsLogger.log(MetricsEvent.VTV_CONNECTION_FAILURE, MetricsEvent.VTV_LAUNCH_CONNECT_STARTED,
                        connectionTimer.getTotalElapsedTime(), connectionTimer.getLapElapsedTime(), error, getDevice(), buildMetricsProperties());
            } else {
                MetricsLogger.log(MetricsEvent.APP_CONNECTION_FAILURE, MetricsEvent.APP_LAUNCH_CONNECT_STARTED,
                        connectionTimer.getTotalElapsedTime(), connectionTimer.getLapElapsedTime(), error, getDevice(), buildMetricsProperties());
            }

            connectionTimer.reset();
        }

        super.onLaunchError(error);
    }

    @Override
    public void onDisconnectError(BelsarioError error) {
        // Same gate as handleDisconnection, with reason SCREEN_APP_DISCONNECTED and no timer
        // reset.
        if (callback != null && !disconnected) {
            if (paused) {
                MetricsLogger.log(MetricsEvent.VTV_DISCONNECTED, MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS,
                        connectionTimer.getTotalElapsedTime(), connectionTimer.getLapElapsedTime(), "SCREEN_APP_DISCONNECTED", error, getDevice(), buildMetricsProperties());
            } else {
                MetricsLogger.log(MetricsEvent.APP_DISCONNECTED, MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS,
                        connectionTimer.getTotalElapsedTime(), connectionTimer.getLapElapsedTime(), "SCREEN_APP_DISCONNECTED", error, getDevice(), buildMetricsProperties());
            }
        }

        super.onDisconnectError(error);
    }

    @Override
    public void handleSuccess() {
        // Gated on connectionSucceeded being false; the flag is read before super.handleSuccess
        // runs.
        if (callback != null && !connectionSucceeded) {
            if (paused) {
                MetricsLogger.log(MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS,
                        connectionTimer.getTotalElapsedTime(), connectionTimer.getLapElapsedTime(), buildMetricsProperties());
            } else {
                MetricsLogger.log(MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS,
                        connectionTimer.getTotalElapsedTime(), connectionTimer.getLapElapsedTime(), buildMetricsProperties());
            }

            connectionTimer.reset();
        }

        super.handleSuccess();
    }

    @Override
    public void markLaunched() {
        // Logs the launch milestone only while launched is false, checked before
        // super.markLaunched is called.
        if (!launched) {
            if (paused) {
                MetricsLogger.log(MetricsEvent.VTV_LAUNCH_SUCCESS,
                        connectionTimer.getTotalElapsedTime(), connectionTimer.getLapElapsedTime(), buildMetricsProperties());
            } else {
                MetricsLogger.log(MetricsEvent.APP_LAUNCH_SUCCESS,
                        connectionTimer.getTotalElapsedTime(), connectionTimer.getLapElapsedTime(), buildMetricsProperties());
            }

            connectionTimer.reset();
        }

        // The superclass runs whether or not the event was logged.
        super.markLaunched();
    }

    @Override
    public void markStarted() {
        if (!started) {
            // Unlike the other events, this one builds its own properties so it can also record
            // the sync channel id.
            MetricsEvent type = paused ? MetricsEvent.VTV_CONNECTION_SUCCESS : MetricsEvent.APP_CONNECTION_SUCCESS;

            SyncChannel syncChannel = getSyncChannel();

            MetricsProperties props = new MetricsProperties();
            // A missing sync channel or a null channel id is recorded as an empty string.
            props.put(MetricsProperties.Key.SYNC_CHANNEL_ID, syncChannel != null && syncChannel.getChannelId() != null ? syncChannel.getChannelId() : "");
            props.put(MetricsProperties.Key.RECONNECTION, connectOnLaunch);

            MetricsLogger.log(type, connectionTimer.getTotalElapsedTime(), connectionTimer.getLapElapsedTime(), props);

            connectionTimer.reset();
        }

        super.markStarted();
    }

    /**
     * Builds a new property set holding only RECONNECTION, taken from the inherited
     * connectOnLaunch field.
     */
    public MetricsProperties buildMetricsProperties() {

        MetricsProperties props = new MetricsProperties();
        props.put(MetricsProperties.Key.RECONNECTION, connectOnLaunch);

        return props;
    }
}
