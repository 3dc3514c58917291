/*
 * Drives a device over WebSocket using a ScreenDeviceConfig and an SsdpServiceInstance. The
 * constructor derives a secure (wss, port 3001) and a plain (ws, port 3000) URI from
 * deviceInfo.internalIp and hands both to one WebSocketCommandQueue, which most public methods
 * feed by wrapping their callback in a command object. Key presses take another path:
 * sendKeyViaMouse first queues a PointerSocketCommand for a socket path, rewrites it with buildUrl
 * into both scheme and port forms, and sends through a fresh WebSocketKeySender.
 * launchAppStoreAndWait chains launchAppStore, pollAppStore and a delayed UI-thread success.
 */
package tv.belsario.repackaged;

import java.net.URI;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ExponentialRetriesCommand;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WebOsDevice implements AppLauncher {

    public static final String TAG = "lf";

    public static final String SCHEME_WS = "ws";
    public static final String SCHEME_WSS = "wss";
    public static final String PORT_PLAIN = "3000";
    public static final String PORT_SECURE = "3001";

    /**
     * Null until setListener; read each time sendKeyViaMouse builds a sender, so later sends pick
     * up a changed listener.
     */
    private MetricsCallback listener;

    private ScreenDeviceConfig config;
    private SsdpServiceInstance deviceInfo;

    /**
     * These four are fixed to wss/3001 and ws/3000 in the constructor and serve as the targets
     * buildUrl rewrites a returned socket path to.
     */
    private final String secureScheme;
    private final String securePort;
    private final String plainScheme;
    private final String plainPort;

    private WebSocketCommandQueue commandQueue;

    private AppInstallPoller installPoller;


    /**
     * Taken from config.mAppStoreId; the app id used by launchApp, launchWebApp, isAppInstalled,
     * launchDefaultApp and launchAppStore.
     */
    private String appId;

    public WebOsDevice(ScreenDeviceConfig config, SsdpServiceInstance deviceInfo) {
        this.config = config;
        this.appId = config.mAppStoreId;
        this.deviceInfo = deviceInfo;

        secureScheme = SCHEME_WSS;
        securePort = PORT_SECURE;

        plainScheme = SCHEME_WS;
        plainPort = PORT_PLAIN;

        URI secureUri = createUri(SCHEME_WSS, PORT_SECURE);
        URI plainUri = createUri(SCHEME_WS, PORT_PLAIN);

        commandQueue = new WebSocketCommandQueue(secureUri, plainUri);
        // Set right after the queue is built, before this object queues any command.
        commandQueue.setTrustManagers(TrustManagerProvider.INSTANCE.getTrustManagers());
        // The poller receives this device itself; waitForInstall is its only use here.
        installPoller = new AppInstallPoller(this);

        Logger.v(TAG, "WebOsServiceInstance = " + deviceInfo);
    }

    // Matches a dotted IPv4 address
    private static String IP_PATTERN =
            "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}" +
                    "(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";

    /**
     * Inserts ':' and the port right after the first IPv4 address in the URL; IP_PATTERN has no
     * anchors and limits each octet to 0 to 255, so an address inside a longer URL is found. For
     * port 3000, an address followed by /path becomes address:3000/path; a URL with no IPv4
     * address, such as one with a hostname, comes back unchanged.
     */
    public static String appendPort(String url, String port) {
        Pattern r = Pattern.compile(IP_PATTERN);
        Matcher m = r.matcher(url);
        if (m.find()) {
            String matchedIP = m.group();
            Logger.v(TAG, "Given URL = " + url + ", matched ip = " + matchedIP);
            url = url.replaceAll(matchedIP, matchedIP + ":" + port);
        }
        Logger.v(TAG, "Final URL = " + url);
        return url;
    }

    private URI buildUrl(String url, String newScheme, String newPort) {
        // Fix scheme
        if (url.contains(SCHEME_WSS) && SCHEME_WS.equals(newScheme)) {
            url = url.replace(SCHEME_WSS, SCHEME_WS);
        } else {
            // The wss check is needed because 'wss' contains 'ws': without it a wss URL would be
            // rewritten to 'wsss'.
            if (!url.contains(SCHEME_WSS) && url.contains(SCHEME_WS) && SCHEME_WSS.equals(newScheme)) {
                url = url.replace(SCHEME_WS, SCHEME_WSS);
            }
        }

        // Fix port
        String newPath = url.replace(PORT_SECURE, newPort)
                .replace(PORT_PLAIN, newPort);
        // Either default port in the path was just swapped for newPort; since callers pass only
        // 3000 or 3001, this holds only when the path had neither, and appendPort then adds one
        // after the IPv4 address.
        if (!newPath.contains(PORT_PLAIN) && !newPath.contains(PORT_SECURE)) {
            newPath = appendPort(newPath, newPort);
        }

        Logger.v(TAG, "Built URL = " + newPath);
        return URI.create(newPath);
    }

    /**
     * Sends the '0' key through the pointer socket, followed by ENTER when enter is true.
     */
    private void wakeup(final boolean enter, final ICommandCallback<Boolean> cb) {
        wakeupAndEnter("0", enter, cb);
    }

    private URI createUri(String scheme, String port) {
        return URI.create(scheme + "://" + deviceInfo.internalIp + ":" + port);
    }

    /**
     * Each call queues its own PointerSocketCommand and opens a new WebSocketKeySender; a null
     * path ends in a GENERIC_ERROR failure. cb may be null, in which case results are dropped.
     */
    private void sendKeyViaMouse(final String key,
                                 final ICommandCallback<Boolean> cb) {
        getForegroundApp(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String socketPath) {

                if (socketPath != null) {
                    final String method = "cmdSendKeyWithMouseController:";
                    Logger.v(TAG, "Successfully got mouse socket path " + socketPath);

                    // Both variants come from the same returned path and go to the sender
                    // together.
                    URI secureUri = buildUrl(socketPath, secureScheme, securePort);
                    URI plainUri = buildUrl(socketPath, plainScheme, plainPort);

                    WebSocketKeySender wsKeySender = new WebSocketKeySender(secureUri, plainUri);
                    wsKeySender.setTrustManagers(TrustManagerProvider.INSTANCE.getTrustManagers());
                    wsKeySender.setMetricsListener(listener);

                    Logger.v(TAG, "Sending key=" + key);
                    wsKeySender.sendKey(key, new ICommandCallback<Boolean>() {

                        @Override
                        public void onSuccess(Boolean obj) {
                            Logger.v(TAG, method + "sendKey onSuccess() " + obj);
                            if (cb != null) {
                                cb.onSuccess(obj);
                            }
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            Logger.v(TAG, method + "sendKey onFailure()");
                            if (cb != null) {
                                cb.onFailure(error);
                            }
                        }
                    });
                } else {
                    Logger.v(TAG, "cmdSendKeyWithMouseController:cmdGetMouseSocket null socket");
                    if (cb != null) {
                        cb.onFailure(BelsarioError.newError("GENERIC_ERROR", "Null mouse socket"));
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "cmdSendKeyWithMouseController:cmdGetMouseSocket onFailure()");
                if (cb != null) {
                    cb.onFailure(error);
                }
            }
        });
    }

    /**
     * Used only by launchAppStoreAndWait after the store launch succeeds; each attempt runs a
     * CheckAppStoreRunningCommand against the shared queue, with retries, multiplier and the 30000
     * ms timeout handled by ExponentialRetriesCommand.
     */
    private void pollAppStore(final ICommandCallback<Boolean> cb) {
        Logger.v(TAG, "Polling for app store in foreground");
        CheckAppStoreRunningCommand cmd = new CheckAppStoreRunningCommand(commandQueue);
        ExponentialRetriesCommand retries = new ExponentialRetriesCommand(cmd);
        retries.setRetryDelayMultiplier(1);
        retries.setTimeout(30 * 1000);
        retries.setRetries(45);
        retries.execute(cb);
    }

    /**
     * Unlike sendKeyViaMouse, this queues a PinConfirmCommand carrying the key and the device's
     * serviceUuid on the main queue; no pointer socket is fetched.
     */
    public void sendKey(final String key, final ICommandCallback<Boolean> cb) {
        PinConfirmCommand cmd = new PinConfirmCommand(key, cb);
        cmd.setServiceId(this.deviceInfo.serviceUuid);
        commandQueue.addCommand(cmd);
    }

    /**
     * With sendEnter true, ENTER is sent whether the first key succeeded or failed, and cb gets
     * only ENTER's outcome, so a failed first key is not reported. With sendEnter false, the first
     * key's result passes straight to cb.
     */
    public void wakeupAndEnter(final String key, final boolean sendEnter, final ICommandCallback<Boolean> cb) {
        Logger.v(TAG, "Invoking WAKEUP ...");
        sendKeyViaMouse(key, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean obj) {
                if (sendEnter) {
                    Logger.v(TAG, "WAKEUP onSuccess()");
                    Logger.v(TAG, "Invoking ENTER ...");
                    sendKeyViaMouse("ENTER", new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean obj) {
                            Logger.v(TAG, "ENTER onSuccess()");
                            if (cb != null) {
                                cb.onSuccess(obj);
                            }
                        }

                        @Override
                        public void onFailure(BelsarioError err) {
                            Logger.v(TAG, "ENTER onFailure()");
                            if (cb != null) {
                                cb.onFailure(err);
                            }
                        }
                    });
                } else {
                    if (cb != null) {
                        cb.onSuccess(obj);
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError err) {
                if (sendEnter) {
                    Logger.v(TAG, "WAKEUP onFailure()");
                    Logger.v(TAG, "Invoking ENTER ...");
                    sendKeyViaMouse("ENTER", new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean obj) {
                            Logger.v(TAG, "ENTER onSuccess()");
                            if (cb != null) {
                                cb.onSuccess(obj);
                            }
                        }

                        @Override
                        public void onFailure(BelsarioError err) {
                            Logger.v(TAG, "ENTER onFailure()");
                            if (cb != null) {
                                cb.onFailure(err);
                            }
                        }
                    });
                } else {
                    if (cb != null) {
                        cb.onFailure(err);
                    }
                }
            }
        });
    }

    public void launchApp(HashMap<String, String> params, final ICommandCallback<Boolean> cb) {
        Logger.v(TAG, "Invoking CommandLaunchApp ...");
        WebOsLaunchAppCommand cmd = new WebOsLaunchAppCommand(appId, params, cb);
        commandQueue.addCommand(cmd);
    }

    /**
     * Also registers the listener as the queue's failure reporter; key senders created before this
     * call keep whatever listener they were given.
     */
    public void setListener(MetricsCallback listener) {
        this.listener = listener;
        commandQueue.setFailureReporter(listener);
    }

    public void checkConnection(final ICommandCallback<Boolean> cb) {
        PairingCommand cmd = new PairingCommand(cb);
        cmd.setServiceId(this.deviceInfo.serviceUuid);
        commandQueue.addCommand(cmd);
    }

    public boolean isConnected() {
        return commandQueue.isConnected();
    }

    /**
     * Answers TRUE only when the foreground id equals targetAppId ignoring case, e.g. COM.APP
     * against com.app; a null or NONE result gives FALSE rather than a failure.
     */
    public void isAppRunning(final String targetAppId, final ICommandCallback<Boolean> cb) {
        ForegroundAppCommand cmd = new ForegroundAppCommand(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String obj) {
                if (obj != null && !obj.equalsIgnoreCase("NONE") && obj.equalsIgnoreCase(targetAppId)) {
                    Logger.d(TAG, "App is running with id = " + targetAppId);

                    cb.onSuccess(Boolean.TRUE);
                } else {
                    Logger.d(TAG, "App is not running with id = " + targetAppId);
                    cb.onSuccess(Boolean.FALSE);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                // A null error is logged as Unknown error and still passed on as null.
                String desc = (error != null ? error.getMessage() : "Unknown error");
                Logger.e(TAG, "Failed to verify running state of the app = " + targetAppId + " error = " + desc);
                cb.onFailure(error);
            }
        });
        commandQueue.addCommand(cmd);
    }

    public void launchWebApp(HashMap<String, String> params, final ICommandCallback<Boolean> cb) {
        Logger.v(TAG, "Invoking CommandLaunchWebApp ...");
        WebOsLaunchWebAppCommand cmd = new WebOsLaunchWebAppCommand(appId, params, cb);
        commandQueue.addCommand(cmd);
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> cb) {
        AppListCheckCommand cmd = new AppListCheckCommand(appId, cb);
        commandQueue.addCommand(cmd);
    }

    @Override
    public String getAppId() {
        return appId;
    }

    public void confirmAppInstall(final ICommandCallback<Boolean> cb) {
        Logger.v(TAG, "Confirming app install");
        wakeup(true, cb);
    }

    /**
     * Its result is what sendKeyViaMouse uses as the pointer socket path.
     */
    public void getForegroundApp(final ICommandCallback<String> cb) {
        PointerSocketCommand cmd = new PointerSocketCommand(cb);
        commandQueue.addCommand(cmd);
    }

    /**
     * Only checks through isAppRunning whether appId is in the foreground; no launch command is
     * queued here.
     */
    public void launchDefaultApp(final ICommandCallback<Boolean> cb) {
        isAppRunning(appId, cb);
    }

    /**
     * Same check against a fixed redirect app id instead of appId.
     */
    public void launchRedirectApp(final ICommandCallback<Boolean> cb) {
        isAppRunning("com.lgsmartplatform.redirect.clasptvlg", cb);
    }

    /**
     * Unlike most methods, this executes a RequestCommand directly, handing it the queue, with 3
     * retries and a 30000 ms timeout.
     */
    public void launchAppStore(final ICommandCallback<Boolean> cb) {
        Logger.v(TAG, "Launching app store");
        Command cmd = new RequestCommand(commandQueue, appId);
        cmd.setRetries(3)
                .setTimeout(30 * 1000);
        cmd.execute(cb);
    }

    public void launchAppStoreAndWait(final ICommandCallback<Boolean> cb) {
        launchAppStore(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean obj) {
                pollAppStore(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(final Boolean obj) {
                        // Read from the device config JSON at this dotted path with 4000 ms as the
                        // fallback passed to JSONReader; success then reaches cb on the UI thread
                        // that long after the store is seen running.
                        int millisec = JSONReader.getInteger(config.mJson,
                                "controllerInfo.postAppStoreLaunchWaitTimeInMilliseconds", 4*1000);
                        Logger.v(TAG, "Delaying success for time (msecs) = " + millisec);
                        AsyncManager.runOnUIDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.v(TAG, "Calling launch app store success");
                                cb.onSuccess(obj);
                            }
                        }, millisec);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        // A failure at either stage goes to cb at once, with no delay.
                        cb.onFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError error) {
                cb.onFailure(error);
            }
        });
    }

    /**
     * Hands cb to the shared AppInstallPoller; the polling logic lies in that class.
     */
    public void waitForInstall(final ICommandCallback<Boolean> cb) {
        Logger.v(TAG, "Polling for app install success");
        installPoller.startPolling(cb);
    }

    public void getDeviceInfo(final ICommandCallback<JSONObject> cb) {
        HelloCommand cmd = new HelloCommand(cb);
        commandQueue.addCommand(cmd);
    }

    /**
     * Uses the pin stored under this device's serviceUuid as the client key; if it is null, empty
     * or NONE in any case, nothing is queued and cb is never called.
     */
    public void reconfirmPairing(final ICommandCallback<Boolean> cb) {
        String clientKey = BelsarioStorage.getWebosPin(deviceInfo.serviceUuid);
        // Only whether a key exists is logged; the value itself is masked.
        Logger.v(TAG, "Reconfirm pairing - client key " + (clientKey != null ? "[redacted]" : "null"));
        if (clientKey != null && !clientKey.isEmpty() && !clientKey.equalsIgnoreCase("NONE")) {
            CheckPairingCommand cmd = new CheckPairingCommand(cb);
            cmd.clientKey = clientKey;
            commandQueue.addCommand(cmd);
        }
    }



}
