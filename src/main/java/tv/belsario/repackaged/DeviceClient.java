/*
 * Gives screen-device clients default behaviour on top of DeviceController. Video commands are
 * forwarded to the inherited channel. Capabilities and the app id are read from the device's
 * ScreenDeviceConfig, and unsupported operations either log, return fixed values or fail their
 * callback. Status queries such as isSyncConnected, getState, isActive and isReady treat a null
 * channel as not connected. The command methods, by contrast, expect the channel to be set before
 * they are called. The session methods are routed to the app-install calls, so the install flow
 * can drive any client through them.
 */
package tv.belsario.repackaged;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;

/**
 * Base of the clients that drive one screen device. Video commands go to the device's sync
 * channel; the capability flags come from the device type's config. Device commands the base
 * cannot carry out report ABSTRACT_METHOD_NOT_IMPLEMENTED through their callback, which must be
 * non-null, as in DeviceController.
 */
public abstract class DeviceClient extends DeviceController {

    private static final String LOG_TAG = "DeviceClient";

    /**
     * Public and non-final, so other code may replace it. Every config lookup reads it afresh and
     * treats null as no device.
     */
    public ScreenDevice device;

    /**
     * A CopyOnWriteArrayList, so iteration works on a snapshot and listeners may be added or
     * removed while others are being notified.
     */
    protected final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();

    public DeviceClient(ScreenDevice device) {
        super(device);
        this.device = device;
    }

    public ScreenDevice getDevice() {
        return device;
    }

    /**
     * The channel video commands are sent on; set by the factory that builds the client.
     */
    public SyncChannel getSyncChannel() {
        return channel;
    }

    private ScreenDeviceConfig screenConfig() {
        // With no device, a new default ScreenDeviceConfig is built on every call, so callers get
        // its defaults instead of a NullPointerException.
        return device != null ? device.getScreenDeviceConfig() : new ScreenDeviceConfig();
    }

    private static BelsarioError notImplemented(String what) {
        // For example, notImplemented("checkPairing()") yields code
        // ABSTRACT_METHOD_NOT_IMPLEMENTED with the message "checkPairing() not implemented".
        return BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", what + " not implemented");
    }

    // Sync channel

    public SyncChannelConfig getSyncChannelConfig() {
        return screenConfig().getSyncChannelConfig();
    }

    /**
     * The base has one sync config per device type, whatever the app.
     */
    public SyncChannelConfig getSyncChannelConfig(String appId) {
        return getSyncChannelConfig();
    }

    public void connectToSync(SyncChannelConfig config, boolean communicationExpected, IChannelProvider.IChannelStatusCallback callback) {
        // With no device, the device id is passed as null. The channel itself must already be set.
        channel.connect(config, device != null ? device.deviceId : null, communicationExpected, callback);
    }

    public boolean isSyncConnected() {
        // A null channel counts as disconnected, which makes getState, isActive and
        // isSessionActive fall back as well.
        return channel != null && channel.isConnected();
    }

    public void disconnectFromSync() {
        // Does nothing when no channel has been set.
        if (channel != null) {
            channel.disconnect();
        }
    }

    /**
     * Parameters sent with an app launch; subclasses add their own entries to the returned map.
     */
    protected HashMap<String, String> createParams(String token) {
        return new HashMap<>();
    }

    public String getChannelAlias() {
        SyncChannelConfig config = getSyncChannelConfig();
        // Null when the device type has no sync channel config.
        return config != null ? config.getChannelId() : null;
    }

    // Video commands

    public void start(VideoInfo videoInfo) {
        // Starts from position 0.
        start(videoInfo, 0);
    }

    public void start(VideoInfo videoInfo, long position) {
        // Starts here go straight to the channel; playVideo routes through this method.
        channel.sendStartVideo(videoInfo, position);
    }

    /**
     * Starts the video as start does, so each wrapper in a client's chain sees it.
     */
    @Override
    public void playVideo(VideoInfo videoInfo, long position) {
        start(videoInfo, position);
    }

    public void play(VideoInfo videoInfo) {
        // play, pause, seek and stop keep no state of their own and pass their arguments to the
        // channel unchanged.
        channel.sendPlay(videoInfo);
    }

    public void pause(VideoInfo videoInfo) {
        channel.sendPause(videoInfo);
    }

    public void seek(VideoInfo videoInfo, long position) {
        channel.sendSeek(videoInfo, position);
    }

    public void stop(VideoInfo videoInfo, String reason) {
        channel.sendStop(videoInfo, reason);
    }

    public boolean isVideoPlaying() {
        return channel != null && channel.isPlaying();
    }

