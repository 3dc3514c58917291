/*
 * Checks, queries and launches the console app through DIAL. The DialAppLauncher is built lazily
 * from the device's DIAL service entry and its configured DIAL name. Each entry point builds it
 * again when it is missing, so a device without a DIAL application URL reports not installed or
 * fails. launchApp first asks whether the app is running and launches it only when it is not and
 * the caller allows a launch, adding the device ID to the payload. When appInstalled is set, a
 * running app is relaunched with its app ID before isAppRunning answers.
 */
package tv.belsario.repackaged;

import android.text.TextUtils;

import java.util.HashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class XboxOneAppController extends DeviceClient {
    private static final String TAG = "XboxOneController";
    /**
     * Selects responsiveness level 1 instead of 3 and turns on the relaunch step in isAppRunning.
     */
    private boolean appInstalled = false;
    private DialAppLauncher dialAppController;

    public XboxOneAppController(ScreenDevice dev) {
        super(dev);
        ensureDialController();
    }

    /**
     * Takes the launcher directly instead of building it from DIAL info; configManager is not
     * stored.
     */
    XboxOneAppController(ScreenDevice dev, ConfigManager configManager,
                         DialAppLauncher dialController) {
        super(dev);
        this.dialAppController = dialController;
    }

    private void ensureDialController() {
        if (dialAppController == null) {
            // The launcher stays null when the device has no DIAL entry or has an empty
            // application URL, so callers check for null after calling this.
            SsdpServiceInstance devSpecifics = (SsdpServiceInstance) deviceInfo.services
                    .get(DiscoveryProtocol.DIAL);
            if (devSpecifics != null
                    && TextUtils.isEmpty(devSpecifics.applicationUrl) == false) {
                String appID = deviceInfo.getScreenDeviceConfig().mDialName;
                this.dialAppController = new DialAppLauncher(appID,
                        devSpecifics);
            }
        }
    }

    void launchApp(HashMap<String, String> additionalPayload,
                   final ConnectionChannel.ConnectionListener listener) {
        // A null payload is replaced so the device ID can still be added; a map that is passed in
        // is modified in place.
        if (null == additionalPayload) {
            additionalPayload = new HashMap<String, String>();
        }
        additionalPayload.put("deviceid", deviceInfo.deviceId);

        // Assumes the launcher exists; the public launchApp reaches this only after isAppRunning,
        // which fails when the launcher is null.
        dialAppController.launchAppDefault(
                additionalPayload, new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        Logger.v(TAG, "App launched, waiting for hello rsp"); //$NON-NLS$
                        listener.onConnectionSuccess();
                    }

                    @Override
                    public void onFailure(BelsarioError reason) {
                        Logger.w(TAG, "Could not launch app!"); //$NON-NLS$
                        listener.onConnectionFailure(reason);

                    }
                });
    }

    @Override
    public boolean launchApp(
            final HashMap<String, String> appInitPayload,
            final boolean failIfNotRunning,
            final ConnectionChannel.ConnectionListener listener) {
        // Returns true at once; the outcome arrives later through the listener.
        this.isAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // Determine if we need to launch the app
                if (result) {
                    Logger.d(TAG, "App is already running"); //$NON-NLS$
                    listener.onConnectionSuccess();
                } else {
                    // App is not running
                    if (failIfNotRunning) {
                        listener.onConnectionFailure(
                                BelsarioError.newError("APP_NOT_RUNNING", "Screen app is not running"));
                    } else {
                        Logger.d(TAG, "App is not running; launching it"); //$NON-NLS$
                        // Launch the app since it is not running
                        launchApp(appInitPayload, listener);
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError reason) {
                Logger.v(TAG, "Could not check if app is running"); //$NON-NLS$
                listener.onConnectionFailure(reason);
            }
        });
        return true;
    }

    @Override
    public void checkAppInstalled(final ICommandCallback<Boolean> callback) {
        ensureDialController();
        if (dialAppController == null) {
            // Missing DIAL data is treated as not installed rather than as an error.
            callback.onSuccess(false);
            return;
        }
        dialAppController.isAvailable(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(BelsarioError reason) {
                // Availability errors also map to false, so this method never calls the callback's
                // onFailure.
                callback.onSuccess(false);
            }
        });
    }

    @Override
    public int getResponsivenessCheckLevel() {
        if (appInstalled) {
            return 1;
        }
        return 3;
    }

    @Override
    public void isAppRunning(final ICommandCallback<Boolean> callback) {
        ensureDialController();
        if (dialAppController == null) {
            callback.onFailure(
                    BelsarioError.newError("GENERIC_ERROR", "DIAL info is not available"));
            return;
        }
        dialAppController.isRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (appInstalled && result) {
                    // An anonymous HashMap subclass whose initializer block puts getAppID under
                    // "appid".
                    HashMap<String, String> remoteData = new HashMap<String, String>() {
                        {
                            put("appid", XboxOneAppController.this
                                    .getAppID());
                        }
                    };
                    dialAppController.launchAppDefault(remoteData,
                            new ICommandCallback<Boolean>() {
                                @Override
                                public void onSuccess(
                                        Boolean appLaunchResult) {
                                    Logger.v(
                                            TAG,
                                            "App launched"); //$NON-NLS$

                                    // The answer passed on is the relaunch result, not the running
                                    // state.
                                    callback.onSuccess(appLaunchResult);
                                }

                                @Override
                                public void onFailure(BelsarioError reason) {
                                    Logger.w(
                                            TAG,
                                            "App is not running"); //$NON-NLS$
                                    callback.onFailure(reason);

                                }
                            });

                } else {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BelsarioError reason) {
                Logger.v(TAG, "App not installed"); //$NON-NLS$
                callback.onFailure(reason);
            }
        });
    }

    /**
     * The launcher is built on demand, so this can still return null when DIAL info is missing.
     */
    protected DialAppLauncher getDialAppController() {
        ensureDialController();
        return dialAppController;
    }
}
