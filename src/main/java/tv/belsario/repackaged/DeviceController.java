/*
 * Provides the shared base for screen-device controllers. Capability and state getters read a
 * DeviceCategory snapshot that setDeviceCategory stores. Video commands and session events such as
 * onConnected, onProgress and onStopped pass straight to the SyncChannel held in channel.
 * Device-specific operations, such as install checks, key sending and launchAndConnect, fail by
 * default with an ABSTRACT_METHOD_NOT_IMPLEMENTED error through the caller's callback or listener,
 * so a subclass overrides only what its device supports. The channel must be assigned before any
 * forwarding method runs, because most of them use it without a null check.
 */
package tv.belsario.repackaged;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Base controller for a screen device; forwards video commands and events to its channel.
 */
public abstract class DeviceController implements RemoteCommandTarget, AppInstallChecker, VideoPlaybackTarget, SessionControl,
	DeviceSessionListener {

	private final String LOG_TAG = "DeviceController";

	/**
	 * Connection state codes; getDefaultState reports STATE_IDLE unless a subclass overrides it.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_DISCONNECTED = 3;

	/**
	 * Public and assigned outside this class. The forwarding methods, sendEvent and
	 * unregisterChannel use it directly, and hasVideoTrackStatus is the only method here that
	 * tests it for null.
	 */
	public SyncChannel channel;
	/**
	 * Set by the constructor. toString reads its device type, manufacturer, model, IP and ID, so
	 * it must be non-null whenever the controller is logged.
	 */
	public ScreenDevice deviceInfo;

	/**
	 * Null until setDeviceCategory is called. The getters then log and return false or 0.
	 */
	protected DeviceCategory deviceCategory;

	/**
	 * Only records the device; channel and deviceCategory stay null until they are assigned later.
	 */
	public DeviceController(final ScreenDevice device) {
		this.deviceInfo = device;
	}

	@Override
	public boolean canConfirmAppInstall () {
		// Read once into a local, so a concurrent setDeviceCategory cannot swap it between the
		// null check and the field read.
		DeviceCategory category = this.deviceCategory;
		if (category == null) {
			Logger.wtf();
			return false;
		}
		return category.canConfirmAppInstall;
	}

	/**
	 * Unlike the other category getters this one does not log. A missing category or screenClass
	 * simply yields false, and only GoogleCastScreen counts as the video channel.
	 */
	public boolean isUsingVideoChannel() {
		DeviceCategory category = this.deviceCategory;
		return (category != null
				&& category.screenClass != null
				&& category.screenClass.equals(GoogleCastScreen.class));
	}

	@Override
	public boolean isConnected() {
		DeviceCategory category = this.deviceCategory;
		if (category == null) {
			Logger.wtf();
			return false;
		}

		return category.connected;
	}


	@Override
	public boolean isChannelAvailable() {
		// Throws NullPointerException while channel is unset, unlike hasVideoTrackStatus, which
		// tests for null.
		return getChannel().isAvailable();
	}

	@Override
	public boolean canLaunchAppStore() {
		DeviceCategory category = this.deviceCategory;

		if (category == null) {
			Logger.wtf();
			return false;
		}

		return category.canLaunchAppStore;
	}


	@Override
	public boolean isIdle() {
		DeviceCategory category = this.deviceCategory;

		if (category == null) {
			Logger.wtf();
			return false;
		}

		return category.idle;
	}

	@Override
	public int getPinLength() {
		DeviceCategory category = this.deviceCategory;
		// 0 means no PIN length is known yet; the LG controller falls back to this value.
		if (category == null) {
			Logger.wtf();
			return 0;
		}

		return category.pinLength;
	}

	public boolean isPaused() {
		DeviceCategory category = this.deviceCategory;
		if (category == null) {
			Logger.wtf();
			return false;
		}

		return category.paused;
	}

	public boolean isStarted() {
		DeviceCategory category = this.deviceCategory;
		if (category == null) {
			Logger.wtf();
			return false;
		}

		return category.started;
	}

	public VideoTrackStatus getVideoTrackStatus(int index) {
		// Makes the same channel call as getTrackStatus, so index takes the same track-type codes.
		return channel.getTrackStatus(index);
	}

	public void setTracks(final VideoInfo videoInfo,
												final List<VideoTrackInfo> selectedTracks,
												final int orientation) {
		// orientation becomes the channel's third argument; setActiveTracks fills it with the
		// track type.
		channel.setTracks(videoInfo,selectedTracks, orientation);
	}

	/**
	 * The last status the channel received for a track type (1 captions, 2 audio), or null.
	 */
	public VideoTrackStatus getTrackStatus(int trackType) {
		return channel.getTrackStatus(trackType);
	}

	/**
	 * True when the controller has a sync channel to report track status through.
	 */
	public boolean hasVideoTrackStatus() {
		return getChannel() != null;
	}

	/**
	 * Captions can be chosen once the channel has reported a caption track status.
	 */
	public boolean isClosedCaptionsSupported() {
		// The && stops before getTrackStatus when there is no channel, so a controller without a
		// channel reports false instead of throwing.
		return hasVideoTrackStatus() && getTrackStatus(1) != null;
	}

	/**
	 * Selects the audio or caption tracks (trackType) of the video playing on the screen.
	 */
	public void setActiveTracks(VideoInfo videoInfo, List<VideoTrackInfo> tracks, int trackType) {
		// The track type travels in setTracks' orientation parameter, e.g. 2 for audio tracks.
		setTracks(videoInfo, tracks, trackType);
	}

	/**
	 * Starts the video on the screen at position (ms).
	 */
	public void playVideo(VideoInfo videoInfo, long position) {
		channel.sendStartVideo(videoInfo, position);
	}

	/**
	 * Whether the target app is available (installed) on the screen; same check as
	 * checkAppInstalled.
	 */
	public void isAvailable(final ICommandCallback<Boolean> callback) {
		checkAppInstalled(callback);
	}

	/**
	 * A device whose app install can be confirmed from the phone gets the install card.
	 */
	public boolean isInstallCardSupported() {
		return canConfirmAppInstall();
	}

	/**
	 * Sends the remote's select key, e.g. to confirm an app install on the screen.
	 */
	public void sendSelectCommand(final ICommandCallback<Boolean> callback) {
		// The base sendKey always fails with ABSTRACT_METHOD_NOT_IMPLEMENTED, so this works only
		// where a subclass overrides sendKey.
		sendKey(KeyCode.KEY_CODE_SELECT, callback);
	}

	@Override
	public void checkAppInstalled(final ICommandCallback<Boolean> callback) {
		// Default for devices that cannot check installation: the callback always gets a failure
		// and never a success, and isAvailable inherits this result.
		callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Is app installed check is not implemented"));
	}

	@Override
	public void pollAppInstalled(final ICommandCallback<Boolean> callback) {
		callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "pollAppInstalled() not implemented"));
	}

	@Override
	public void launchAppStore(final ICommandCallback<Boolean> callback) {
		callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "launchAppStore() not implemented"));
	}

	/**
	 * Abstract: every concrete controller must implement closing the app and launching the default
	 * app.
	 */
	public abstract void closeApp(ICommandCallback<Boolean> callback);

	public abstract void launchDefaultApp(ICommandCallback<Boolean> callback);

	@Override
	public void cancelAppInstall(final ICommandCallback<Boolean> callback) {
		callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "cancelAppInstall() not implemented"));
	}

	@Override
	public void confirmAppInstall(final ICommandCallback<Boolean> callback) {
		callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED",  "confirmAppInstall() not implemented"));
	}

	public void sendKey(final KeyCode key, final ICommandCallback<Boolean> callback) {
		callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "sendKey: invoked on device that doesn't implement it."));
	}

	@Override
	public void sendCommand(ICommandCallback<Boolean> callback) {
		// No-argument variant; the LG controller maps it to a connection check.
		callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Check pairing is not implemented"));
	}

	@Override
	public void sendCommand(String data, ICommandCallback<Boolean> callback) {
		// Variant carrying data; the LG controller sends it as the pairing PIN.
		callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Confirm pairing is not implemented"));
	}

	public SyncChannel getChannel() {return this.channel; }

	/**
	 * The listener, enable and volume hooks do nothing here, which matches supportsVolume
	 * returning false and getVolume returning 0.
	 */
	public void addListener(final ProgressListener progressListener) {}

	public void removeListener(final ProgressListener progressListener) {}

	public void setEnabled(boolean enabled) {}

	public void setVolume(float volume) {}

	public void sendEvent(String event, JSONObject data) {
		Logger.d(LOG_TAG, "Send event = " + event + " with data = " + data);
		// Logs the event and payload before sending; channel must already be set.
		this.channel.sendEvent(event, data);
	}

	public boolean supportsVolume() {
		return false;
	}

	public float getVolume() {
		return 0.0f;
	}

	public void launchAndConnect(HashMap<String, String> params, boolean retry, ConnectionChannel.ConnectionListener listener) {
		// The failure goes to the listener rather than being thrown, so callers get one
		// onConnectionFailure call from this default.
		listener.onConnectionFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "launchAndConnect() not implemented"));
	}

	public int getDefaultState() {
		return STATE_IDLE;
	}

	public void setDeviceCategory(final DeviceCategory state) {
		// Not synchronized. Each getter copies this field into a local once per call, so it reads
		// a single consistent object.
		deviceCategory = state;
	}

	public void unregisterChannel (String id, ICommandCallback<Boolean> callback) {
		this.channel.unregister(id);
		// Success is reported as soon as unregister returns; no result is taken from the channel.
		callback.onSuccess(true);
	}

	public void disconnect(final boolean shouldStopVideo, final String disconnectReason) {
		Logger.d(LOG_TAG, "In Disconnect shouldStopVideo = " + shouldStopVideo);
		if (shouldStopVideo) {
			Logger.d(LOG_TAG, "Calling stop video");
			// The shared CurrentVideoModel stops playback before any channel teardown, using the
			// same reason.
			CurrentVideoModel.getInstance().stopVideo(disconnectReason);
		}

		// Only a user-requested disconnect tears down the channel; any other reason keeps it. The
		// match ignores case, and disconnectReason must be non-null.
		if (disconnectReason.equalsIgnoreCase("USER_INVOKED_DISCONNECT")) {
			channel.disconnect(disconnectReason);
		}
	}

	@Override
	public void onConnected (VideoInfo videoInfo) {
		this.channel.onConnected(videoInfo);
	}

	@Override
	public void onProgress (VideoInfo videoInfo, long posMillis) {

		Logger.d(LOG_TAG, String.format("START_VIDEO: Sending command on channel=%s for video=%s", this.channel.getChannelName(), videoInfo));
		// A progress report is forwarded as a start-video command at posMillis.
		this.channel.sendStartVideo(videoInfo, posMillis);
	}

	@Override
	public void onDisconnected (VideoInfo videoInfo) {
		this.channel.onDisconnected(videoInfo);
	}

	@Override
	public void onStopped (VideoInfo videoInfo) {
		this.channel.onStopped(videoInfo);
	}

	@Override
	public void onError(VideoInfo videoInfo, String errorReason) {
		this.channel.onError(videoInfo, errorReason);
	}

	@Override
	public void onPositionChanged (VideoInfo videoInfo, long pos) {
		this.channel.onPositionChanged(videoInfo, pos);
	}

	@Override
	public String toString() {
		// Produces a one-line summary for logs; all six values come from deviceInfo.
		return String.format("[Device TYP:%s MAN:%s MOD:%s IP:%s MOD#:%s ID:%s]"
				,this.deviceInfo.getDeviceType().typeName
				,this.deviceInfo.manufacturer
				,this.deviceInfo.modelName
				,deviceInfo.internalIp
				,deviceInfo.modelNumber
				,deviceInfo.deviceId);
	}

	/**
	 * With SOURCE retention the annotation is dropped at compile time. It has no members, so it
	 * only marks declarations for readers and tools.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ConnectionSource {
	}

}
