/*
 * Wraps an existing DeviceClient and forwards each overridden call to it with the same arguments,
 * returning its result unchanged. A subclass can therefore override only the calls it wants to
 * change and inherit pass-through behaviour for the rest. The constructor gives the wrapped
 * client's device to the base class, stores the wrapped client, and then runs the init hook. Many
 * forwarded calls first write a verbose log line naming the runtime class. Some calls, such as the
 * volume, mute, track, event and progress-listener ones, forward without logging.
 */
package tv.belsario.repackaged;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Being a DeviceClient subclass lets an instance stand in wherever a DeviceClient is accepted.
 * Only the methods overridden here are forwarded; any other inherited method runs the base-class
 * implementation built around the wrapped client's device.
 */
public class DeviceClientDelegate extends DeviceClient {

    /**
     * One tag is shared by every logged call. The class name inside each message comes from
     * getClass(), so a subclass's log lines carry its own simple name under this same tag.
     */
    private final String tag = "DeviceClientExtension";

    /**
     * The client that receives every forwarded call. It is public and not final, so code outside
     * this class can replace it after construction; getDevice reads the device of whatever client
     * is stored here at the time.
     */
    public DeviceClient delegate;

    /**
     * delegate must be non-null, because its device field is read before anything else happens.
     */
    public DeviceClientDelegate(DeviceClient delegate) {
        // The base class is built with the same device as the wrapped client, so both refer to one
        // device once construction ends.
        super(delegate.device);

        this.delegate = delegate;
        // init runs last, after delegate is set, so an override may already call through to the
        // wrapped client. Because it runs inside this constructor, a subclass's own field
        // initializers and constructor body have not yet run when its override executes.
        init();
    }

    /**
     * Empty by default, so plain wrapping adds no side effects beyond logging.
     */
    protected void init() {

    }

