/*
 * Wraps a Google Cast route found by MediaRouter as a ServiceInstance. The route constructor takes
 * the CastDevice from the route's extras and copies its id, address, name, model and port into the
 * base fields. getType sorts the device: it first asks the ConfigManager allowed-device set, the
 * config flag and matchesVizioFilters whether to return BAD_DEVICE, and otherwise picks a type
 * from the model name. Instances built from JSON have no route or cast device. copyCastDeviceFrom
 * moves both over from another instance, and summarize and dump add the cast device's text.
 */
package tv.belsario.repackaged;

import android.text.TextUtils;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;

public class GoogleCastServiceInstance extends ServiceInstance {

	// ------------------------------------------------------------------
	// Constants
	// ------------------------------------------------------------------

	public static final String TAG = "w5";
	/**
	 * Dotted path into the config JSON that getType reads. When nothing is stored there, the
	 * default of true turns the filter on.
	 */
	private static final String SHOULD_FILTER_VIZIO_PATH = "data.items.discoveryModule.scanners.googleCast.shouldFilterGooglecastOfVizioSmartcast";
	/**
	 * Dotted path to the filter array that ScreenDeviceConfig.deserializeFilters parses. When
	 * config has no array there, the single modelName filter built in matchesVizioFilters is used
	 * instead.
	 */
	private static final String VIZIO_FILTERS_PATH = "data.items.discoveryModule.scanners.googleCast.vizioSmartcastFilters";

	// ------------------------------------------------------------------
	// Fields
	// ------------------------------------------------------------------

	public MediaRouter.RouteInfo routeInfo;
	/**
	 * Null when the route's extras held no CastDevice or the instance was filled from JSON.
	 * summarize and dump then print an empty string in its place.
	 */
	public CastDevice castDevice;
	/**
	 * Stays 0 until a cast device supplies its service port, and is reset to 0 by
	 * populateFromJson.
	 */
	public int servicePort;

	// -------------------------------------------------
	// Constructors
	// -------------------------------------------------

	public GoogleCastServiceInstance() {
		this.routeInfo = null;
		this.castDevice = null;
		this.servicePort = 0;

		// Set in both constructors, so every instance reports GOOGLECAST even when it has no
		// route.
		this.serviceType = DiscoveryProtocol.GOOGLECAST;
	}

	public GoogleCastServiceInstance(MediaRouter.RouteInfo routeInfo) {
		this.routeInfo = routeInfo;

		// Without a CastDevice only serviceType is set and the identity fields keep their
		// defaults.
		castDevice = CastDevice.getFromBundle(routeInfo.getExtras());

		this.serviceType = DiscoveryProtocol.GOOGLECAST;

		if (castDevice != null) {
			this.serviceUuid = castDevice.getDeviceId();

			String hostAddress = castDevice.getInetAddress().getHostAddress();

			boolean isOnLocalNetwork = castDevice.isOnLocalNetwork();
			boolean hasIPv6Address = castDevice.hasIPv6Address();
			Logger.i(TAG, "hostAddress " + hostAddress);
			Logger.i(TAG, "isOnLocalNetwork " + isOnLocalNetwork);
			Logger.i(TAG, "hasIPv4Address " + castDevice.hasIPv4Address());
			Logger.i(TAG, "hasIPv6Address " + hasIPv6Address);

			// TextUtils.isEmpty treats null as empty too, so internalIp and mapIdInternal always
			// get a non-empty address from this point on.
			if (TextUtils.isEmpty(hostAddress)) {
				hostAddress = "0.0.0.0";
			}
			this.internalIp = hostAddress;

			this.mapIdInternal = hostAddress;
			this.isOnLocalNetwork = isOnLocalNetwork;
			this.hasIpv6 = hasIPv6Address;
			// serviceUuid and deviceId both come from getDeviceId, so they hold the same value.
			this.deviceId = castDevice.getDeviceId();
			this.deviceVersion = castDevice.getDeviceVersion();
			this.friendlyName = castDevice.getFriendlyName();
			this.modelName = castDevice.getModelName();

			this.servicePort = castDevice.getServicePort();
		}
	}

