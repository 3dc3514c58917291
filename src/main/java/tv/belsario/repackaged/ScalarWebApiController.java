/*
 * Device controller that connects by setting an RSVP, asking the IrccClient whether an app is
 * running, then launching or relaunching a web app, and reports the outcome to a stored
 * ConnectionListener. If an app is running, a timer polls the sync channel and, once the wait runs
 * out, terminates and relaunches with retry. Otherwise the app is launched with one retry: a
 * failed launch terminates the current app and launches again without retry. Every reporting point
 * checks the stored listener for null and clears it after reporting. Pairing calls go straight to
 * the IrccClient.
 */
package tv.belsario.repackaged;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ScalarWebApiController extends DeviceClient {

    private static final String TAG = "ec";
    /**
     * The client used for pairing, launching and terminating apps
     */
    private IrccClient commandSender;

    /**
     * Period between sync-channel checks, in milliseconds.
     */
    private final long pollIntervalMs = 1000;

    /**
     * Number of polls that may find the channel unconnected before giving up. The first run has
     * zero delay and the period is 1000 ms, so rounds count up to 4 by the run at 3 s, and the run
     * at about 4 s gives up.
     */
    private final int maxWaitRounds = 4;

    /**
     * Set by the public launchApp and cleared after the first success or failure report, so each
     * connection attempt reaches the listener at most once.
     */
    private ConnectionChannel.ConnectionListener connectionListener;

    public ScalarWebApiController(ScreenDevice device) {
        super(device);

        // The device needs an app config, and a SONY_SCALAR_WEB_API service entry of type
        // SsdpServiceInstance; otherwise construction throws.
        String webAppId = device.getScreenDeviceConfig().mAppStoreId;

        commandSender = new IrccClient(
                webAppId,
                (SsdpServiceInstance) device.services.get(DiscoveryProtocol.SONY_SCALAR_WEB_API));
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        // Every instance asks for a sync channel config with the same fixed device id string.
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    @Override
    public int getResponsivenessCheckLevel() {
        return 2;
    }

    @Override
    public void isAnyAppRunning(ICommandCallback<Boolean> callback) {
        commandSender.queryAvContent(callback);
    }

    public void requestPairing(ICommandCallback<Boolean> callback) {
        commandSender.succeedImmediately(callback);
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        commandSender.checkPairing(callback);
    }

    @Override
    public void confirmPairing(String mkKey, ICommandCallback<Boolean> callback) {
        commandSender.confirmPairing(mkKey, callback);
    }

    /**
     * Connect to the remote device. Sets the RSVP value, then launches the web app
     * with the supplied params if needed and waits for the app launch to be confirmed.
     *
     * @param params
     * @param connectionListener
     */
    @Override
    public boolean launchApp(HashMap<String, String> params, boolean isCurrentlyConnected,
                     ConnectionChannel.ConnectionListener connectionListener) {
        // When isCurrentlyConnected is true, the listener gets APP_NOT_RUNNING at once and is not
        // stored. The method returns true in both branches.
        if (isCurrentlyConnected) {
            connectionListener.onConnectionFailure(
                    BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
        } else {
            this.connectionListener = connectionListener;
            // The appid entry, which is null when params is null, is used only for the RSVP call.
            // The whole map is passed on later to the launch command.
            String appId = params != null ? params.get("appid") : null;
            // First set the RSVP value
            Logger.v(TAG, "Setting RSVP");
            RsvpClient rsvpClient = new RsvpClient();
            // The listener is stored before the RSVP request so that the callbacks below, which
            // run later, can reach it.
            rsvpClient.setRsvp(getAppID(), appId, deviceInfo.getDeviceType().typeName, deviceInfo.deviceId,
                    new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            Logger.v(TAG, "RSVP onSuccess()");
                            checkAnyAppRunning(params);
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            Logger.e(TAG, "SetRSVP failed!");
                            if (ScalarWebApiController.this.connectionListener != null) {
                                ScalarWebApiController.this
                                        .connectionListener
                                        .onConnectionFailure(error);
                                ScalarWebApiController.this.connectionListener = null;
                            }
                        }
                    });
        }

        return true;
    }

    private void checkAnyAppRunning(final HashMap<String, String> launchParams) {
        Logger.v(TAG, "Calling isAnyWebAppRunning...");

        commandSender.queryAvContent(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.v(TAG, "cmdIsAnyWebAppRunning onSuccess() isRunning: " + aBoolean);
                // True means an app is already running, so the timer waits for the sync channel
                // instead of launching. False launches with one retry allowed.
                if (aBoolean) {
                    startSyncTimer(launchParams);
                } else {
                    // launch app and start timer
                    launchApp(launchParams, true);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.e(TAG, "Failed to check if any web app is running");
                if (ScalarWebApiController.this.connectionListener != null) {
                    ScalarWebApiController.this
                        .connectionListener
                        .onConnectionFailure(error);
                    ScalarWebApiController.this.connectionListener = null;
                }
            }
        });
    }

    private void launchApp(final HashMap<String, String> launchParams, final boolean retryOnFailure) {
        Logger.v(TAG, "Launching new app");
        commandSender.sendAppControl(launchParams, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // Success is reported as soon as the launch command succeeds, without waiting for
                // the sync channel as the running-app path does.
                if (aBoolean) {
                    Logger.v(TAG, "App launched, waiting for hello rsp");
                    if (ScalarWebApiController.this.connectionListener != null) {
                        ScalarWebApiController.this
                                .connectionListener
                                .onConnectionSuccess();
                        ScalarWebApiController.this.connectionListener = null;
                    }
                } else {
                    // launch failed
                    if (retryOnFailure) {
                        String errMsg = "Terminating and retrying again ...";
                        Logger.v(TAG, errMsg);
                        terminateCurrentApp(launchParams, false);
                    } else {
                        Logger.w(TAG, "Could not launch app!");
                        if (ScalarWebApiController.this.connectionListener != null) {
                            ScalarWebApiController.this
                                    .connectionListener
                                    .onConnectionFailure(
                                            BelsarioError.newError(
                                                    "COMMAND_FAILED",
                                                    "Could not launch app"));
                            ScalarWebApiController.this.connectionListener = null;
                        }
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                if (ScalarWebApiController.this.connectionListener != null) {
                    ScalarWebApiController.this
                        .connectionListener
                        .onConnectionFailure(error);
                    ScalarWebApiController.this.connectionListener = null;
                }
            }
        });
    }

    private void startSyncTimer(HashMap<String, String> launchParams) {
        Logger.v(TAG, "Launching timer to check sync");
        Timer timer = new Timer();
        // Each call creates its own Timer. The task cancels it when finished, which ends the timer
        // thread once the running task returns.
        timer.scheduleAtFixedRate(
                new SyncWaitTask(timer, launchParams), 0, pollIntervalMs);
    }

    private void terminateCurrentApp(final HashMap<String, String> relaunchApp, final boolean retryOnFailure) {
        Logger.v(TAG, "Terminating current app ...");
        commandSender.terminateApps(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // Relaunch happens only after termination succeeds; a failed termination ends the
                // attempt with that error.
                launchApp(relaunchApp, retryOnFailure);
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (ScalarWebApiController.this.connectionListener != null) {
                    ScalarWebApiController.this
                        .connectionListener
                        .onConnectionFailure(error);
                    ScalarWebApiController.this.connectionListener = null;
                }
            }
        });
    }
 
    /*
     * Finish immediately if we already have sync message from the web app.
     * Else, poll for sync connection for maxWaitRounds. If we get sync
     * confirmation, finish or else terminate and relaunch the current app.
     */
    private final class SyncWaitTask extends TimerTask {
        Timer timer;
        /**
         * Set once an outcome is reached, so no later run does any further work.
         */
        private boolean finished;

        private final int maxRounds = maxWaitRounds;
        private int waitRounds = 0;

        private HashMap<String, String> launchParams;

        public SyncWaitTask(Timer timer, HashMap<String, String> launchParams) {
            this.timer = timer;
            this.finished = false;
            this.launchParams = launchParams;
        }

        @Override
        public void run() {
            if (!finished) {
                // Any channel state other than CONNECTED counts as still waiting.
                if (channel.getConnectionState() != SyncChannel.ConnectionState.CONNECTED) {
                    if (waitRounds < maxRounds) {
                        waitRounds++;
                        Logger.v(TAG, "No sync hello yet" +
                                ", starting wait round = " + waitRounds + "(" + maxRounds + ")");
                        return;
                    } else {
                        String errMsg = "Timer expired. Terminating current " +
                                "app ...";
                        Logger.v(TAG, errMsg);
                        finished = true;
                        timer.cancel();
                        // The relaunch allows retry, so a failed launch can lead to one more
                        // terminate and launch.
                        terminateCurrentApp(launchParams, true);
                    }
                } else {
                    String msg = "Declaring app launch success " +
                            "because we got sync hello";
                    Logger.v(TAG, msg);
                    finished = true;
                    timer.cancel();
                    // The listener may already be null if another path has reported; the check
                    // keeps this to at most one report.
                    if (ScalarWebApiController.this.connectionListener != null) {
                        ScalarWebApiController.this
                                .connectionListener.onConnectionSuccess();
                        ScalarWebApiController.this.connectionListener = null;
                    }
                }
            }
        }
    }


}
