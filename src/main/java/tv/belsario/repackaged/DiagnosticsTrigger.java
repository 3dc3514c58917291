/*
 * Starts a diagnostics run each time the app comes to the foreground, unless an earlier run is
 * still in progress. The constructor registers the instance with the shared app-state monitor, so
 * creating one is enough to arm it. The running flag is set before execute and cleared in both
 * outcome callbacks, so a failed run does not block later ones.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public class DiagnosticsTrigger implements AppStateListener {
	
	private static final String TAG = "w3";

	private boolean running = false;
	private CheckDiagnosticsCommand diagnosticsCommand;
	
	public DiagnosticsTrigger() {
		AppStateMonitor.getInstance().addListener(this);
	}
	
	@Override
	public void onBackground() {
		Logger.v(TAG, "App is in background");
	}

	@Override
	public void onForeground() {
		Logger.v(TAG, "App is in foreground");
		if (running == false) {
			Logger.d(TAG, "Running diagnostics since app is in foreground");
			running = true;
			diagnosticsCommand = new CheckDiagnosticsCommand();
			diagnosticsCommand.setTimeout(120000L);
			diagnosticsCommand.execute(new ICommandCallback<Boolean>() {
				@Override
				public void onSuccess(Boolean data) {
					running = false;
				}
				@Override
				public void onFailure(BelsarioError error) {
					running = false;
				}				
			});
		}
		else {
			Logger.w(TAG, "SKIPPING diagnostics because current command is in progress");
		}
	}
}
