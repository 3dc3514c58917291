/*
 * Controls LG webOS screens by delegating to a WebOsDevice built from the device's LG_WEBOS SSDP
 * service and its device-type config. Construction starts two asynchronous requests. One fetches
 * the webOS version that getPinLength compares with a configured minimum to choose 8-digit PINs;
 * the other rechecks pairing and only logs the result. launchApp wakes the TV with a configured
 * key, then launches the installed app with the device ID added to its parameters, whether or not
 * the wake-up succeeded.
 */
package tv.belsario.repackaged;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LgWebOsDeviceController extends DeviceClient implements UpdateListener {

	private static final String TAG = "a7";

	/**
	 * Fallback minimum version for 8-digit PINs when the system config read throws.
	 */
	private static final String DEFAULT_WEBOS_VERSION = "4.1.0";
	private static final String DEVICE_ID_KEY = "deviceid";
	/**
	 * Fallback wake-up key when the system config read throws.
	 */
	private static final String DEFAULT_WAKE_UP_KEY = "0";

	private WebOsDevice lgDevice;
	private ScreenDeviceConfig screenDeviceConfig;
	/**
	 * Null until the device info response arrives; empty when the response has no payload or
	 * version.
	 */
	private String webOsVersion;

	public LgWebOsDeviceController(ScreenDevice deviceInfo) {
		super(deviceInfo);
		this.screenDeviceConfig = deviceInfo.getDeviceType().getScreenDeviceConfig();
		// The LG_WEBOS service entry must be an SsdpServiceInstance, or this cast throws
		// ClassCastException.
		this.lgDevice = new WebOsDevice(screenDeviceConfig, (SsdpServiceInstance) deviceInfo.services.get(DiscoveryProtocol.LG_WEBOS));
		requestWebOsVersion();
		// Neither request is awaited, so webOsVersion may still be null when getPinLength first
		// runs.
		reconfirmPairing();
	}

	@Override
	public void pollAppInstalled(ICommandCallback<Boolean> callback) {
		lgDevice.waitForInstall(callback);
	}

	@Override
	public void onUpdate(final MetricsCallback callback) {
		this.lgDevice.setListener(callback);
	}

	@Override
	public boolean canConfirmAppInstall() {
		// Read from the config JSON; a missing key means true.
		return JSONReader.getBoolean(screenDeviceConfig.mJson,"controllerInfo.canConfirmAppInstall", Boolean.TRUE);
	}

	@Override
	public void launchAppStore(final ICommandCallback<Boolean> callback) {
		lgDevice.launchAppStoreAndWait(callback);
	}

	@Override
	public boolean canLaunchAppStore() {
		return JSONReader.getBoolean(screenDeviceConfig.mJson,"controllerInfo.canLaunchAppStore", Boolean.TRUE);
	}

	@Override
	public void cancelAppInstall(final ICommandCallback<Boolean> callback) {}

	@Override
	public void launchDefaultApp(final ICommandCallback<Boolean> callback) {
		lgDevice.launchDefaultApp(callback);
	}

	@Override
	public void checkAppInstalled(final ICommandCallback<Boolean> callback) {
		// Triggers a pairing recheck without waiting for its callback, then asks the device's app
		// list with the caller's callback.
		if (!lgDevice.isConnected()) {
			reconfirmPairing();
		}
		lgDevice.isAppInstalled(callback);
	}

	@Override
	public void confirmAppInstall(final ICommandCallback<Boolean> callback) {
		lgDevice.confirmAppInstall(callback);
	}

	private void launchInstalledApp(HashMap<String, String> params, final boolean retry, final ConnectionChannel.ConnectionListener
			listener) {
		Logger.v(TAG, "Invoking launchInstalledApp ...");
		if (params == null) {
			// A null map is replaced by a new one; a map from the caller is changed in place by
			// the put below.
			params = new HashMap<>();
		}
		// Stamp params with the device ID.
		params.put(DEVICE_ID_KEY, deviceInfo.deviceId);

		this.lgDevice.launchApp(params, new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean success) {
				// The listener is told of success as soon as the launch command succeeds.
				Logger.v(TAG, "App launched, waiting for hello rsp");
				if (listener != null) {
					listener.onConnectionSuccess();
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.w(TAG, "Could not launch app!");
				if (listener != null) {
					listener.onConnectionFailure(error);
				}
			}
		});
	}

	@Override
	public void sendCommand(ICommandCallback<Boolean> callback) {
		lgDevice.checkConnection(callback);
	}

	@Override
	public void sendCommand(String data, ICommandCallback<Boolean> callback) {
		Logger.v(TAG, "Confirming pin = " + data);
		this.lgDevice.sendKey(data, callback);
	}

	private String getPinCodeMinVersion() {
		String version = DEFAULT_WEBOS_VERSION;
		try {
			// Any exception from the config read is swallowed and the default is kept.
			version = ConfigManager.getInstance().getSystemConfig().getLGWebOSVersionFor8DigitPinCode();
		} catch (Exception e) {
		}
		Logger.v(TAG, String.format(Locale.US, "Using version %s as minimum for 8 digit pairing", version));
		return version;
	}
	
	private String getWakeUpKey() {
		String wakeUpKey = DEFAULT_WAKE_UP_KEY;
		try {
			return ConfigManager.getInstance().getSystemConfig().getLGWebOSWakeUpKey();
		} catch (Exception e) {
		}

		return wakeUpKey;
	}

	private void requestWebOsVersion() {
		lgDevice.getDeviceInfo(new ICommandCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject != null) {
					// Written from the callback and read later by getPinLength.
					webOsVersion = parseOsVersion(jsonObject);
					Logger.d(TAG, "Requested LG WebOS version: " + webOsVersion);
				} else {
					Logger.e(TAG, "Error requesting LG WebOS version: empty response");
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				String message = "Unknown error";
				if (error != null) {
					message = error.getMessage();
				}
				Logger.e(TAG, "Failure requesting LG WebOS version: "+ message);
			}
		});
	}

	private String parseOsVersion(JSONObject result) {
		JSONObject payload = result.optJSONObject("payload");
		if (payload != null) {
			// optString returns an empty string when the key is missing.
			return payload.optString("deviceOSVersion");
		} else {
			return "";
		}
	}

	@Override
	public int getDefaultState() {
		// 0 equals STATE_IDLE.
		return 0;
	}

	@Override
	public boolean launchApp(HashMap<String, String> params, final boolean retry, final ConnectionChannel.ConnectionListener
			listener) {
		Logger.v(TAG, "Waking up TV");
		String wakeUpKey = getWakeUpKey();

		// Wake up, then launch the app
		lgDevice.wakeupAndEnter(wakeUpKey, false, new ICommandCallback<Boolean>() {
			// always launch the app whether the wake up is a success or failure
			@Override
			public void onSuccess(Boolean jsonObject) {
				launchInstalledApp(params, retry, listener);
			}

			@Override
			public void onFailure(BelsarioError error) {
				launchInstalledApp(params, retry, listener);
			}
		});

		// Returns true at once; the real outcome reaches the listener later.
		return true;
	}

	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public int getPinLength() {
		try {
			// Example: if webOsVersion is at least the minimum, which defaults to "4.1.0", the PIN
			// has 8 digits; otherwise the base value is used, which is 0 while no DeviceCategory
			// is set.
			if (Version.isAtLeast(webOsVersion, getPinCodeMinVersion())) {
				return 8;
			}
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException from the comparison is logged, and the base length is
			// used instead.
			Logger.w(TAG, e.getMessage());
		}
		return super.getPinLength();
	}

	public void reconfirmPairing() {
		this.lgDevice.reconfirmPairing(new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean paired) {
				// A null result counts as not paired; the outcome is only logged.
				if (paired == null || !paired) {
					Logger.v(TAG, "Not paired");
				} else {
					Logger.v(TAG, "Successfully reconfirmed pairing");
				}
			}

			@Override
			public void onFailure(final BelsarioError error) {
				Logger.e(TAG, "Failure in reconfirming pairing");
			}
		});
	}
}
