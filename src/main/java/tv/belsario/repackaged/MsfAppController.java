/*
 * Controls one named application on a device reached through its service URL. State queries send
 * an HTTP GET to the app URL or the web-app URL and map the JSON reply to an AppState, which
 * isAppRunning, isAppInstalled and isWebAppRunning turn into booleans for the caller. Launch
 * requests are queued on a WebSocketCommandQueue bound to a control channel URI built from the
 * same service URL. The app-store launch is a PUT run through a Command with retries, and stopping
 * is handed to an AppInstallPoller that holds this controller.
 */
package tv.belsario.repackaged;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class MsfAppController implements AppLauncher
{
    
    public static final String TAG = "u7";
    
    private String appName;
    /**
     * Source of serviceUrl, from which the HTTP app URLs and the WebSocket control URI are all
     * built.
     */
    private MsfServiceInstance deviceInfo;
    
    private WebSocketCommandQueue commandExecutor;
    private AppInstallPoller stopAppCommand;
    
    public MsfAppController(String appName, MsfServiceInstance deviceInfo) {
        this.appName = appName;
        this.deviceInfo = deviceInfo;
        // deviceInfo must already be assigned here because getControlUri reads its serviceUrl; if
        // the two lines were swapped this would throw NullPointerException.
        commandExecutor = new WebSocketCommandQueue(getControlUri(), null);
        // The poller gets this controller; it only starts working when stopApp calls startPolling.
        stopAppCommand = new AppInstallPoller(this);
    }
    
    private String getBaseUrl() {
        String serviceUrl = deviceInfo.serviceUrl;
        // A slash is appended only when missing, so a serviceUrl ending in api/v2 and one ending
        // in api/v2/ both yield api/v2/, and later path segments can be concatenated directly.
        if (!serviceUrl.endsWith("/"))
            serviceUrl += "/";
        
        return serviceUrl;
    }
    
    private String getAppUrl(String appName) {
        // For app name X this yields the base URL followed by applications/X/, the target of both
        // the state GET and the app-store PUT.
        return getBaseUrl() + "applications/" + appName + "/";
    }
    
    /**
     * Ends in one of three successful states (RUNNING, STOPPED or NOT_AVAILABLE) or in onFailure,
     * which is used only for an unparsable body or a non-404 HTTP error.
     */
    private void queryAppState(final String url, final ICommandCallback<AppState> appStateCallback) {
        
        AsyncHttp.getInstance().get(url, new AsyncHttpResponseHandler() {
            
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                
                // Decodes with the platform default charset.
                String str = new String(response);
                Logger.v(TAG, "Got response for GET on URL =" + url + " resp=" + str);
                
                try {
                    JSONObject obj = new JSONObject(str);
                    if (obj.has("running")) {
                        Logger.v(TAG, "Found key=running in response");
                        // optBoolean yields false when a key is absent or cannot be read as a
                        // boolean, so a reply with running true but no visible key is reported as
                        // STOPPED.
                        boolean running = obj.optBoolean("running");
                        boolean visible = obj.optBoolean("visible");
                        if (running && visible) {
                            Logger.v(TAG, "Found running=true in response");
                            appStateCallback.onSuccess(AppState.RUNNING);
                        } else {
                            Logger.v(TAG, "Found running=false in response");
                            appStateCallback.onSuccess(AppState.STOPPED);
                        }
                    } else {
                        // A JSON object with no running key is treated as the app not being
                        // available rather than as an error.
                        Logger.e(TAG, "Got unexpected app state response from mVideoURL=" + url + " json= " + obj.toString());
                        appStateCallback.onSuccess(AppState.NOT_AVAILABLE);
                    }
                } catch (Exception e) {
                    Logger.v(TAG, "Got JSON error in parsing response=" + str);
                    appStateCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Error parsing MSF app state JSON response"));
                }
            }
            
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
                Logger.v(TAG, "Got onFailure from async http");
                // A 404 means the device does not know the app, so it is reported through
                // onSuccess as NOT_AVAILABLE, which isAppInstalled turns into false.
                if (statusCode == 404) {
                    Logger.v(TAG, "Returning app not available");
                    appStateCallback.onSuccess(AppState.NOT_AVAILABLE);
                } else {
                    String errMsg = "Unknown MSF error getting app install state";
                    // The fixed message is used only when no Throwable accompanies the failure.
                    if (error != null)
                        errMsg = error.getLocalizedMessage();
                    
                    appStateCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", errMsg));
                }
            }
        });
    }
    
    private URI getControlUri() {
        // The control URI is the WebSocket base followed by channels/tv.belsario.control; the
        // command queue is bound to it in the constructor.
        return URI.create(getWsBaseUrl() + "channels/tv.belsario.control");
    }

    private String getWsBaseUrl() {
        String serviceUrl = deviceInfo.serviceUrl;
        serviceUrl = serviceUrl.replaceFirst("http://", "ws://");
        if (!serviceUrl.endsWith("/"))
            serviceUrl += "/";
        
        return serviceUrl;
    }
    
    private String getWebAppUrl() {
        // A single shared web-app URL, not one built per app name.
        return getBaseUrl() + "webapplication/";
    }
    
    public void launchApp(HashMap<String,String> params, ICommandCallback<Boolean> launchAppCallback) {

        Logger.v(TAG, "Invoking CommandLaunchApp ...");
        // The queue runs the request later, and the result reaches launchAppCallback
        // asynchronously.
        LaunchWebAppRequest req = new LaunchWebAppRequest(appName, params, launchAppCallback);
        commandExecutor.addCommand(req);
    }
    
    public void runCommand(MetricsCallback metricsCallback) {
        // Only installs metricsCallback as the queue's failure reporter; nothing is executed here.
        commandExecutor.setFailureReporter(metricsCallback);
    }
    
    public void isAppRunning(final ICommandCallback<Boolean> callback) {
        queryAppState(getAppUrl(appName), new ICommandCallback<AppState> () {

            public void onSuccess(AppState result) {
                // STOPPED and NOT_AVAILABLE both become false; query failures are passed through
                // unchanged.
                callback.onSuccess(AppState.RUNNING == result);
            }

            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
            
        });
    }

    public void launchWebApp(HashMap<String,String> args, ICommandCallback<Boolean> launchWebAppCallback) {
        Logger.v(TAG, "Invoking CommandLaunchWebApp ...");
        LaunchWebAppCommand cmd = new LaunchWebAppCommand(appName, args, launchWebAppCallback);
        commandExecutor.addCommand(cmd);
    }
    
    @Override
    public void isAppInstalled(final ICommandCallback<Boolean> callback) {
        queryAppState(getAppUrl(appName), new ICommandCallback<AppState> () {

            public void onSuccess(AppState result) {
                // STOPPED counts as installed; only NOT_AVAILABLE (a 404, or JSON without running)
                // gives false.
                callback.onSuccess(AppState.NOT_AVAILABLE != result);
            }

            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }
    
    @Override
    public String getAppId() {
        return appName;
    }

    public void isWebAppRunning(final ICommandCallback<Boolean> callback) {
        queryAppState(getWebAppUrl(), new ICommandCallback<AppState>() {

            public void onSuccess(AppState result) {
                callback.onSuccess(AppState.RUNNING == result);
            }

            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    public void launchAppStore(final ICommandCallback<Boolean> launchAppStoreCallback) {
        Logger.v(TAG, "In cmdLaunchAppStore. URL = " + getAppUrl(appName));
        // A PUT to the same URL used for the state GET, configured with 3 retries before execute.
        new LaunchAppStoreCommand(getAppUrl(appName)).setRetries(3).execute(launchAppStoreCallback);
    }


    /**
     * Command subclass whose action issues the PUT; retry handling belongs to Command.
     */
    private class LaunchAppStoreCommand extends Command<Boolean>
    {
        String appStoreUrl;

        LaunchAppStoreCommand(String appStoreUrl)
        {
            this.appStoreUrl = appStoreUrl; 
        }

        @Override
        protected void action(final ICommandCallback<Boolean> callback) {

            AsyncHttp.getInstance().put(appStoreUrl,
                    new AsyncHttpResponseHandler() {

                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            String str = new String(response);
                            Logger.v(LaunchAppStoreCommand.this.LOG_TAG, "Got response for PUT on URL = " + appStoreUrl + " response = " + str);

                            JSONObject json = null;
                            // A body that is not JSON is not an error here: json stays null and
                            // the text fallback below decides the result.
                            try {
                                json = new JSONObject(str);
                            } catch (JSONException e) {
                                Logger.v(LaunchAppStoreCommand.this.LOG_TAG, "Unable to coerce response to JSONObject");
                            }

                            try {

                                if (json == null) {
                                    // JSONObject.has throws npe when object is null
                                    boolean returnResult = str.toLowerCase().contains("true");
                                    Logger.v(LaunchAppStoreCommand.this.LOG_TAG, "App Store launched: " + returnResult);
                                    callback.onSuccess(returnResult);
                                } else {
                                    if (json.has("ok")) {
                                        Logger.v(LaunchAppStoreCommand.this.LOG_TAG, "Found key=ok in response");
                                        // The value is read as a string and compared ignoring
                                        // case, so ok set to TRUE counts as launched.
                                        boolean ok = json.getString("ok").equalsIgnoreCase("true");
                                        if (ok) {
                                            Logger.v(LaunchAppStoreCommand.this.LOG_TAG, "App Store launched: ok=true in response");
                                            callback.onSuccess(true);
                                        } else {
                                            Logger.v(LaunchAppStoreCommand.this.LOG_TAG, "App Store launched: ok=false in response");
                                            callback.onSuccess(false);
                                        }
                                    } else {
                                        // Valid JSON without an ok key is reported as a successful
                                        // false, not as a failure.
                                        callback.onSuccess(false);
                                    }
                                }
                            } catch (Exception e) {
                                // getString can throw JSONException; it and any other exception in
                                // this block become a GENERIC_ERROR failure.
                                Logger.v(LaunchAppStoreCommand.this.LOG_TAG, "Got JSON error in parsing response=" + str);
                                callback.onFailure(BelsarioError
                                        .newError(
                                                "GENERIC_ERROR",
                                                "Error parsing MSF launch app store JSON response"));
                            }
                        }

                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                java.lang.Throwable error) {
                            Logger.v(LaunchAppStoreCommand.this.LOG_TAG, "Got failure on LaunchAppStore command");
                            // The fixed message is used only when no Throwable is supplied.
                            String errMsg = "Unknown MSF error launching app store";
                            if (error != null)
                                errMsg = error.getLocalizedMessage();

                            callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                                    errMsg));
                        }
                    });

           }
        }
    
    public void stopApp(ICommandCallback<Boolean> callback)
    {
        // The caller's callback is handed to the poller, which reports the stop result.
        stopAppCommand.startPolling(callback);
    }
    
}
