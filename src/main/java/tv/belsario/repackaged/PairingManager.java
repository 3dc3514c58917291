/*
 * Drives pairing with a screen device under a fixed pairing app id; each step is a command object
 * sent with 3 retries and an 8 second timeout. pair first asks for the pairing status. If the
 * device is not paired, it starts pairing and stores the returned token and the time it was
 * received in fields. sendCommand later attaches that token to the confirm command together with
 * the user's key, so pair must finish before sendCommand on the same instance.
 * sendCommandWithQuery instead launches a SmartCast app with extra query parameters.
 */
package tv.belsario.repackaged;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Pairing manager for sending pairing commands and handling their responses.
 * 
 */
public class PairingManager {

	public static final String TAG = "bc";
    private static final String PAIRING_APP_ID = "7345";
	
    private ScreenDeviceConfig deviceConfig;

	private ServiceInstance device;

	private int pairingToken;

	private long tokenTimestamp;

	/**
	 * Constructor
	 *
	 * @param deviceConfig
	 *            The device configuration of the selected device.
	 */
	public PairingManager(ScreenDeviceConfig deviceConfig, ServiceInstance device) {
		this.deviceConfig = deviceConfig;
		this.device = device;
		// A token of 0 means none has been received yet; pair treats any value at or below 0 as no
		// usable token.
		this.pairingToken = 0;
		this.tokenTimestamp = 0;
	}

	public void sendCommand(String pairingKey, ICommandCallback<Boolean> callback) {
		PairingConfirmCommand confirmCmd = new PairingConfirmCommand(deviceConfig, device, PAIRING_APP_ID, pairingKey);
		// Still 0 here if pair has not received a token on this instance.
		confirmCmd.pairingRequestToken = pairingToken;
		confirmCmd.setRetries(3).setTimeout(8000).execute(callback);
	}

	public void sendCommandWithQuery(HashMap<String, String> params, Boolean isAuthEnabled, ICommandCallback<Boolean> callback) {
		SmartCastAppLaunchCommand libraryCmd = new SmartCastAppLaunchCommand(deviceConfig, device, PAIRING_APP_ID, isAuthEnabled);
		// Stays empty when params is null, so the command is sent with no extra query.
		String query = "";

		if (params != null) {
			Uri.Builder queryBuilder = new Uri.Builder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Uri.Builder percent-encodes keys and values, so {a:"1", b:"x y"} gives a query
				// like a=1&b=x%20y; the parameter order follows HashMap iteration and is not
				// fixed.
				queryBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
			Uri uri = queryBuilder.build();

			if (uri != null) {
				query = uri.getEncodedQuery();
			} else {
				query = "";
			}
		}

		libraryCmd.extraQuery = query;
		libraryCmd.setRetries(3).setTimeout(8000).execute(callback);
	}

	public void pair(final ICommandCallback<Boolean> callback) {
		checkPairing(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
				boolean paired = result;
                if (paired) {
                    Logger.i(TAG, "Already paired");
                    // true means no key entry is needed; false from the branches below means
                    // pairing has started and sendCommand must follow.
                    callback.onSuccess(paired);
                } else {
                    startPairing(new ICommandCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer result) {
                            Logger.v(TAG, "Start pairing success with token " + result);
                            // A positive result is a fresh token, which replaces any older one and
                            // restarts its 60 second window.
                            if (result > 0) {
                            	pairingToken = result;
                            	tokenTimestamp = System.currentTimeMillis();
                                callback.onSuccess(false);
                            } else {
                            	// A zero or negative result is accepted only if an earlier token
                            	// exists and was received within 60,000 ms. For example, a token
                            	// received 30 s ago gives 30000 and is reused, while one received
                            	// 90 s ago gives 90000 and fails. Before any token exists,
                            	// pairingToken is 0, so this always fails.
                            	long cur = System.currentTimeMillis();
                            	long elapsedMillis = cur - tokenTimestamp;
								// An older token is still usable for up to 60 seconds
								if (elapsedMillis > 60000 || pairingToken <= 0) {
									Logger.w(TAG, "Start pairing failed perhaps because pairing is already in progress");
									callback.onFailure(BelsarioError.newError(
											"COMMAND_FAILED_PAIRING_IN_PROGRESS",
											"Pairing in progress"));
								} else {
									Logger.v(TAG, "Got token=0 but have valid older token = " + pairingToken
										+ " obtained " + elapsedMillis + " milliseconds ago");
									// Refreshing the timestamp restarts the window, so repeated
									// zero replies keep extending the older token's lifetime.
									tokenTimestamp = System.currentTimeMillis();
									callback.onSuccess(false);
								}

                            }
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            Logger.v(TAG, "Start pairing failure");
                            callback.onFailure(error);
                        }
                    });
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "CheckAndStart pairing failure");
                callback.onFailure(error);
            }
        });
	}
	
	public void checkPairing(ICommandCallback<Boolean> callback) {
		Logger.v(TAG, "Check pairing");
		SmartCastPairingStatusCommand statusCmd = new SmartCastPairingStatusCommand(deviceConfig, device, PAIRING_APP_ID);
		statusCmd.setRetries(3).setTimeout(8000).execute(callback);
	}
	
	public void startPairing(ICommandCallback<Integer> callback) {
		Logger.v(TAG, "Start pairing");
		PairingStartCommand startCmd = new PairingStartCommand(deviceConfig, device, PAIRING_APP_ID);
		startCmd.setRetries(3).setTimeout(8000).execute(callback);
	}

}