    public void launchApplet(String appletId, ICommandCallback<Boolean> callback) {
        channel.launchApplet(appletId);
        // Success is reported as soon as the channel call returns, without any answer from the
        // screen.
        callback.onSuccess(true);
    }

    public void addProgressListener(ProgressListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once.
        if (listener != null && !progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    // Volume: not supported unless a subclass says so (see supportsVolume)

    public boolean isVolumeSupported() {
        // Delegates to the inherited supportsVolume. A subclass that returns true there should
        // also override isMuted and setMute, which do nothing useful here.
        return supportsVolume();
    }

    public boolean isMuted() {
        return false;
    }

    public void setMute(boolean mute) {
        Logger.d(LOG_TAG, "setMute: mute is not supported on " + this);
    }

    // App and pairing, from the device type's controllerInfo

    public boolean requiresPairing() {
        // Reads the controllerInfo requiresPairing path from the device type's config JSON,
        // passing false as the default to JSONReader.
        return JSONReader.getBoolean(screenConfig().mJson, ScreenDeviceConfig.CONFIG_REL_KEYPATH_controllerInfo_requiresPairing, false);
    }

    public boolean requiresAppInstall() {
        // Always false in the base.
        return false;
    }

    public int getNumberOfPairingDigits() {
        // Follows the inherited getPinLength.
        return getPinLength();
    }

    public int getResponsivenessCheckLevel() {
        return 0;
    }

    public String getAppID() {
        // With no device, this is the target app id of a default config.
        return screenConfig().mTargetAppId;
    }

    public void unLaunchApp(String appId) {
        Logger.d(LOG_TAG, "unLaunchApp: nothing to close for " + appId + " on " + this);
    }

    public boolean launchApp(HashMap<String, String> params, boolean retry, ConnectionChannel.ConnectionListener listener) {
        // Always returns false and never notifies the listener.
        Logger.w(LOG_TAG, "launchApp() not implemented on " + this);
        return false;
    }

    /**
     * Same check as checkAppInstalled.
     */
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        // Routed through checkAppInstalled, so a subclass overriding that method changes both.
        checkAppInstalled(callback);
    }

    public void checkPairing(ICommandCallback<Boolean> callback) {
        callback.onFailure(notImplemented("checkPairing()"));
    }

    public void confirmPairing(String pin, ICommandCallback<Boolean> callback) {
        callback.onFailure(notImplemented("confirmPairing()"));
    }

    public void isAppRunning(ICommandCallback<Boolean> callback) {
        callback.onFailure(notImplemented("isAppRunning()"));
    }

    /**
     * Closes the target app on the screen.
     */
    @Override
    public void closeApp(ICommandCallback<Boolean> callback) {
        // In the base, unLaunchApp only logs, so success is reported without anything being closed
        // on the screen.
        unLaunchApp(getAppID());
        callback.onSuccess(true);
    }

    @Override
    public void launchDefaultApp(ICommandCallback<Boolean> callback) {
        callback.onFailure(notImplemented("launchDefaultApp()"));
    }

    // Session and state

    public int getState() {
        // STATE_CONNECTED while the sync channel is connected; otherwise the inherited default
        // state.
        return isSyncConnected() ? STATE_CONNECTED : getDefaultState();
    }

    public boolean isActive() {
        return isSyncConnected();
    }

    public boolean isSessionActive() {
        return isActive();
    }

    public boolean isReady() {
        // True as soon as a channel is set, even before it connects.
        return channel != null;
    }

    /**
     * The install flow's calls: polling for the installed app, confirming the install, opening the
     * app's page in the screen's store, checking the install.
     */
    public void startSession(ICommandCallback<Boolean> callback) {
        // startSession, stopSession, fetchStatus and checkStatus forward their callback unchanged
        // to pollAppInstalled, confirmAppInstall, launchAppStore and checkAppInstalled
        // respectively.
        pollAppInstalled(callback);
    }

    public void stopSession(ICommandCallback<Boolean> callback) {
        confirmAppInstall(callback);
    }

    public void fetchStatus(ICommandCallback<Boolean> callback) {
        launchAppStore(callback);
    }

    public void checkStatus(ICommandCallback<Boolean> callback) {
        checkAppInstalled(callback);
    }

    /**
     * Whether the device answers at all: it does while any of its discovered services is on.
     */
    public void isDeviceResponding(ICommandCallback<Boolean> callback) {
        // With no device, the callback receives false rather than a failure.
        callback.onSuccess(device != null && device.isPoweredOn());
    }

    public void isAnyAppRunning(ICommandCallback<Boolean> callback) {
        callback.onFailure(notImplemented("isAnyAppRunning()"));
    }

}
