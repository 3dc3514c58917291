/*
 * Adapts an LG webOS TV to DeviceClient by delegating to a WebOsDevice built from the device's
 * config and its LG_WEBOS SSDP service. launchApp stores the caller's listener, wakes the TV with
 * the configured key, and asks launchRedirectApp whether the app is running. If it is, the
 * connector waits in one-second rounds for the sync channel to become CONNECTED. If it is not, or
 * the wait runs out, the web app is launched with the device id added to the params. The
 * constructor also asks for the OS version, which getNumberOfPairingDigits compares against a
 * configured minimum.
 */
package tv.belsario.repackaged;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 DeviceClient for LG WebOSTV TvApp implementation
 */
public class LgWebOsConnector extends DeviceClient implements UpdateListener {

	private static final String TAG = "z6";

	/**
	 * Minimum version used when reading it from the system config throws.
	 */
	private static final String DEFAULT_WEBOS_VERSION = "4.1.0";
	private static final String DEFAULT_WAKE_KEY = "0";

    private WebOsDevice webOsClient;

    private ScreenDeviceConfig deviceConfig;
	private String appId;
	/**
	 * Null until the device-info reply arrives. It is then the payload's deviceOSVersion, or ""
	 * when that is absent.
	 */
	private String webOsVersion;
	/**
	 * Holds the listener for the current launchApp. Most paths null it after reporting so it
	 * fires once. launchWebApp's callbacks report without clearing it.
	 */
	private ConnectionChannel.ConnectionListener pendingCallback;

	public LgWebOsConnector(ScreenDevice device) {
		super(device);
		setAppId(device.getScreenDeviceConfig().mPackageName);

		deviceConfig = device.getScreenDeviceConfig();
	
		// The cast throws ClassCastException if the LG_WEBOS service entry is not an
		// SsdpServiceInstance.
		webOsClient = new WebOsDevice(deviceConfig,
				(SsdpServiceInstance)device.services.get(DiscoveryProtocol.LG_WEBOS));

		// The version arrives asynchronously, so getNumberOfPairingDigits depends on this reply having
		// come back.
		requestWebOsVersion();
	}

	private String parseWebOsVersion(JSONObject webOsResponse) {

		JSONObject payload = webOsResponse.optJSONObject("payload");

		if (payload != null) {
			// optString returns "" when the key is missing, so {"payload":{}} yields "" and
			// {"payload":{"deviceOSVersion":"4.1.0"}} yields "4.1.0".
			return payload.optString("deviceOSVersion");
		}

		return "";
	}

