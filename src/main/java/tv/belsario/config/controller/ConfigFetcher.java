/*
 * Builds request URLs for the config service and runs network commands that fetch the app config,
 * the applet config, and the external IPv4 and IPv6 addresses, storing results in a static
 * ConfigDB. Every URL except the IPv6 one starts from getBaseURL, which reads the static urlMode
 * and proxyConfigServiceHost, so those must be set before a fetch for it to use them. The main
 * config and IPv6 fetches wrap their command in an ExponentialRetriesCommand that stops retrying
 * on HTTP_4XX_ERROR, while the applet and IPv4 fetches use the command's own retry count. Outcomes
 * reach the caller only through the supplied ICommandCallback.
 */
package tv.belsario.config.controller;

import android.util.Pair;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.URLMode;
import tv.belsario.config.api.applet.AppletConfig;
import tv.belsario.config.api.applet.AppletResponseParser;
import tv.belsario.config.controller.commands.FetchAppletConfigCommand;
import tv.belsario.config.controller.commands.FetchConfigCommand;
import tv.belsario.config.controller.commands.FetchExternalIPAddressCommand;
import tv.belsario.config.controller.commands.FetchIPv6AddressCommand;
import tv.belsario.utils.Command;
import tv.belsario.utils.ExponentialRetriesCommand;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ConfigFetcher {

	private static final String LOG_TAG = "ConfigFetcher";
	
	private static ConfigDB configDB = new ConfigDB();
	
	public static URLMode urlMode = URLMode.PRODUCTION;
	/**
	 * Read only when urlMode is PROXY_HOST; null or empty leaves the base URL unchanged.
	 */
	public static String proxyConfigServiceHost = null;
	
	/**
	 * Returns the base URL paired with the host it replaced; the second value is non-null only in
	 * PROXY_HOST mode with a non-empty proxy host and a parsable base URL.
	 */
	private static Pair<String, String> getBaseURL() {
		String baseURL = ConfigConstants.getBaseURLForConfig(urlMode);
		String originalHost = null;
		
		// If we are in PROXY_HOST mode, replace the host portion of the base URL
		// with the configured proxy host
		if (urlMode == URLMode.PROXY_HOST) {
			if (proxyConfigServiceHost != null && !proxyConfigServiceHost.isEmpty()) {
				try {
					// Parse the original URL to get the host
					URL originalUrl = new URL(baseURL);
					originalHost = originalUrl.getHost();
					
					// Replace the host portion with the proxy host
					baseURL = baseURL.replace(originalHost, proxyConfigServiceHost);
					Logger.d(LOG_TAG, "Using proxy host: " + proxyConfigServiceHost + " instead of original host: " + originalHost);
				} catch (MalformedURLException e) {
					Logger.e(LOG_TAG, "Failed to parse base URL", e);
				}
			}
		}
		
		return new Pair<>(baseURL, originalHost);
	}

	/*
	 * Belsario Config URL formed as /apps/:APP_ID/:deviceType
	 * Examples:
	 * /apps/1234/screen/firetv
	 */
	public static Pair<String, String> buildConfigUrl(String destDevice) {
		// Current time in milliseconds goes into the query string, so successive calls normally
		// produce different URLs.
		long seed = Calendar.getInstance().getTimeInMillis();
		Pair<String, String> baseURLResult = getBaseURL();
		String baseURL = baseURLResult.first;
		String originalHost = baseURLResult.second;
		
		String url = String.format(
				"%s/apps/%s/%s?seed=%d&remote_device_id=%s",
				baseURL,
				configDB.getAppId(),
				getDeviceTypePath(destDevice),
				seed,
				ConfigManager.getInstance().getDeviceID());
		
		// Return a Pair with the full URL on the left and the original host on the right
		return new Pair<>(url, originalHost);
	}
	
	/**
	 * Checks are independent but the three values are distinct, so at most one matches; null or
	 * any other type gives "unknown/unknown", and "android_tv" maps to the sony_android_tv path.
	 */
	private static String getDeviceTypePath(String deviceType) {
		
		String devicePath = "unknown/unknown";

		if ("firetv".equals(deviceType)) {
			devicePath = "screen/firetv";
		}

		if ("android_tv".equals(deviceType)) {
			devicePath = "screen/sony_android_tv";
		}
		
		if ("android".equals(deviceType)) {
			devicePath = "remote/android";
		}
		
		return devicePath;
	}
	
	private static String buildAppletConfigURL() {
		return String.format(
				"%s/apps/%s/applet/firetv",
				getBaseURL().first,
				configDB.getAppId());
	}
	
	public static void fetch(final ICommandCallback<Boolean> callback) {

		// Relies on IDUtils.setMyDeviceType having been called; otherwise the path is
		// "unknown/unknown".
		final Pair<String, String> urlAndHost = buildConfigUrl(IDUtils.getMyDeviceType());
		final String url = urlAndHost.first;
		final String originalHost = urlAndHost.second;
		Logger.v(LOG_TAG, "fetch url = " + url);

		FetchConfigCommand fetchConfigCommand = new FetchConfigCommand(url, originalHost);
		// Each attempt may take 8 seconds, while the retry wrapper allows up to 7 retries within 2
		// minutes overall.
		fetchConfigCommand.setTimeout(8 * 1000);

		ExponentialRetriesCommand<String, BelsarioError> command = new ExponentialRetriesCommand<String, BelsarioError>(
				fetchConfigCommand);
		command.setRetries(7, new Command.ICommandRetryDelegate() {

			@Override
			public boolean shouldRetry(BelsarioError returnCode) {
				Logger.d(LOG_TAG, "shouldRetry received error=" + returnCode);
				String retCode = returnCode.getError();
				// A null error code is treated as retryable; only HTTP_4XX_ERROR ends retrying
				// early.
				return retCode == null || !retCode.equals("HTTP_4XX_ERROR");
			}
		}).setTimeout(2 * 60 * 1000);

		command.execute(new ICommandCallback<String>() {
			
			@Override
			public void onSuccess(String responseJSON) {
				try {
					Logger.d(LOG_TAG, "Config fetch successful");

					ConfigResponseParser parser = new ConfigResponseParser();
					// A parse exception turns a network success into a failure carrying the
					// exception message, so the caller never gets true for an unparsable response.
					parser.parse(responseJSON);
					
					callback.onSuccess(true);
				} catch (Exception e) {
					Logger.e(LOG_TAG,
							"Failed parsing JSON response with a recoverable exception. Getting into recovery mode.");
					callback.onFailure(BelsarioError.newError(e.getMessage()));
				}
			}

			public void onFailure(BelsarioError returnCode) {
				Logger.d(LOG_TAG, "Config fetch failed for url= " + url
						+ " with error=" + (returnCode != null ? returnCode.getMessage() : "UNKNOWN"));
				callback.onFailure(returnCode);
			}
		});

	}
	
	public static void fetchAppletConfig(final ICommandCallback<AppletConfig> callback) {
		
		final String url = buildAppletConfigURL();
		Logger.d(LOG_TAG, "Fetching applet config with url = " + url);
		
		FetchAppletConfigCommand fetchCommand = new FetchAppletConfigCommand(url);

		// Up to 60 retries within one minute; no retry delegate, so every error kind is retried.
		fetchCommand.setRetries(60).setTimeout(1 * 60 * 1000).execute(new ICommandCallback<String>() {
			
			@Override
			public void onSuccess(String jsonResponse) {
				Logger.d(LOG_TAG, "Applet config fetch succeeded!");
				
				// Unlike fetch, a parser exception here is not caught, and onSuccess of the caller
				// is then skipped.
				AppletConfig appletConfig = new AppletResponseParser().parse(jsonResponse);
		
				// Stored before notifying the caller, so the callback can read the new value from
				// the database.
				configDB.setAppletConfig(appletConfig);
				callback.onSuccess(appletConfig);
			}
			
			public void onFailure(BelsarioError returnCode) {
				Logger.d(LOG_TAG, "Applet config fetch failed for url = " + url + "with error = " + (returnCode != null ? returnCode.getMessage() : "UNKNOWN"));
				callback.onFailure(returnCode);
			}
		});
	}
	
	public static void fetchExternalIPV4Address(final ICommandCallback<Boolean> callback) {
		
		final String url = buildIPV4AddressUrl();
		Logger.d(LOG_TAG, "Fetching External IP config with url = " + url);
		
		FetchExternalIPAddressCommand fetchCommand = new FetchExternalIPAddressCommand(url);

		fetchCommand.setRetries(60).setTimeout(1 * 60 * 1000).execute(new ICommandCallback<String>() {
			
			@Override
			public void onSuccess(String externalIPAddress) {
				Logger.d(LOG_TAG, "External IP Address fetched: " + externalIPAddress);
				
				// Saved first so the caller's onSuccess sees the stored address; the callback only
				// reports true, not the address.
				configDB.setExternalIPV4Address(externalIPAddress);
				callback.onSuccess(true);
			}
			
			public void onFailure(BelsarioError returnCode) {
				Logger.d(LOG_TAG, "External IP Address fetch failed for url = " + url + "with error = " + (returnCode != null ? returnCode.getMessage() : "UNKNOWN"));
				callback.onFailure(returnCode);
			}
		});
	}

	public static void fetchIPv6Address(final ICommandCallback<String> callback) {

		final String url = buildIPv6AddressUrl();
		Logger.v(LOG_TAG, "Fetching IPv6 url = " + url);

		FetchIPv6AddressCommand fetchIPv6Command = new FetchIPv6AddressCommand(url);
		fetchIPv6Command.setTimeout(8 * 1000);

		ExponentialRetriesCommand<String, BelsarioError> retriesCommand = new ExponentialRetriesCommand<String, BelsarioError>(
				fetchIPv6Command);
		// Two retries within 20 seconds, stopping at once on HTTP_4XX_ERROR.
		retriesCommand.setRetries(2, new Command.ICommandRetryDelegate() {
			@Override
			public boolean shouldRetry(BelsarioError returnCode) {
				Logger.d(LOG_TAG, "shouldRetry received error = " + returnCode);
				return !"HTTP_4XX_ERROR".equals(returnCode.getError());
			}
		}).setTimeout(20 * 1000);

		retriesCommand.execute(new ICommandCallback<String>() {
			@Override
			public void onSuccess(String jsonIPv6Address) {
				configDB.setIPv6Address(jsonIPv6Address);
				callback.onSuccess(jsonIPv6Address);
			}

			@Override
			public void onFailure(BelsarioError returnCode) {
				Logger.d(LOG_TAG, "IPv6 fetch failed for url = " + url + " with error = " + (returnCode != null ? returnCode.getMessage() : "UNKNOWN"));
				callback.onFailure(returnCode);
			}
		});
	}

	private static String buildIPV4AddressUrl() {
		return String.format("%s/ip", getBaseURL().first);
	}
	
	/**
	 * Uses its own base URL, so urlMode and the proxy host have no effect on this request.
	 */
	private static String buildIPv6AddressUrl() {
		long seed = Calendar.getInstance().getTimeInMillis();
		return String.format(
				"%s?seed=%d",
				ConfigConstants.getBaseURLForIPv6(),
				seed);
	}

	/**
	 * No-argument overload makes no network call; it only loads test config into the database.
	 */
	public static void fetch() {
		configDB.loadTestConfig();
	}

}