    @Override
    public VideoTrackStatus getTrackStatus(int index) {
        return this.delegate.getTrackStatus(index);
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig(String appId) {
        // The message names the call only; the appId value itself is not written to the log.
        Logger.v(tag, String.format("%s: getSyncChannelConfig with appId", getClass().getSimpleName()));
        return this.delegate.getSyncChannelConfig(appId);
    }

    @Override
    public void setVolume(float volume) {
        this.delegate.setVolume(volume);
    }

    @Override
    public void sendEvent(String name, JSONObject jsonObject) {
        this.delegate.sendEvent(name, jsonObject);
    }

    @Override
    public void confirmPairing(String pin, ICommandCallback<Boolean> iCommandCallback) {
        Logger.v(tag, String.format("%s: confirmPairing", getClass().getSimpleName()));
        this.delegate.confirmPairing(pin, iCommandCallback);
    }

    @Override
    public void launchAndConnect(HashMap<String, String> hashMap, boolean flag, ConnectionChannel.ConnectionListener connectionListener) {
        Logger.v(tag, String.format("%s: launchAndConnect", getClass().getSimpleName()));
        this.delegate.launchAndConnect(hashMap, flag, connectionListener);
    }

    @Override
    public void connectToSync(SyncChannelConfig config, boolean flag, IChannelProvider.IChannelStatusCallback iChannelStatusCallback) {
        Logger.v(tag, String.format("%s: connectToSync", getClass().getSimpleName()));
        this.delegate.connectToSync(config, flag, iChannelStatusCallback);
    }

    @Override
    public void addProgressListener(ProgressListener progressListener) {
        this.delegate.addProgressListener(progressListener);
    }

    @Override
    public void pause(VideoInfo videoInfo) {
        Logger.v(tag, String.format("%s: pause", getClass().getSimpleName()));
        this.delegate.pause(videoInfo);
    }

    @Override
    public void start(VideoInfo videoInfo, long position) {
        // This overload logs the start position; the single-argument start overload logs only the
        // call name.
        Logger.v(tag, String.format("%s: start with position: %d", getClass().getSimpleName(), position));
        this.delegate.start(videoInfo, position);
    }

    @Override
    public void stop(VideoInfo videoInfo, String reason) {
        // The reason is inserted with %s, so a null reason is logged as the text "null" rather
        // than failing.
        Logger.v(tag, String.format("%s: stop with reason: %s", getClass().getSimpleName(), reason));
        this.delegate.stop(videoInfo, reason);
    }

    @Override
    public void setActiveTracks(VideoInfo videoInfo, List<VideoTrackInfo> list, int index) {
        this.delegate.setActiveTracks(videoInfo, list, index);
    }

    @Override
    public void sendKey(KeyCode keyCode, ICommandCallback<Boolean> iCommandCallback) {
        Logger.v(tag, String.format("%s: sendKey with key = %s", getClass().getSimpleName(), keyCode));
        this.delegate.sendKey(keyCode, iCommandCallback);
    }

    @Override
    public void sendCommand(ICommandCallback<Boolean> iCommandCallback) {
        // Both sendCommand overloads write the same message, so the log alone does not show
        // whether a pin was passed.
        Logger.v(tag, String.format("%s: sendCommand", getClass().getSimpleName()));
        this.delegate.sendCommand(iCommandCallback);
    }

    @Override
    public void sendCommand(String pin, ICommandCallback<Boolean> iCommandCallback) {
        Logger.v(tag, String.format("%s: sendCommand", getClass().getSimpleName()));
        this.delegate.sendCommand(pin, iCommandCallback);
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> iCommandCallback) {
        Logger.v(tag, String.format("%s: checkPairing", getClass().getSimpleName()));
        this.delegate.checkPairing(iCommandCallback);
    }

    @Override
    public void setMute(boolean mute) {
        this.delegate.setMute(mute);
    }

    @Override
    public void disconnect(boolean flag, String reason) {
        // Uses Logger.d instead of the Logger.v used by the other calls, so this line follows that
        // method's level.
        Logger.d(tag, String.format("In disconnect %s", getClass().getSimpleName()));
        this.delegate.disconnect(flag, reason);
    }

    @Override
    public boolean requiresAppInstall() {
        Logger.v(tag, String.format("%s: requiresAppInstall", getClass().getSimpleName()));
        return this.delegate.requiresAppInstall();
    }

    @Override
    public void launchApplet(String appletId, ICommandCallback<Boolean> iCommandCallback) {
        Logger.v(tag, String.format("%s: launchApplet", getClass().getSimpleName()));
        this.delegate.launchApplet(appletId, iCommandCallback);
    }

    @Override
    public void removeProgressListener(ProgressListener progressListener) {
        this.delegate.removeProgressListener(progressListener);
    }

    @Override
    public void play(VideoInfo videoInfo) {
        Logger.v(tag, String.format("%s: play", getClass().getSimpleName()));
        this.delegate.play(videoInfo);
    }

    @Override
    public void seek(VideoInfo videoInfo, long position) {
        Logger.v(tag, String.format("%s: seek", getClass().getSimpleName()));
        this.delegate.seek(videoInfo, position);
    }

    @Override
    public boolean canConfirmAppInstall() {
        Logger.v(tag, String.format("%s: canConfirmAppInstall", getClass().getSimpleName()));
        return this.delegate.canConfirmAppInstall();
    }

    @Override
    public boolean launchApp(HashMap<String, String> hashMap, boolean flag, ConnectionChannel.ConnectionListener connectionListener) {
        // Unlike launchAndConnect, this call hands the wrapped client's boolean result straight
        // back to the caller.
        Logger.v(tag, String.format("%s: launchApp", getClass().getSimpleName()));
        return this.delegate.launchApp(hashMap, flag, connectionListener);
    }

    @Override
    public String getAppID() {
        Logger.v(tag, String.format("%s: getAppID", getClass().getSimpleName()));
        return this.delegate.getAppID();
    }

    @Override
    public void unLaunchApp(String appId) {
        Logger.v(tag, String.format("%s: unLaunchApp", getClass().getSimpleName()));
        this.delegate.unLaunchApp(appId);
    }

    @Override
    public void start(VideoInfo videoInfo) {
        Logger.v(tag, String.format("%s: start", getClass().getSimpleName()));
        this.delegate.start(videoInfo);
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> iCommandCallback) {
        Logger.v(tag, String.format("%s: isAppInstalled", getClass().getSimpleName()));
        this.delegate.isAppInstalled(iCommandCallback);
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> iCommandCallback) {
        Logger.v(tag, String.format("%s: checkAppInstalled", getClass().getSimpleName()));
        this.delegate.checkAppInstalled(iCommandCallback);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> iCommandCallback) {
        Logger.v(tag, String.format("%s: pollAppInstalled", getClass().getSimpleName()));
        this.delegate.pollAppInstalled(iCommandCallback);
    }

    @Override
    public boolean requiresPairing() {
        Logger.v(tag, String.format("%s: requiresPairing", getClass().getSimpleName()));
        return this.delegate.requiresPairing();
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> iCommandCallback) {
        Logger.v(tag, String.format("%s: confirmAppInstall", getClass().getSimpleName()));
        this.delegate.confirmAppInstall(iCommandCallback);
    }

    @Override
    public boolean isVideoPlaying() {
        Logger.v(tag, String.format("%s: isVideoPlaying", getClass().getSimpleName()));
        return this.delegate.isVideoPlaying();
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> iCommandCallback) {
        Logger.v(tag, String.format("%s: launchAppStore", getClass().getSimpleName()));
        this.delegate.launchAppStore(iCommandCallback);
    }

    @Override
    public boolean canLaunchAppStore() {
        Logger.v(tag, String.format("%s: canLaunchAppStore", getClass().getSimpleName()));
        return this.delegate.canLaunchAppStore();
    }

    /**
     * Returns number of digits required for pairing on this device
     *
     */
    @Override
    public int getNumberOfPairingDigits() {
        Logger.v(tag, String.format("%s: getNumberOfPairingDigits", getClass().getSimpleName()));
        return this.delegate.getNumberOfPairingDigits();
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> iCommandCallback) {
        Logger.v(tag, String.format("%s: cancelAppInstall", getClass().getSimpleName()));
        this.delegate.cancelAppInstall(iCommandCallback);
    }

    @Override
    public int getResponsivenessCheckLevel() {
        Logger.v(tag, String.format("%s: getResponsivenessCheckLevel", getClass().getSimpleName()));
        return this.delegate.getResponsivenessCheckLevel();
    }

    @Override
    public void isDeviceResponding(ICommandCallback<Boolean> iCommandCallback) {
        Logger.v(tag, String.format("%s: isDeviceResponding", getClass().getSimpleName()));
        this.delegate.isDeviceResponding(iCommandCallback);
    }

    @Override
    public void isAnyAppRunning(ICommandCallback<Boolean> iCommandCallback) {
        Logger.v(tag, String.format("%s: isAnyAppRunning", getClass().getSimpleName()));
        this.delegate.isAnyAppRunning(iCommandCallback);
    }

    @Override
    public SyncChannel getSyncChannel() {
        Logger.v(tag, String.format("%s: getSyncChannel", getClass().getSimpleName()));
        return this.delegate.getSyncChannel();
    }

    @Override
    public SyncChannel getChannel() {
        // getChannel and getSyncChannel are forwarded separately, so each keeps whatever meaning
        // the wrapped client gives it; only getSyncChannel is logged.
        return this.delegate.getChannel();
    }

    @Override
    public void isAppRunning(ICommandCallback<Boolean> iCommandCallback) {
        Logger.v(tag, String.format("%s: isAppRunning", getClass().getSimpleName()));
        this.delegate.isAppRunning(iCommandCallback);
    }

    @Override
    public float getVolume() {
        // Volume, mute and connection-state queries pass through silently.
        return this.delegate.getVolume();
    }

    @Override
    public boolean isMuted() {
        return this.delegate.isMuted();
    }

    @Override
    public boolean isVolumeSupported() {
        return this.delegate.isVolumeSupported();
    }

    @Override
    public boolean isConnected() {
        return this.delegate.isConnected();
    }

    @Override
    public boolean isSyncConnected() {
        return this.delegate.isSyncConnected();
    }

    @Override
    public void disconnectFromSync() {
        Logger.v(tag, String.format("%s: disconnectFromSync", getClass().getSimpleName()));
        this.delegate.disconnectFromSync();
    }

    @Override
    public String getChannelAlias() {
        Logger.v(tag, String.format("%s: getChannelAlias", getClass().getSimpleName()));
        return this.delegate.getChannelAlias();
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        Logger.v(tag, String.format("%s: getSyncChannelConfig", getClass().getSimpleName()));
        return this.delegate.getSyncChannelConfig();
    }

    @Override
    public String toString() {
        // Returns the wrapped client's text, so logs and debuggers show the inner client rather
        // than this wrapper.
        return this.delegate.toString();
    }

    public ScreenDevice getDevice() {
        // Reads the device from the current delegate on each call, so the result follows a
        // replaced delegate rather than staying with the device handed to the base class at
        // construction.
        return delegate.device;
    }
}
