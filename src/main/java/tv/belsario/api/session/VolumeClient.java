/*
 * Wraps a DeviceClient so host code can ask whether volume is supported, read the mute state and
 * set muting. Every call is guarded by a null check. Only the session package can create it or
 * call detach.
 */
package tv.belsario.api.session;

import tv.belsario.repackaged.DeviceClient;

/**
 * The volume controls of a connected screen, for the host app: whether the screen's volume can be
 * controlled, and muting. Commands after detach() do nothing.
 */
public class VolumeClient {

	private DeviceClient deviceClient;

	@SuppressWarnings("unused")
	private VolumeClient() {
		// Throwing here means an instance can never exist without a DeviceClient.
		throw new RuntimeException("Must initialize VolumeClient with an instance of DeviceClient");
	}

	VolumeClient(DeviceClient deviceClient) {
		this.deviceClient = deviceClient;
	}

	void detach() {
		deviceClient = null;
	}

	public boolean isVolumeSupported() {
		return deviceClient != null && deviceClient.isVolumeSupported();
	}

	public boolean isMuted() {
		return deviceClient != null && deviceClient.isMuted();
	}

	public void setMuted(boolean muted) {
		if (deviceClient != null) {
			deviceClient.setMute(muted);
		}
	}
}
