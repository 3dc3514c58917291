/*
 * Drives a Google Cast receiver for one ScreenDevice through the GoogleCastFacade singleton.
 * launchApp reads the receiver app id from the device type's config, then either launches or joins
 * at once when the facade is already connected, or connects first and lets the connect callback
 * launch or join because pendingConnect is set. Success stores the session id, registers the
 * remote media player, selects the device's media route on the UI thread and notifies the
 * connection listener. Failure tears the Cast connection down and reports once. The Cast listener
 * turns application disconnects into a disconnection report and forwards volume changes to
 * registered ProgressListeners.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.text.TextUtils;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import java.util.HashMap;
import java.util.Locale;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class GoogleCastScreen extends DeviceClient {
    private static final String TAG = "u5";

    /**
     * Receiver app id taken from config in launchApp; launchOrJoin compares it with the id the
     * receiver reports as running.
     */
    private String appStoreId;
    /**
     * When true, launchOrJoin joins instead of launching, whatever app the receiver is running.
     */
    private boolean joinExisting;
    /**
     * Passed to the launch command only; true when the configured app type is "full".
     */
    private boolean isFullApp = false;
    private CastDevice castDevice;
    /**
     * Single listener for the current launch. Failure and disconnection clear it after reporting,
     * so each is reported at most once. Success leaves it set, so a later disconnection is still
     * reported.
     */
    private ConnectionChannel.ConnectionListener connectionCallback;

    /**
     * True from a successful launch or join until an application disconnect, or until teardown
     * while the facade is connected or connecting. isAppRunning reads it.
     */
    private boolean isAppStarted = false;
    /**
     * Session id of the launched or joined app; null before success and after teardown.
     * createParams sends it lower-cased.
     */
    private String sessionId = null;

    /**
     * Set only when launchApp had to connect first; the connect success callback launches or joins
     * only while it is true. launchApp clears it at the start of each call.
     */
    private boolean pendingConnect = false;

    /**
     * Keeps the ProgressListeners that receive volume and mute updates from onVolumeChanged.
     */
    private final ListenerRegistry dispatcher = new ListenerRegistry();

    /**
     * Discovery entry for this device; supplies castDevice here and the route that
     * selectMediaRoute picks.
     */
    private GoogleCastServiceInstance castScreenRef;

    /**
     * Registered with the facade in connectGooglePlay and unregistered in teardownCast.
     */
    private final Cast.Listener castListener = new Cast.Listener() {
        @Override
        public void onApplicationDisconnected(int statusCode) {
            Logger.d(TAG, "CastListener Application onApplicationDisconnected: statusCode = "
                    + statusCode);

            // State is reset and the route unselected before the listener hears of the
            // disconnection.
            isAppStarted = false;
            unselectMediaRoute();
            if (connectionCallback != null) {
                connectionCallback.onDisconnection(BelsarioError.newError("GENERIC_ERROR",
                        "Google Cast listener disconnected"));
                // Cleared so a later failure or disconnection does not report to the same listener
                // again.
                connectionCallback = null;
            }
        }

        @Override
        public void onApplicationStatusChanged() {
            Logger.d(TAG, "CastListener onApplicationStatusChanged");

        }

        @Override
        public void onVolumeChanged() {
            Logger.d(TAG, "CastListener onVolumeChanged");
            // The callback has no arguments, so the new volume and mute state are read back from
            // the facade and forwarded to every registered listener.
            dispatcher.notifyListeners(GoogleCastFacade.getInstance()
                            .getStreamVolume(),
                    GoogleCastFacade.getInstance().isStreamMute());

        }
    };

    public GoogleCastScreen(ScreenDevice device) {
        super(device);
        // Requires a GoogleCastServiceInstance registered under GOOGLECAST. A missing entry fails with
        // NullPointerException on the next line, and an entry of another type fails with
        // ClassCastException.
        castScreenRef = (GoogleCastServiceInstance) device.services.get(DiscoveryProtocol.GOOGLECAST);
        castDevice = castScreenRef.castDevice;
    }

    /**
     * Teardown runs before the listener is told, so a listener that retries finds the facade
     * reset.
     */
    private void onReceiverFailed(BelsarioError error) {
        Logger.d(TAG, "onGoogleCastReceiverFailed");
        //  Tear down any connection to Google Play Services
        teardownCast();
        if (connectionCallback != null) {
            connectionCallback.onConnectionFailure(error);
            connectionCallback = null;
        }
    }

    /**
     * Records the session in this object and in the facade before selecting the route, then
     * reports success. The listener is kept for later disconnection reports.
     */
    private void onReceiverConnected(String appSessionId) {
        //  On connection to a Google Cast Device
        // - If app was successfully launched/joined, we should have a sessionId for it
        Logger.d(TAG, "onGoogleCastReceiverConnected: sessionId = " + appSessionId);
        isAppStarted = true;
        sessionId = appSessionId;
        GoogleCastFacade.getInstance().setSessionID(appSessionId);
        GoogleCastFacade.getInstance().registerRemoteMediaPlayer();

        // Select the media route of this device
        selectMediaRoute();

        // Notify external listener that we are launched now
        if (connectionCallback != null) {
            connectionCallback.onConnectionSuccess();
        }
    }

    /**
     * Joins when joinExisting is set or when the receiver reports appStoreId as its running app;
     * otherwise launches. A null or empty running id, or a different app's id, leads to a launch
     * unless joinExisting is true.
     */
    private void launchOrJoin() {
        String runningAppStoreId = GoogleCastFacade.getInstance().getRunningApplicationId();
        //  This will tell us which application is already running on the receiver, if any
        boolean isApplicationRunning = false;
        if (!TextUtils.isEmpty(runningAppStoreId)) {
            isApplicationRunning = runningAppStoreId.equals(appStoreId);
        }
        //  If app was not already running, then launch our receiver app
        if (joinExisting || isApplicationRunning) {
            joinApp();
        } else {
            launchReceiverApp();
        }
    }

    private void connectGooglePlay() {
        Context context = BelsarioContext.getInstance().getContext();

        // Connect to Google Play Services
        GoogleCastFacade.getInstance().registerCastListener(this.castListener);
        GoogleCastFacade.getInstance().connect(castDevice, context,
                new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        Logger.d(TAG, "Connected to Google Play Services!");
                        // A connection not started by launchApp's not-connected branch does not
                        // trigger a launch or join.
                        if (pendingConnect) {
                            launchOrJoin();
                        }
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.d(TAG, "Failed to connect to Google Play Services: error = "
                                + error.getMessage());
                        // Routes through onReceiverFailed, which tears down the facade and reports
                        // to the connection listener.
                        onReceiverFailed(error);
                    }
                });
    }

    /**
     * Joins the app already running on the receiver; both outcomes feed the same success and
     * failure handlers as a launch.
     */
    private void joinApp() {
        Logger.d(TAG, "Joining app with appStoreID = " + appStoreId);
        JoinAppCommand cmd = new JoinAppCommand(appStoreId);

        cmd.execute(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String sessId) {
                Logger.d(TAG, "Joining Google Cast Application succeeded! sessionID = " + sessId);
                onReceiverConnected(sessId);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Joining Google Cast Application failed! error = "
                        + error.getMessage());
                onReceiverFailed(error);
            }
        });
    }

    private void launchReceiverApp() {
        Logger.d(TAG, "Launching app with appStoreID = " + appStoreId);

        // Unlike a join, a launch also passes isFullApp.
        GoogleCastLaunchAppCommand cmd = new GoogleCastLaunchAppCommand(appStoreId, isFullApp);

        cmd.execute(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String sessId) {
                Logger.d(TAG, "Launch Google Cast Application succeeded! sessionID = " + sessId);
                onReceiverConnected(sessId);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Launch Google Cast Application failed! error = "
                        + error.getMessage());
                onReceiverFailed(error);
            }
        });
    }

    /**
     * MediaRouter must be used on the main thread, hence the hop through AsyncManager. A null
     * route is skipped, and exceptions are only logged, so a route problem never turns a
     * successful connection into a failure.
     */
    private void selectMediaRoute() {
        // Select the Cast device's media route on the UI thread
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                MediaRouter mediaRouter = MediaRouter
                        .getInstance(BelsarioContext.getInstance().getContext());
                try {
                    MediaRouter.RouteInfo routeInfo = castScreenRef.routeInfo;
                    if (routeInfo != null) {
                        mediaRouter.selectRoute(routeInfo);
                    }
                } catch (Exception ex) {
                    Logger.w(TAG, "Caught exception while selecting route - "
                            + ex.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Acts on the facade only when it holds an API client. Leaving the application is attempted
     * only while connected or connecting, and its exceptions are swallowed so that disconnect
     * still runs. The listener is unregistered and the client cleared whenever a client exists,
     * and sessionId is cleared in every case.
     */
    private void teardownCast() {
        Logger.v(TAG, "teardown");
        if (GoogleCastFacade.getInstance().getGoogleApiClient() != null) {
            if (GoogleCastFacade.getInstance().isConnected()
                    || GoogleCastFacade.getInstance().isConnecting()) {

                // Leave the cast application
                try {
                    Cast.CastApi.leaveApplication(GoogleCastFacade.getInstance()
                            .getGoogleApiClient());
                } catch (Exception e) {
                    Logger.w(TAG, e.getMessage());
                }
                // Disconnect from the application
                GoogleCastFacade.getInstance().disconnect();
                isAppStarted = false;
            }
            GoogleCastFacade.getInstance().unregisterCastListener(castListener);
            GoogleCastFacade.getInstance().clearGoogleAPIClient();
        }

        sessionId = null;
    }

    /**
     * Runs on the UI thread for the same MediaRouter thread rule as selectMediaRoute; exceptions
     * are logged and dropped.
     */
    private void unselectMediaRoute() {
        // Unselect the current media route on the UI thread
        AsyncManager.runOnUI(new Runnable(){
            @Override
            public void run() {
                final MediaRouter mediaRouter = MediaRouter.getInstance(
                        BelsarioContext.getInstance().getContext());
                try {
                    mediaRouter.unselect(1);
                } catch (Exception ex) {
                    Logger.w(TAG, "Caught exception while unselecting route - "
                            + ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void setVolume(float volume) {
        GoogleCastFacade.getInstance().setStreamVolume(volume);
    }

    @Override
    public void addListener(ProgressListener listener) {
        this.dispatcher.addListener(listener);
    }

    @Override
    public void setMute(boolean isMute) {
        GoogleCastFacade.getInstance().muteStreamVolume(isMute);
    }

    /**
     * Adds the session id, lower-cased, or an empty string when no session exists. The device type
     * is always the CHROMECAST key, even when this device is, for example, SONY_ANDROID_TV.
     */
    @Override
    protected HashMap<String, String> createParams(String scannedSessionToken) {
        HashMap<String, String> params = super.createParams(scannedSessionToken);
        String sessId = sessionId;
        if (sessId == null) {
            sessId = "";
        }
        params.put("session_id", sessId.toLowerCase());
        params.put("device_type", DeviceType.CHROMECAST.typeName);
        return params;
    }

    @Override
    public void removeListener(ProgressListener listener) {
        this.dispatcher.removeListener(listener);
    }

    /**
     * Resets per-launch state, resolves the app id and launch mode from config, then starts a
     * launch or join. The boolean result is always true; the real outcome arrives later through
     * connectionListener.
     */
    @Override
    public boolean launchApp(HashMap<String, String> launchParams,
                            boolean joinExisting,
                            ConnectionChannel.ConnectionListener connectionListener) {
        connectionCallback = connectionListener;
        pendingConnect = false;
        this.joinExisting = joinExisting;
        appStoreId = "";
        String appType = "";
        isFullApp = false;

        ScreenDeviceConfig sdConfig = device.getDeviceType().getScreenDeviceConfig();
        if (sdConfig != null) {
            appStoreId = sdConfig.mAppStoreId;

            ScreenDeviceConfig sonyConfig = DeviceType.SONY_ANDROID_TV.getScreenDeviceConfig();
            if (sonyConfig != null) {
                appType = sonyConfig.mAppType;
            }

            // The "full" app type is read from the SONY_ANDROID_TV config, whatever this device's
            // own type is; a missing app type leaves isFullApp false.
            isFullApp = (appType != null && appType.equals("full"));
        }
        // Check if we are already connected to Google Play Services
        if (GoogleCastFacade.getInstance().isConnected()) {
            //  We are connected to Google Play Services
            Logger.w(TAG, "launchApp() - already connected to Google Play Services");
            launchOrJoin();
        } else {
            //  We are not connected to Google Play Services. Connect before
            //   assuming successful launch
            Logger.w(TAG, "launchApp() - not connected to Google Play Services, connecting");

            // Set before connecting, so the connect success callback knows to launch or join.
            pendingConnect = true;

            //  Connect to Google Play Services and launch/join upon connection
            connectGooglePlay();
        }
        return true;
    }

    @Override
    public void unLaunchApp(String failureReason) {
        Logger.v(TAG, "Teardown from unLaunchApp");
        teardownCast();
        // Only the "USER_INVOKED_DISCONNECT" reason also unselects the media route; other reasons
        // tear down the Cast connection but leave the route selected.
        if (failureReason != null && failureReason.equals("USER_INVOKED_DISCONNECT")) {
            // User has chosen to disconnect, reset the media router
            Logger.w(TAG, "Invoking unselect media route");
            unselectMediaRoute();
        }
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        // This screen never needs pairing, so the check succeeds at once.
        callback.onSuccess(true);
    }

    @Override
    public int getResponsivenessCheckLevel() {
        return 1;
    }

    @Override
    public void isAnyAppRunning(ICommandCallback<Boolean> callback) {
        // Only this object's own receiver app is tracked, so the any-app check gives the same
        // answer as isAppRunning.
        isAppRunning(callback);
    }

    /**
     * Reports running only when the facade is connected and a launch or join has succeeded since
     * the last disconnect or teardown. A null callback is allowed and simply gets no answer.
     */
    @Override
    public void isAppRunning(ICommandCallback<Boolean> callback) {
        Logger.d(TAG, String.format(Locale.US,
                "isAppRunning: GoogleCastApiConnected = %s, appStarted = %s",
                GoogleCastFacade.getInstance().isConnected(),
                isAppStarted));
        if (GoogleCastFacade.getInstance().isConnected() && isAppStarted) {
            if (callback != null) {
                callback.onSuccess(true);
            }
        }
        else {
            if (callback != null) {
                callback.onFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
            }
        }
    }

    @Override
    public float getVolume() {
        return GoogleCastFacade.getInstance().getStreamVolume();
    }

    @Override
    public boolean isMuted() {
        return GoogleCastFacade.getInstance().isStreamMute();
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        LayoutsConfig.ChromecastSyncType chromecastSyncType = ConfigFacade.getInstance().getSyncType();

        // The custom Google Cast channel is used only when configured. Otherwise a PubNub channel
        // keyed by "session_id" is used, the same key createParams fills.
        if (LayoutsConfig.ChromecastSyncType.GOOGLECAST_CUSTOM_CHANNEL
                == chromecastSyncType) {
            return SyncChannelConfigFactory.createGoogleCastChannelConfig();
        }
        else {
            return SyncChannelConfigFactory.createPubnubChannelConfig("session_id");
        }
    }

}
