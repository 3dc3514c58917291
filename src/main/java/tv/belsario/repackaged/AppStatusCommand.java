/*
 * Runs a chain of asynchronous queries against a DeviceClient, picked by its responsiveness check
 * level, and reports one Boolean outcome. At level 3 it asks whether the device responds, then
 * whether the app is installed, then hands over to the running check. At level 1 it goes straight
 * to the running check, and at any other level it succeeds at once. Each step starts the next only
 * from its success callback. Every ending branch reports through the shared callback field and
 * then clears it, so a caller hears at most one result.
 */
package tv.belsario.repackaged;

import java.lang.ref.WeakReference;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * AppStatusCommand
 * 
 * Command (async) for checking if an app is installed/running on a device
 */
public class AppStatusCommand extends Command<Boolean> {

	/**
	 * Held weakly so the command does not keep the client reachable; each step reads it again with
	 * get().
	 */
	private WeakReference<DeviceClient> deviceRef;
	/**
	 * Shared by all steps; volatile, so a clear done inside one device callback is visible to
	 * reads on other threads. Null means the outcome was already reported.
	 */
	private volatile ICommandCallback<Boolean> callback;
	
	public AppStatusCommand(DeviceClient deviceClient) {
		deviceRef = new WeakReference<DeviceClient>(deviceClient);
	}
	
	@Override
	protected void action(ICommandCallback<Boolean> originalCommandCallback) {
		// With a null callback the command starts no query and reports nothing.
		if (originalCommandCallback != null) {
			callback = originalCommandCallback;

			int level = deviceRef.get().getResponsivenessCheckLevel();
			Logger.v(LOG_TAG,"\n----------------------------------");
			// Levels other than 3 and 1, for example 0 or 2, skip every check and succeed.
			if (level == 3) {
				Logger.v(LOG_TAG,"Checking if device is responding");
				checkDeviceResponding();
			}
			else if (level == 1) {
				Logger.v(LOG_TAG,"Checking if app is running");
				checkAppRunning();
			}
			else {
				if (callback != null) {
					Logger.d(LOG_TAG,
							"Not checking app status, check level = "
									+ deviceRef.get().getResponsivenessCheckLevel());
					callback.onSuccess(true);
					callback = null;
				}
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	// Determine if the device is responding at all
	/////////////////////////////////////////////////////////////////////////////////
	private void checkDeviceResponding() {
		DeviceClient d = deviceRef.get();
		// Only a true answer moves on; a false answer or a query error ends the chain with a
		// failure.
		d.isDeviceResponding(new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean state) {
				if (state) {
					Logger.d(LOG_TAG,"Device is responding");
					checkAppInstalled();
				}
				else {
					if (callback != null) {
						Logger.d(LOG_TAG,"Device not responding");
						callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Device is not responding"));
						callback = null;
					}				
				}				
			}
			@Override
			public void onFailure(BelsarioError error) {
				if (callback != null) {
					Logger.d(LOG_TAG,"Device is not responding");
					callback.onFailure(error);
					callback = null;
				}				
			}			
		});		
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	// Determine if the app is installed at all
	/////////////////////////////////////////////////////////////////////////////////
	private void checkAppInstalled() {
		DeviceClient d = deviceRef.get();		
		d.isAppInstalled(new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean state) {
				if (state) {
					Logger.d(LOG_TAG,"App is installed");
					checkAppRunning();
				}
				else {
					if (callback != null) {
						Logger.d(LOG_TAG,"App is not installed");
						callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not installed"));
						callback = null;
					}
				}
			}
			@Override
			public void onFailure(BelsarioError error) {
				if (callback != null) {
					Logger.d(LOG_TAG,"App is not installed");
					callback.onFailure(error);
					callback = null;
				}
			}			
		});
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	// Determine if the app is currently running
	/////////////////////////////////////////////////////////////////////////////////
	private void checkAppRunning() {
		DeviceClient d = deviceRef.get();
		// The level is read again here, so a level-3 run takes the else branch: it checks
		// responding, then installed, then succeeds without asking whether the app runs.
		if (d.getResponsivenessCheckLevel() == 1) {
			d.isAppRunning(new ICommandCallback<Boolean>() {
				@Override
				public void onSuccess(Boolean state) {
					if (state) {
						// A null callback means the result was already delivered, so a late answer
						// is dropped.
						if (callback == null)
							return;
						Logger.d(LOG_TAG,"App is running");
						callback.onSuccess(true);
					}
					else {
						if (callback == null)
							return;
						Logger.d(LOG_TAG,"App is not running");
						callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
					}
					// Cleared after either branch, so one running-state answer ends the command.
					callback = null;
				}
				@Override
				public void onFailure(BelsarioError error) {
					if (callback != null) {
						Logger.d(LOG_TAG,"App is not running");
						callback.onFailure(error);
						callback = null;
					}
				}			
			});
		}
		else {
			// Reached when the level is not 1, which on the level-3 path comes after a successful
			// installed check.
			if (callback != null) {
				Logger.d(LOG_TAG,
						"Not checking if app is running, check level = "
								+ deviceRef.get().getResponsivenessCheckLevel());
				callback.onSuccess(true);
				callback = null;
			}
		}
	}
				
}
