package tv.belsario.api.session;

import org.json.JSONObject;

import tv.belsario.repackaged.CurrentVideoModel;
import tv.belsario.repackaged.ScreenDevice;
import tv.belsario.repackaged.DeviceClient;
import tv.belsario.utils.Logger;

/**
 * 
 * Object exposing operations that can be performed on a connected screen using
 * the Belsario SDK.
 * 
 */

public class BelsarioSession {

	private static final String logTag = "VZBSDK_BelsarioSession";

	private BelsarioScreen belsarioScreen;
	private VideoClient videoClient;
	private VolumeClient volumeClient;
	private DeviceClient syncChannel;
	private BelsarioEventManager belsarioEventManager;

	@SuppressWarnings("unused")
	private BelsarioSession() {
		throw new RuntimeException("Must initialize BelsarioSession with a DeviceInstance");
	}
	
	/**
	 * Volume and event clients share the device's deviceClient. The video client uses the instance
	 * returned by CurrentVideoModel.getInstance(), not state from this device.
	 */
	public BelsarioSession(ScreenDevice instance) {
		belsarioScreen = new BelsarioScreen(instance);
		volumeClient = new VolumeClient(instance.deviceController);
		videoClient = new VideoClient(CurrentVideoModel.getInstance());
		syncChannel = instance.deviceController;
		belsarioEventManager = new BelsarioEventManager(syncChannel);
	}

	/**
	 *
	 * @return the video client for video operations
	 */
	public VideoClient getVideoClient() {
		return videoClient;
	}

	/**
	 *
	 * @return the event manager for handling events
	 */
	public BelsarioEventManager getBelsarioEventManager() {
		return belsarioEventManager;
	}

	// Returns the information about the Screen
	public BelsarioScreen getBelsarioScreen() {
		return belsarioScreen;
	}

	/**
	 *
	 * @return the volume client for controlling volume
	 */
	public VolumeClient getVolumeClient() {
		return volumeClient;
	}

	/**
	 * Send event with data
	 *
	 * @param event name of the event sent to the device
	 * @param data data for the event
	 *
	 */
	@Deprecated
	public void sendEventWithName(String event, JSONObject data) {
		Logger.d(logTag, "Send event = " + event + " with data = " + data);
		belsarioEventManager.sendEventWithName(event, data);
	}

	/*
	 * Cleans up references held by the BelsarioSession instance
	 */
	void release() {
		volumeClient.detach();
		videoClient.detach();
	}
}
