/*
 * Drives a single app on a Roku device through the ECP service found by discovery. Key presses and
 * launches become empty-body POSTs to paths under the service's application URL, built by
 * getBaseUrl and sent by post. The installed-app check and the store page go to separate command
 * objects, and install polling goes to an AppInstallPoller that holds this client. Results arrive
 * through an ICommandCallback: at once with BAD_ARGS when the service or key is unusable,
 * otherwise from the asynchronous HTTP response.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Talks to one app on a Roku device over ECP (External Control Protocol) on the device's ECP
 * service: key presses, app launch, the installed-app query and the channel store page.
 */
public class EcpAppClient implements AppLauncher {

    private static final String TAG = "EcpAppClient";

    private final String appId;
    private final SsdpServiceInstance ecpService;
    private final AppInstallPoller installPoller;

    public EcpAppClient(String appId, SsdpServiceInstance ecpService) {
        this.appId = appId;
        this.ecpService = ecpService;
        // One poller per client, created with a reference to this client, so every pollAppInstall
        // call on this client goes to the same poller.
        this.installPoller = new AppInstallPoller(this);
    }

    @Override
    public String getAppId() {
        return appId;
    }

    /**
     * ECP base URL ending with "/", or null without an ECP service.
     */
    private String getBaseUrl() {
        if (ecpService == null || ecpService.applicationUrl == null) {
            return null;
        }
        String url = ecpService.applicationUrl;
        // The trailing slash lets post simply append a relative path such as keypress/Home.
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url;
    }

    /**
     * ECP key name of a remote key, or null for a key ECP cannot send without a character.
     */
    static String toEcpKey(KeyCode keyCode) {
        // keyCode must be non-null here, because a switch on a null enum throws; sendKey checks
        // this before calling. Digit keys map to the Lit_ names, and any key without a case gives
        // null.
        switch (keyCode) {
            case KEY_CODE_HOME: return "Home";
            case KEY_CODE_REV: return "Rev";
            case KEY_CODE_FWD: return "Fwd";
            case KEY_CODE_PLAY: return "Play";
            case KEY_CODE_SELECT: return "Select";
            case KEY_CODE_LEFT: return "Left";
            case KEY_CODE_RIGHT: return "Right";
            case KEY_CODE_DOWN: return "Down";
            case KEY_CODE_UP: return "Up";
            case KEY_CODE_BACK: return "Back";
            case KEY_CODE_INSTANT_REPLAY: return "InstantReplay";
            case KEY_CODE_INFO: return "Info";
            case KEY_CODE_BACKSPACE: return "Backspace";
            case KEY_CODE_SEARCH: return "Search";
            case KEY_CODE_ENTER: return "Enter";
            case KEY_CODE_0: return "Lit_0";
            case KEY_CODE_1: return "Lit_1";
            case KEY_CODE_2: return "Lit_2";
            case KEY_CODE_3: return "Lit_3";
            case KEY_CODE_4: return "Lit_4";
            case KEY_CODE_5: return "Lit_5";
            case KEY_CODE_6: return "Lit_6";
            case KEY_CODE_7: return "Lit_7";
            case KEY_CODE_8: return "Lit_8";
            case KEY_CODE_9: return "Lit_9";
            default: return null;
        }
    }

    /**
     * POSTs to an ECP path; a 2xx answer reports true. callback may be null.
     */
    private void post(final String path, final ICommandCallback<Boolean> callback) {
        String baseUrl = getBaseUrl();
        if (baseUrl == null) {
            if (callback != null) {
                callback.onFailure(BelsarioError.newError("BAD_ARGS", "ECP service is null"));
            }
            return;
        }
        // For example, the base URL plus keypress/Up gives the full key-press address.
        final String url = baseUrl + path;
        Logger.v(TAG, "ECP POST " + url);
        AsyncHttp.getInstance().post(url, null, "", "text/plain", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Unlike the DIAL command, any status delivered to onSuccess counts as success
                // here.
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.w(TAG, "ECP POST " + url + " failed with status " + statusCode);
                if (callback != null) {
                    // The handler may get no Throwable, so a fixed message stands in for it.
                    String msg = error != null ? error.getLocalizedMessage() : "Unknown ECP error";
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", msg));
                }
            }
        });
    }

    public void sendKey(KeyCode keyCode, ICommandCallback<Boolean> callback) {
        // A null key and a key with no ECP name both fail at once with BAD_ARGS. Unlike post, this
        // path needs a non-null callback.
        String key = keyCode != null ? toEcpKey(keyCode) : null;
        if (key == null) {
            callback.onFailure(BelsarioError.newError("BAD_ARGS", "Key not supported over ECP: " + keyCode));
            return;
        }
        post("keypress/" + key, callback);
    }

    /**
     * Launches the app, which brings a running app to the front. callback may be null.
     */
    public void wakeUpApp(ICommandCallback<Boolean> callback) {
        // appId goes into the path as is, so it must already be safe to use in a URL.
        post("launch/" + appId, callback);
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        // This does not go through getBaseUrl; the ECP service is passed on as it is, even when it
        // is null.
        new AppInstalledCommand(ecpService, appId).execute(callback);
    }

    /**
     * Polls the installed-app query every second until the app shows up or the poller gives up.
     */
    public void pollAppInstall(ICommandCallback<Boolean> callback) {
        installPoller.startPolling(callback);
    }

    /**
     * Opens the app's page in the channel store.
     */
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        String baseUrl = getBaseUrl();
        if (baseUrl == null) {
            // The callback must be non-null here, because it is called without a check when there
            // is no base URL.
            callback.onFailure(BelsarioError.newError("BAD_ARGS", "ECP service is null"));
            return;
        }
        new AppStoreLaunchCommand(appId, baseUrl).execute(callback);
    }
}
