/*
 * Controls one app on a DIAL device over HTTP, using the app name and the application URL from an
 * SSDP service description. Launches go through command objects that add timeouts and retries.
 * Status queries run an AppAvailabilityCheck, which GETs the app's URL, parses the XML into state
 * and appStoreUrl and stamps the update time; the query then answers from those fields. Results
 * less than two seconds old are reused unless caching is skipped. pollAppInstalled repeats the
 * check once a second until the app shows up or 180 polls have failed, and delivers the result on
 * the UI thread.
 */
package tv.belsario.repackaged;

import android.os.Handler;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ExponentialRetriesCommand;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialAppLauncher {
	public static final String TAG = "r2";
	private String dialName;
	/**
	 * Last state parsed from the device; it is reset to INVALID at the start of each availability
	 * check and set again from the response.
	 */
	private AppState state;
	/**
	 * Install URL taken from the XML when the app is INSTALLABLE, and null otherwise.
	 */
	private String appStoreUrl;
	private SsdpServiceInstance appInfo;
	/**
	 * A state younger than this many milliseconds is answered from cache.
	 */
	private final long cacheTimeoutMs = 2000;
	private final int maxRetries = 3;
	/**
	 * -1 means never updated, so the first freshness check sees a huge elapsed time and treats the
	 * state as stale.
	 */
	private long lastStateUpdateTime = -1L;

	public DialAppLauncher(String dialName, SsdpServiceInstance devSpecifics) {
		this.dialName = dialName;
		this.appInfo = devSpecifics;
		this.state = AppState.INVALID;
		this.appStoreUrl = null;
	}

	/**
	 * Adds a trailing slash when missing so the app name can be appended directly; for example
	 * "apps" becomes "apps/".
	 */
	private String getBaseUrl() {
		String url = this.appInfo.applicationUrl;
		if (url.endsWith("/") == false) {
			url += "/";
		}
		return url;
	}

	/**
	 * Helper function to mark the time the app state was updated
	 */
	private void markStateUpdated() {
		Logger.v(TAG, "AppState updated");
		this.lastStateUpdateTime = System.currentTimeMillis();
	}

	private boolean isStateFresh() {
		// Example: updated at 10,000 ms and checked at 11,500 gives 1,500, which is still fresh;
		// checked at 12,001 it gives 2,001, which is stale.
		long timeElapsed = System.currentTimeMillis() - lastStateUpdateTime;
		if (timeElapsed > cacheTimeoutMs)
			return false;
		return true;
	}

	AppLaunchCommand createRequest(Map<String, String> additionalPayload,
								   Handler handler) {
		return new AppLaunchCommand(additionalPayload, handler, this);
	}

	public void launchAppWithTimeout(Map<String, String> additionalPayload,
			int numRetries,
			int timeout,
			ICommandCallback<Boolean> callback) {
		Logger.v(TAG, "cmdLaunchApp invoked");
		Command cmd =
				new DialLaunchAppCommand(dialName, appInfo.applicationUrl, additionalPayload);
		// Passes the raw applicationUrl, without the trailing-slash handling of getBaseUrl.
		cmd.setTimeout(timeout).setRetries(numRetries).execute(callback);
	}

	public void launchAppVerified(Map<String, String> additionalPayload, int maxTriesOnError,
			final ICommandCallback<Boolean> callback) {
		Logger.v(TAG,
				"cmdLaunchAppWithVerification invoked (maxAttempts="
						+ maxTriesOnError + ")");
		// With at most one try there is nothing to verify between attempts, so this falls back to
		// the default launch with 20 retries and a 60,000 ms timeout.
		if (maxTriesOnError <= 1) {
			Logger.w(TAG, "launching app without verification");
			launchAppDefault(additionalPayload, callback);
		} else {
			// new Handler() binds to the calling thread's Looper, so this branch must be entered
			// on a thread that has one.
			Handler handler = new Handler();
			AppLaunchCommand cmd = createRequest(additionalPayload, handler);
			ExponentialRetriesCommand<Boolean, BelsarioError> retriesCommand = new ExponentialRetriesCommand<Boolean, BelsarioError>(cmd);
			retriesCommand.setRetryDelayMultiplier(0);
			retriesCommand.setRetries(maxTriesOnError);
			retriesCommand.setTimeout(60000L);
			retriesCommand.execute(callback);
		}
	}

	public void launchAppDefault(Map<String, String> additionalPayload, final ICommandCallback<Boolean> callback) {
		Logger.v(TAG, "cmdLaunchApp invoked");
		launchAppWithTimeout(additionalPayload, 20, 60000, callback);
	}

	public void closeApp(final ICommandCallback<Boolean> callback) {
		// Sends DELETE to base/name/run; a 200 reports true, any other success status reports
		// false, and transport errors report a GENERIC_ERROR.
		String url = getBaseUrl() + dialName + "/run";
		AsyncHttp.getInstance().delete(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Logger.d(TAG, "DIAL launch failed");
				String failureString = "unknown";
				if (error != null) {
					failureString = error.getLocalizedMessage();
				}
				callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Dial command close app error: " + failureString));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					Logger.d(TAG, "DIAL launch succeeded");
					callback.onSuccess(true);
				} else {
					callback.onSuccess(false);
				}
			}
		});
	}

	public void queryAvailability(
			boolean skipCaching,
			final ICommandCallback<Boolean> callback) {
		// A refresh rewrites state; its own Boolean result is ignored, and the answer is read from
		// the refreshed fields.
		if (skipCaching || !isStateFresh()) {
			Command<Boolean> availabilityCmd = new AppAvailabilityCheck()
					.setRetries(maxRetries);

			availabilityCmd.execute(new ICommandCallback<Boolean>() {
				@Override
				public void onSuccess(Boolean result) {
					reportAvailabilityFromCache(callback);
				}

				@Override
				public void onFailure(BelsarioError reason) {
					callback.onFailure(reason);
				}
			});
		} else {
			reportAvailabilityFromCache(callback);
		}
	}

	public void queryRunning(
			boolean skipCaching,
			final ICommandCallback<Boolean> callback) {
		Logger.v(TAG, "cmdIsAppRunning invoked");
		if (skipCaching || !isStateFresh()) {
			Command<Boolean> availabilityCmd = new AppAvailabilityCheck()
					.setRetries(maxRetries);
			availabilityCmd.execute(new ICommandCallback<Boolean>() {
				@Override
				public void onSuccess(Boolean result) {
					reportRunningFromCache(callback);
				}

				@Override
				public void onFailure(BelsarioError reason) {
					callback.onFailure(reason);
				}
			});
		} else {
			reportRunningFromCache(callback);
		}
	}

	/**
	 * Checks whether app is available.
	 */
	public void isAvailable(final ICommandCallback<Boolean> callback) {
		Logger.v(TAG, "cmdIsAppAvailable invoked");
		queryAvailability(false, callback);
	}

	/**
	 * Reports availability from the cached app state.
	 */
	void reportAvailabilityFromCache(ICommandCallback<Boolean> callback) {
		Logger.v(TAG, "cmdIsAppAvailable FROM CACHE invoked");
		// RUNNING and STOPPED both count as available; INSTALLABLE and INVALID do not.
		boolean retVal = (this.state == AppState.RUNNING) || (this.state == AppState.STOPPED);
		callback.onSuccess(retVal);
	}

	public void isRunning(final ICommandCallback<Boolean> callback) {
		queryRunning(false, callback);
	}

	void reportRunningFromCache(ICommandCallback<Boolean> callback) {
		boolean retVal = (this.state == AppState.RUNNING);
		callback.onSuccess(retVal);
	}

	/**
	 * Launches the app store for being able to install the app. If app-store
	 * hasn't been install in DIAL - fail the call
	 */
	public void launchAppStore(final ICommandCallback<Boolean> callback) {
		// Unlike the query methods there is no skip flag, so only a stale state triggers a new
		// check first.
		if (!isStateFresh()) {
			Command<Boolean> availabilityCmd = new AppAvailabilityCheck()
					.setRetries(maxRetries);

			availabilityCmd.execute(new ICommandCallback<Boolean>() {
				@Override
				public void onSuccess(Boolean result) {
					launchAppStoreNow(callback);
				}

				@Override
				public void onFailure(BelsarioError reason) {
					callback.onFailure(reason);
				}
			});
		} else {
			Logger.v(TAG, "cmdLaunchAppStore - responding from cache");
			launchAppStoreNow(callback);
		}

	}

	void launchAppStoreNow(ICommandCallback<Boolean> callback) {
		// Requires state INSTALLABLE with an install URL; otherwise it fails without sending any
		// request.
		if (this.state != AppState.INSTALLABLE || this.appStoreUrl == null) {
			Logger.v(
					TAG,
					"Launch app store called when app is in invalid state = "
							+ this.state.toString());
			callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Invalid DIAL state"));
			return;
		}
		Command<Boolean> appStoreCmd = new AppStoreLauncher().setRetries(maxRetries);
		appStoreCmd.execute(callback);
	}

	// Checks for app availability every second, giving up after 180 polls
	public void pollAppInstalled(final ICommandCallback<Boolean> callback) {
		Logger.v(TAG, "cmdPollAppInstalled invoked");
		Timer timer = new Timer();
		// Starts at once and repeats every 1000 ms on the timer's own thread, which is why the
		// results are posted to the UI thread.
		timer.scheduleAtFixedRate(new AppInstallPoller(timer, callback), 0, 1000);
	}

	private final class AppInstallPoller extends TimerTask {
		Timer timer;
		ICommandCallback<Boolean> callback;
		/**
		 * Polls that fail or report unavailable count against this limit, so the 181st such poll
		 * ends with a timeout error.
		 */
		private int maxPolls = 180;
		private int pollCount = 0;
		/**
		 * Read and written under this poller's monitor; answers from requests still in flight
		 * after cancel see it set and return, so the callback gets one call.
		 */
		private boolean finished = false;

		public AppInstallPoller(Timer timer, ICommandCallback<Boolean> callback) {
			this.callback = callback;
			this.timer = timer;
		}

		private void handlePollFailure() {
			pollCount++;
			if (pollCount > maxPolls) {
				finished = true;
				timer.cancel();
				AsyncManager.runOnUI(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(BelsarioError.newError("EXCEEDED_TIMEOUT", "Timed out polling for DIAL installed app availability"));
					}
				});
			} else {
				Logger.d(TAG, "Polling for app with id = " + dialName
						+ "; retry = " + pollCount + " prev call failed");
			}

		}

		@Override
		public void run() {
			// skipCaching is true, so each tick queries the device instead of reusing the
			// two-second cache.
			DialAppLauncher.this.queryAvailability(true,
					new ICommandCallback<Boolean>() {
						@Override
						public void onSuccess(Boolean result) {
							synchronized (AppInstallPoller.this) {
								if (finished) {
									return;
								}
								if (result == true) {
									finished = true;
									timer.cancel();
									AsyncManager.runOnUI(new Runnable() {
										@Override
										public void run() {
											callback.onSuccess(true);
										}
									});
								} else {
									handlePollFailure();
								}
							}
						}

						@Override
						public void onFailure(BelsarioError reason) {
							synchronized (AppInstallPoller.this) {
								if (finished) {
									return;
								}
								handlePollFailure();
							}
						}
					});
		}
	}

	private class AppAvailabilityCheck extends Command<Boolean> {
		@Override
		protected void action(final ICommandCallback<Boolean> callback) {
			final DeviceStateXmlHandler deviceState = new DeviceStateXmlHandler(
					dialName);
			String url = getBaseUrl() + dialName;
			/*
			 * Set state to invalid - will be set again when callback is invoked for response
			 */
			state = AppState.INVALID;
			// Cleared before the request so that a failed check leaves state INVALID and no
			// earlier install URL remains.
			appStoreUrl = null;
			Logger.v(LOG_TAG, "Checking for availability of app with name "
					+ dialName);
			Logger.v(LOG_TAG, "DIAL URL = " + url);
			AsyncHttp.getInstance().get(url, new AsyncXMLHttpResponseHandler<DeviceStateXmlHandler>(
					deviceState) {
				@Override
				public void onSuccess(int statusCode, Header[] headers) {
					// A 200 counts only when the XML name matched dialName; any other outcome
					// fails with the status code.
					if (200 == statusCode && deviceState.nameMatched) {
						Logger.v(AppAvailabilityCheck.this.LOG_TAG, "App with DIAL name " + dialName
								+ " found in state "
								+ deviceState.state.toString());
						// INVALID is recorded but reported as a failure; RUNNING, STOPPED and
						// INSTALLABLE succeed, and only INSTALLABLE records an install URL.
						if (deviceState.state == AppState.INVALID) {
							state = deviceState.state;
							markStateUpdated();
							callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Invalid state"));
						} else if ((deviceState.state == AppState.RUNNING)
								|| (deviceState.state == AppState.STOPPED)) {
							state = deviceState.state;
							markStateUpdated();
							callback.onSuccess(true);
						} else if (deviceState.state == AppState.INSTALLABLE) {
							state = deviceState.state;
							appStoreUrl = deviceState.installValue;
							markStateUpdated();
							callback.onSuccess(true);
						}
					} else {
						callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Unknown HTTP success code: " + statusCode));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable error) {
					// 404 means the app is not installed: the check succeeds with state INVALID,
					// so availability and running queries then answer false.
					if (404 == statusCode) {
						Logger.v(AppAvailabilityCheck.this.LOG_TAG,
								"cmdIsAppRunning returned 404 app not installed");
						DialAppLauncher.this.state = AppState.INVALID;
						markStateUpdated();
						callback.onSuccess(true);
					} else {
						String errorMsg = statusCode + " e"
								+ ((error == null) ? "null" : error.toString());
						Logger.v(AppAvailabilityCheck.this.LOG_TAG,
								"cmdIsAppAvailable failed with statuscode="
										+ errorMsg);
						callback.onFailure(BelsarioError.newError("GENERIC_ERROR", errorMsg));
					}
				}
			});
		}
	}

	private class AppStoreLauncher extends Command<Boolean> {
		@Override
		protected void action(final ICommandCallback<Boolean> callback) {
			Logger.v(LOG_TAG, "Launch app store page for app " + dialName);
			Logger.v(LOG_TAG, "App store URL = " + appStoreUrl);
			// Uses appStoreUrl from the last check; launchAppStoreNow makes sure it is non-null
			// before this runs.
			AsyncHttp.getInstance().get(appStoreUrl,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						String failureString = "Unknown DIAL Launch app error";
						if (error != null) {
							failureString = error.getLocalizedMessage();
						}
						callback.onFailure(BelsarioError.newError("GENERIC_ERROR", failureString));

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Only status 200 counts as launched; other success codes report false.
						boolean success = (statusCode == 200);
						callback.onSuccess(success);
					}
				});
		}
	}

}