	private void checkRunningApp(final HashMap<String, String> hashMap) {
		Logger.v(TAG, "Checking if app is running");
		// The Boolean from launchRedirectApp is taken as whether the app is already running.
		webOsClient.launchRedirectApp(new ICommandCallback<Boolean>() {
            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Call to check current running app failed!");
                if (pendingCallback != null) {
                    pendingCallback.onConnectionFailure(error);
                    pendingCallback = null;
                }
            }

            @Override
            public void onSuccess(Boolean isRunning) {
		        Logger.v(TAG, "IsWebAppRunning response=" + isRunning);
                if (isRunning) {
                    Logger.v(TAG, "App seems to be already running. Checking sync ...");
                    // App seems to be running; wait for a sync hello before
                    // declaring the connection successful
                    startSyncTimer(hashMap);
                } else {
                    Logger.v(TAG, "App is not running. Launching it ...");
                    // Start app from scratch
                    launchWebApp(hashMap);
                }
            }
        });
    }

	private void startSyncTimer(HashMap<String, String> p) {
		Logger.v(TAG, "Launching timer to check sync");

		Timer timer = new Timer();
		SyncWaitTask task = new SyncWaitTask(timer, p);
		// Each call gets its own Timer thread. The first check runs immediately, then once a
		// second.
		timer.scheduleAtFixedRate(task, 0, 1000);
	}

	private final class SyncWaitTask extends TimerTask {

		Timer timer;
		/**
		 * Rounds are counted only while the channel is not CONNECTED. Ticks at 0 to 3 s raise
		 * round to 4; the tick at 4 s sees round == 4 and launches the app.
		 */
		private final int maxRounds = 4;
		private int round;
		private HashMap<String, String> params;
		/**
		 * Guards the tick that may already be running when cancel is called.
		 */
		private boolean done;

		public SyncWaitTask(Timer t, HashMap<String, String> params) {
			round = 0;
			this.timer = t;
			done = false;
			this.params = params;
		}

		@Override
		public void run() {
			if (!done) {
				if (channel.getConnectionState() == SyncChannel.ConnectionState.CONNECTED) {
					// Do not launch app
					Logger.v(TAG, "Declaring app launch success because we got sync hello");
					done = true;
					timer.cancel();
					if (pendingCallback != null) {
						pendingCallback.onConnectionSuccess();
						pendingCallback = null;
					}
				} else {
					// Check for sync again
					if (round < maxRounds) {
						round++;
						Logger.v(TAG, "No sync hello yet, starting wait round = " + round + "(" + maxRounds + ")");
						return;
					} else {
						// Done with all rounds of sync wait, give up and
						// launch the app
						Logger.v(TAG, "Timer expired. Terminating current app ...");
						done = true;
						timer.cancel();
						launchWebApp(params);
					}
				}
			}
		}
	}

	private void launchWebApp(HashMap<String, String> p) {
		Logger.v(TAG, "Invoking launchWebApp ...");
		if (p == null) {
			p = new HashMap<>();
		}

		// Overwrites any "deviceid" already in the map and changes the caller's map in place.
		p.put("deviceid", deviceInfo.deviceId);
		webOsClient.launchWebApp(p, new ICommandCallback<Boolean>() {
            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                if (pendingCallback != null) {
                    pendingCallback.onConnectionFailure(error);
                }
            }

            @Override
            public void onSuccess(Boolean t) {
                Logger.v(TAG, "App launched, waiting for hello rsp");
                if (pendingCallback != null) {
                    // Success is reported once the launch call succeeds, without waiting for the
                    // sync hello.
                    pendingCallback.onConnectionSuccess();
                }
            }
        });

	}

	/**
	 * Falls back to the redirect id when the value is empty or starts with "tv.belsario", ignoring
	 * case.
	 */
	private void setAppId(String appId) {
		// Set default values
		this.appId = "com.lgsmartplatform.redirect.clasptvlg";
		if (!TextUtils.isEmpty(appId)) {
			// If the package starts with tv.belsario, then treat it as invalid
			if (!appId.toLowerCase().startsWith("tv.belsario")) {
				this.appId = appId;
			}
		}
	}

	private String getMinVersionFor8DigitPin() {

		String lgWebOSMinVersionFor8DigitPin = DEFAULT_WEBOS_VERSION;
		// Any exception from the config lookup falls back to DEFAULT_WEBOS_VERSION.
		try {
			lgWebOSMinVersionFor8DigitPin = ConfigManager.getInstance().getSystemConfig().getLGWebOSVersionFor8DigitPinCode();
		} catch (Exception e) {
			// Look at default version instead
		}

		Logger.v(TAG, String.format(Locale.US, "Using version %s as minimum for 8 digit pairing", lgWebOSMinVersionFor8DigitPin));

		return lgWebOSMinVersionFor8DigitPin;
	}

	private String getWakeUpKey() {

	    String lgWebOSWakeUpKey = DEFAULT_WAKE_KEY;

	    // Any exception from the config lookup falls back to DEFAULT_WAKE_KEY.
	    try {
            lgWebOSWakeUpKey = ConfigManager.getInstance().getSystemConfig().getLGWebOSWakeUpKey();
        } catch (Exception e) {
	        // fall through
        }
        return lgWebOSWakeUpKey;
    }

	private void requestWebOsVersion() {
        webOsClient.getDeviceInfo(new ICommandCallback<JSONObject>() {
            @Override
            public void onFailure(BelsarioError error) {
                // On failure only a log entry is written, and webOsVersion stays null.
                String errorMsg = error != null ? error.getMessage() : "Unknown error";
                Logger.e(TAG, "Failure requesting LG WebOS version: " + errorMsg);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject != null) {
                    webOsVersion = parseWebOsVersion(jsonObject);
                    Logger.e(TAG, "Requested LG WebOS version: " + webOsVersion);
                } else {
                    Logger.e(TAG, "Error requesting LG WebOS version: empty response");
                }
            }
        });

    }

    public void sendKey(String type, ICommandCallback<Boolean> cb) {
        webOsClient.sendKey(type, cb);
    }

    @Override
    public void onUpdate(MetricsCallback rr) {
        // Forwards the metrics callback to WebOsDevice as its listener.
        webOsClient.setListener(rr);
    }

    // --------------------------------------------------------------------------
	// DeviceClient overrides

    @Override
    public void checkPairing(ICommandCallback<Boolean> cb) {
        // The pairing check is the WebOsDevice connection check.
        webOsClient.checkConnection(cb);
    }

    @Override
	public int getResponsivenessCheckLevel() {
		// Level 0 makes DisconnectionMonitor skip the app check, so only sync is monitored.
		return 0;
	}

    @Override
    public boolean launchApp(final HashMap<String, String> map,
                      final boolean mustBeAlreadyRunning,
                      ConnectionChannel.ConnectionListener connectionListener) {
        // The running state cannot be known up front, so this case always reports failure and
        // still returns true.
        if (mustBeAlreadyRunning) {
            // We don't know if it is running
            if (connectionListener != null) {
                connectionListener.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
            }
            return true;
        }

        // The listener is stored before waking the TV so every async branch reports to it. A
        // second launchApp call replaces it, so callbacks from the first then reach the second
        // listener.
        this.pendingCallback = connectionListener;
        Logger.v(TAG, "Waking up TV");
        String wakeUpKey = getWakeUpKey();
        this.webOsClient.wakeupAndEnter(wakeUpKey, false, new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean s) {
				Logger.v(TAG, "Wake up onSuccess(): isAwake = " + s);
				// A false wake result is reported as a failure, without checking the app.
				if (s) {
                    checkRunningApp(map);
				} else {
                    if (pendingCallback != null) {
                        BelsarioError error = BelsarioError.newError("GENERIC_ERROR", "App is not awake");
                        pendingCallback.onConnectionFailure(error);
                        pendingCallback = null;
                    }
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.v(TAG, "Wake up onFailure()");
                if (pendingCallback != null) {
                    pendingCallback.onConnectionFailure(error);
                    pendingCallback = null;
                }
			}
		});
        return true;
    }
    
    @Override
	public void isAvailable(final ICommandCallback<Boolean> c) {
		// Answers true synchronously, without contacting the TV.
		c.onSuccess(true);
	}

	@Override
	public void isAppRunning(final ICommandCallback<Boolean> c) {
		// Checks by the id chosen in setAppId; checkAppReady makes the same call.
		webOsClient.isAppRunning(appId, c);
	}

	public void checkAppReady(ICommandCallback<Boolean> c) {
		webOsClient.isAppRunning(appId, c);
	}
	
	/**
	 * Uses 8 digit pairing codes on webOS versions that support them.
	 */
	@Override
	public int getNumberOfPairingDigits() {
		// webOsVersion may still be null if the version reply has not come back. An
		// IllegalArgumentException from the comparison is logged and falls through to the
		// superclass digit count.
		try {
			if (Version.isAtLeast(webOsVersion, getMinVersionFor8DigitPin())) {
				return 8;
			}
		} catch (IllegalArgumentException e) {
			Logger.w(TAG, e.getMessage());
		}
		return super.getNumberOfPairingDigits();
	}

	@Override
	public SyncChannelConfig getSyncChannelConfig() {
		// Builds a new channel config on each call, with the literal "device_id".
		SyncChannelConfig vc = SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
		return vc;
	}
}