	// -------------------------------------------------
	// Utils
	// -------------------------------------------------

	public Boolean matchesVizioFilters() {
		try {
			JSONObject f = new JSONObject();
			f.put("property", "modelName");
			// Default used when config has nothing at VIZIO_FILTERS_PATH: capital letter, two
			// digits, optional letters or digits, dash, capital letter and digit, e.g. "P65-F1".
			f.put("matcher", "^[A-Z][0-9][0-9]([a-z]|[0-9])*?-[A-Z][0-9]$");
			JSONArray defaultFilters = new JSONArray();
			defaultFilters.put(f);
			// AllowedDeviceFilter.matchesServiceFilters checks this instance against the filters
			// read from config. With only the default filter, the whole modelName must match the
			// pattern, so "P65-F1X" fails because of the trailing X.
			return AllowedDeviceFilter.matchesServiceFilters(this,
					ScreenDeviceConfig.deserializeFilters(JSONReader.getJSONArray(ConfigManager.getInstance().getJson(),
							VIZIO_FILTERS_PATH, defaultFilters)));
		} catch (JSONException e) {
			Logger.e(TAG, "JSON array while checking googlecast of vizio smartcast");
			Logger.wtf();
			// A JSON error counts as no match, so getType does not mark the device as BAD_DEVICE.
			return false;
		}
	}

	// -------------------------------------------------
	// Implementation
	// -------------------------------------------------

	@Override
	protected String summarize() {
		// With no cast device the format still adds a space after the base summary.
		return String.format("%s %s", super.summarize(),
				null == castDevice ? "" : castDevice.toString());
	}

	@Override
	protected void populateFromJson(JSONObject json) {
		super.populateFromJson(json);

		try {
			// JSON holds only the base fields; a route and cast device cannot be rebuilt from it,
			// so they are reset.
			this.routeInfo = null;
			this.castDevice = null;

			this.servicePort = 0;

		} catch (Exception ex) {
			Logger.w(TAG, "Could not convert JSON to SSDPInstance");
		}
	}

	public void copyCastDeviceFrom(GoogleCastServiceInstance other) {
		// Shares routeInfo and castDevice with other rather than cloning them.
		super.copyFrom(other);

		this.routeInfo = other.routeInfo;
		this.castDevice = other.castDevice;

		this.servicePort = other.servicePort;
	}

	@Override
	public DeviceType getType() {
		// The config filter runs first and returns BAD_DEVICE when the type is allowed, the flag
		// (default true) is on and the model matches. Config errors fall through to the model-name
		// check, which ignores case.
		try {
			Set<String> allowedDeviceSet = ConfigManager.getInstance().getAllowedDeviceSet();
			if (null != allowedDeviceSet) {
				if (allowedDeviceSet.contains(DeviceType.VIZIO_SMARTCAST.typeName)) {
					if (JSONReader.getBoolean(ConfigManager.getInstance().getJson(),
							SHOULD_FILTER_VIZIO_PATH, Boolean.TRUE)) {
						if (matchesVizioFilters())
							return DeviceType.BAD_DEVICE;
					}
				}
			}
		} catch (ConfigDBException e) {
			Logger.e("LOG_TAG", "Config is not active");
			Logger.wtf();
		}
		// Reached when config is inactive, the VIZIO_SMARTCAST type is not allowed, the flag is
		// off or no filter matches. Any model name without the substring, in any letter case,
		// gives CHROMECAST.
		if (modelName.toLowerCase().contains("bravia")) {
			return DeviceType.SONY_ANDROID_TV;
		}
		return DeviceType.CHROMECAST;
	}

	@Override
	public String dump() {
		// The bracketed labels are padded to one width so the values of the three added lines
		// start in the same column.
		return super.dump() + "\n"
				+ String.format("[%s] %s", "CastDevice     ",
					null == castDevice ? "" : castDevice.toString())
				+ "\n" + String.format("[%s] %s", "IP Address     ", internalIp)
				+ "\n" + String.format("[%s] %s", "Service Port   ", servicePort)
				+ "\n" + "-----------------";
	}

}
