/*
 * Talks to a TV over HTTP endpoints derived from the device's service URL. It checks and confirms
 * pairing, launches an app with a launch context, queries AV content and posts a SOAP IRCC
 * command. The auth cookie is shared state: it is copied into each request and replaced from the
 * pairing handler after checkPairing or confirmPairing succeeds, so pairing must run before calls
 * that need it. A paired result also starts a background chain that enables wake-on-LAN and then
 * fetches and stores the MAC address; that chain only logs its outcome.
 */
package tv.belsario.repackaged;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class IrccClient {

    public static final String TAG = "fc";

    /**
     * Retry counts handed to each request through setRetries. The pairing, check and confirm
     * counts are 3; the rest are 2.
     */
    private final int pairingRetries = 3;
    private final int checkPairingRetries = 3;
    private final int confirmPairingRetries = 3;

    private final int appControlRetries = 2;
    private final int launchRetries = 2;
    private final int systemRetries = 2;
    private final int wolRetries = 2;

    public String deviceAddress;
    /**
     * Starts null and is overwritten from the handler after each successful checkPairing or
     * confirmPairing. TerminateAppsCommand fails at once while it is null.
     */
    public String authCookie;

    private SsdpServiceInstance device;

    /**
     * Fixed SOAP body posted by TerminateAppsCommand; the IRCC code inside is sent unchanged.
     */
    private final String soapEnvelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
            + "<s:Body>"
            + "<u:X_SendIRCC xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\">"
            + "<IRCCCode>AAAAAQAAAAEAAABgAw==</IRCCCode>"
            + "</u:X_SendIRCC>"
            + "</s:Body>"
            + "</s:Envelope>";

    public IrccClient(String deviceAddress, SsdpServiceInstance deviceInfo) {
        this.deviceAddress = deviceAddress;
        this.device = deviceInfo;

        this.authCookie = null;
    }

    /**
     * Headers for the IRCC post: the current auth cookie, and the SOAP action that matches the
     * envelope's X_SendIRCC call.
     */
    private HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("cookie", authCookie);
        headers.put("SOAPACTION", "urn:schemas-sony-com:service:IRCC:1#X_SendIRCC");
        return headers;
    }

    /**
     * Each endpoint URL is the device's serviceUrl with a fixed path appended. For example,
     * serviceUrl "base" gives "base/avContent".
     */
    private String getAvContentUrl() {
        return this.device.serviceUrl + "/avContent";
    }

    private String getAccessControlUrl() {
        return this.device.serviceUrl + "/accessControl";
    }

    private String getAppControlUrl() {
        return this.device.serviceUrl + "/appControl";
    }

    private String getIrccUrl() {
        return this.device.serviceUrl + "/IRCC";
    }

    private String getSystemUrl() {
        return this.device.serviceUrl + "/system";
    }

    private void enableWol(final ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Enabling WOL ...");
        final WolModeRequest request = new WolModeRequest();
        request.setDeviceAddress(deviceAddress).setAuthCookie(authCookie).setUrl(getSystemUrl());
        request.setRetries(wolRetries).execute(callback);

    }

    private void fetchMacAddress(final ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Getting MAC address for WOL ...");
        final NetworkSettingsRequest request = new NetworkSettingsRequest();
        request.setDeviceAddress(deviceAddress).setAuthCookie(authCookie).setUrl(getSystemUrl());
        request.setRetries(systemRetries).execute(new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean value) {
                // The MAC is read from the finished request. device.mac is updated, and saving to
                // storage is posted, only when a non-null value differs from the stored one,
                // ignoring case.
                String macAddress = request.getMacAddress();

                if (macAddress != null && !macAddress.equalsIgnoreCase(device.mac)) {
                    Logger.v(TAG, "Updating and saving to storage MAC address for WOL=" + macAddress);
                    device.mac = macAddress;

                    EventQueue.postStoreServices();
                }
                // Success is reported even when no MAC was returned or it was unchanged.
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);

            }
        });
    }

    /**
     * Runs after a paired result. WOL must be enabled before the MAC is fetched, and neither
     * failure reaches the pairing caller; both only reach the log.
     */
    private void enableWolThenFetchMac() {
        enableWol(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                fetchMacAddress(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {
                        Logger.v(TAG, "Got mac address for wol =" + device.mac);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.v(TAG, "Failed to get mac address =" + device.mac);
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Failed to enable WOL =" + device.mac);
            }
        });

    }

    public void confirmPairing(String pin, final ICommandCallback<Boolean> callback) {
        final PairingRegisterCommand command = new PairingRegisterCommand(pin);
        command.setDeviceAddress(deviceAddress).setAuthCookie(authCookie).setUrl(getAccessControlUrl());
        command.setRetries(confirmPairingRetries).execute(new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean value) {
                Logger.v(TAG, "Confirm pairing onSuccess() isPaired = " + value);

                // The command's cookie replaces the shared one even when the result is not paired,
                // so later requests use whatever the device returned.
                authCookie = command.authCookie;

                if (value) {
                    enableWolThenFetchMac();
                }

                // The caller gets the result right away; the WOL chain started above finishes on
                // its own.
                callback.onSuccess(value);

            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * The app URI (deviceAddress holds the configured web app id) with the launch context appended
     * as URL-encoded query parameters.
     */
    private String buildAppUri(Map<String, String> context) {
        // Example: deviceAddress "app" and context {id: "a b", x: null} give "app?id=a%20b&x=",
        // with entries in map order. An existing ? makes the first separator &, and a null
        // deviceAddress becomes the text "null".
        StringBuilder uri = new StringBuilder(String.valueOf(deviceAddress));
        if (context != null && !context.isEmpty()) {
            char separator = uri.indexOf("?") >= 0 ? '&' : '?';
            for (Map.Entry<String, String> entry : context.entrySet()) {
                uri.append(separator).append(Uri.encode(entry.getKey()))
                        .append('=').append(Uri.encode(entry.getValue() != null ? entry.getValue() : ""));
                separator = '&';
            }
        }
        return uri.toString();
    }

    /**
     * The launch context becomes query parameters of the app URI. The request goes to the
     * appControl endpoint with the launch retry count.
     */
    public void sendAppControl(Map<String, String> context, final ICommandCallback<Boolean> callback) {
        AppLaunchHandler command = new AppLaunchHandler();
        command.setAppUri(buildAppUri(context));
        command.setDeviceAddress(deviceAddress).setAuthCookie(authCookie).setUrl(getAppControlUrl());
        command.setRetries(launchRetries).execute(callback);
    }

    public void checkPairing(final ICommandCallback<Boolean> callback) {

        Logger.v(TAG, "In cmdCheckPairing ...");
        final AuthRegistrationHandler handler = new AuthRegistrationHandler();
        handler.setDeviceAddress(deviceAddress).setAuthCookie(authCookie).setUrl(getAccessControlUrl());
        handler.setRetries(checkPairingRetries).execute(new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean value) {
                Logger.v(TAG, "Check pairing onSuccess() isPaired = " + value);

                // As in confirmPairing, the handler's cookie is adopted on every success, and WOL
                // setup starts only when the device reports paired.
                authCookie = handler.authCookie;

                if (value) {
                    enableWolThenFetchMac();
                }

                callback.onSuccess(value);

            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Check pairing onFailure()");
                callback.onFailure(error);
            }
        });
    }

    /**
     * Posts the fixed SOAP envelope to the IRCC endpoint with the auth cookie. Only HTTP 200
     * counts as sent; every other outcome, including a missing cookie, becomes a failure.
     */
    private class TerminateAppsCommand extends Command<Boolean> {

        @Override
        protected void action(final ICommandCallback<Boolean> callback) {

            Logger.d(LOG_TAG, "In cmdTerminateAppsWithIRCC");

            if (authCookie == null) {
                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Null auth cookie"));
                return;
            }

            Logger.v(LOG_TAG, "Cookie present");

            HashMap<String, String> headers = buildHeaders();

            AsyncHttp.getInstance().postXML(getIrccUrl(), headers, soapEnvelope, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable t) {

                    // Status, headers and body are logged before the failure is reported. A null
                    // throwable gets a generic message.
                    Logger.v(TerminateAppsCommand.this.LOG_TAG, "status code = " + statusCode);

                    if (headers != null) {
                        for (Header h : headers) {
                            Logger.v(TerminateAppsCommand.this.LOG_TAG, "header name=" + h.getName() + " value=" + h.getValue());
                        }
                    }

                    if (bytes != null) {
                        String content = new String(bytes);
                        Logger.v(TerminateAppsCommand.this.LOG_TAG, "bytes = " + content);
                    }

                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", t != null ? t.getLocalizedMessage() : "Unknown POST error"));

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                    String content = bytes != null ? new String(bytes) : null;

                    Logger.v(TerminateAppsCommand.this.LOG_TAG, "status code = " + statusCode);

                    if (headers != null) {
                        for (Header h : headers) {
                            Logger.v(TerminateAppsCommand.this.LOG_TAG, "header name=" + h.getName() + " value=" + h.getValue());
                        }
                    }

                    if (bytes != null) {
                        Logger.v(TerminateAppsCommand.this.LOG_TAG, "bytes = " + content);
                    }

                    // A non-200 status that still reached onSuccess is reported as a failure.
                    if (statusCode == 200) {
                        callback.onSuccess(true); // Sent
                    } else {
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Unkown error"));
                    }
                }
            });
        }
    }

    public void queryAvContent(ICommandCallback<Boolean> callback) {
        AvContentCommand command = new AvContentCommand();
        command.setDeviceAddress(deviceAddress).setAuthCookie(authCookie).setUrl(getAvContentUrl());
        command.setRetries(appControlRetries).execute(callback);
    }

    /**
     * Reports success synchronously, with no network call.
     */
    public void succeedImmediately(ICommandCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    public void terminateApps(ICommandCallback<Boolean> callback) {
        // The retry count comes from pairingRetries (3).
        new TerminateAppsCommand().setRetries(pairingRetries).execute(callback);
    }
}
