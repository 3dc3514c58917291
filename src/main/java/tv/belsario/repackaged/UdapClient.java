/*
 * Talks to a device over HTTP by posting small XML envelopes to fixed API paths on port 8080 of
 * device.internalIp, with a UDAP/2.0 User-Agent header. buildUrl and buildXmlEnvelope produce
 * every request. Pairing and app store requests run as Command subclasses configured with
 * setRetries(2), while key presses go through sendKeyCode, which first hides the cursor.
 * confirmOrShowPairing chooses between showing a pairing key and confirming a stored one, and a
 * confirmed key is written back to PairingKeyStore for later calls. Results reach callers through
 * ICommandCallback, with HTTP failures turned into GENERIC_ERROR errors.
 */
package tv.belsario.repackaged;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class UdapClient {

    public static final String TAG = "wd";

    /**
     * Used both as the port in every request URL and as the port value sent in the pairing hello.
     */
    private static final String PORT = "8080";
    private static final String PAIRING_PATH = "/udap/api/pairing";
    private static final String DATA_PATH = "/udap/api/data";
    private static final String EVENT_PATH = "/udap/api/event";
    private static final String COMMAND_PATH = "/udap/api/command";
    private static final String COMMAND_TYPE = "command";
    private static final String PAIRING_TYPE = "pairing";
    private static final String EVENT_TYPE = "event";
    private static final String ROAP_COMMAND_PATH = "/roap/api/command/";
    private static final String APP_LIST_GET = "applist_get";

    /**
     * Only used, URL-encoded, as item_id in the app store launch; request URLs are built from
     * device.internalIp, not from this value.
     */
    private String host;
    /**
     * Supplies internalIp for URLs and deviceId as the key for stored pairing pins.
     */
    private SsdpServiceInstance device;

    public UdapClient(String host, SsdpServiceInstance device){
        this.host = host;
        this.device = device;
    }

    /**
     * For keycode 20 this yields a command envelope holding a name element HandleKeyInput and a
     * value element 20; element order follows HashMap iteration, not insertion.
     */
    private String buildKeyInputXml(int keycode) {
        String kValue = String.valueOf(keycode);
        Map<String, String> map = new HashMap<>();
        map.put("name", "HandleKeyInput");
        map.put("value", kValue);
        return buildXmlEnvelope(COMMAND_TYPE, map);
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the null return in the catch branch
     * is not expected in practice.
     */
    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Plain concatenation: ("name", "showKey") gives <name>showKey</name>, with key and value
     * inserted verbatim.
     */
    private String buildXmlElement(String key, String value){
        return "<" + key + ">" + value + "</" + key + ">";
    }

    private String buildTargetUrl(String path, String target, String type) {
        return buildUrl(path, target, type, null, null);
    }

    /**
     * The query string is appended only when target is non-null, so type, index and number are
     * ignored without a target. Every caller in this class arrives through buildPathUrl with a
     * null target, giving just the scheme, internalIp, port 8080 and the path.
     */
    private String buildUrl(String path, String target, String type, String index, String number) {
        StringBuilder xml = new StringBuilder();
        xml.append("http://");
        xml.append(device.internalIp);
        xml.append(":");
        xml.append(PORT);
        xml.append(path);
        if (target != null) {
            xml.append("?target=");
            xml.append(target);
            if (type != null) {
                xml.append("&type=");
                xml.append(type);
            }

            if (index != null) {
                xml.append("&index=");
                xml.append(index);
            }
            if (number != null) {
                xml.append("&number=");
                xml.append(number);
            }
        }
        return xml.toString();
    }

    /**
     * Wraps the entries in an XML declaration, an envelope element and an api element whose type
     * attribute is the given type; entries become sibling elements in the map's iteration order.
     */
    private String buildXmlEnvelope(String type, Map<String, String> params){
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<envelope>");
        xml.append("<api type=\"").append(type).append("\">");
        for ( Map.Entry<String, String> entry : params.entrySet() ){
            String key = entry.getKey();
            String value = entry.getValue();
            xml.append(buildXmlElement(key, value));
        }
        xml.append("</api>");
        xml.append("</envelope>");
        return xml.toString();
    }

    /**
     * Two steps: the cursor is hidden first, and only on success is HandleKeyInput posted to the
     * command path. If hiding the cursor fails, the key is never sent and that error goes to the
     * caller unchanged.
     */
    private void sendKeyCode(final int keyCode, final ICommandCallback<Boolean> callback) {
        setMouseCursorVisible(false, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                // Short pause after hiding the cursor before sending the key
                try {
                    // Blocks whichever thread delivers the cursor callback; an interruption is
                    // only printed and the key is still sent.
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String url = buildPathUrl(COMMAND_PATH);
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "UDAP/2.0");
                String xml = buildKeyInputXml(keyCode);
                AsyncHttp.getInstance().postXML(url, headers, xml, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Logger.v(TAG, "sendVirtualKeyCode Success");
                        callback.onSuccess(Boolean.TRUE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Logger.v(TAG, "sendVirtualKeyCode Failure");
                        // The HTTP status and body are dropped; callers only see a GENERIC_ERROR.
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error sending virtual key code"));
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Posts a CursorVisible event with value true or false and mode auto to the event path;
     * sendKeyCode is the only caller and always passes false.
     */
    private void setMouseCursorVisible(boolean visible, final ICommandCallback<Boolean> callback) {
        String url = buildPathUrl(EVENT_PATH);
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "UDAP/2.0");
        Map<String, String> params = new HashMap<>();
        params.put("name", "CursorVisible");
        params.put("value", visible ? "true" : "false");
        params.put("mode", "auto");
        String xml = buildXmlEnvelope(EVENT_TYPE, params);
        AsyncHttp.getInstance().postXML(url, headers, xml, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.v(TAG, "setMouseCursorVisible Success");
                callback.onSuccess(Boolean.TRUE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.v(TAG, "setMouseCursorVisible Failure");
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error setting mouse cursor visibility"));
            }
        });
    }

    private String buildPathUrl(String path) {
        return buildTargetPathUrl(path, null);
    }

    private String buildTargetPathUrl(String path, String target) {
        return buildTargetUrl(path, target, null);
    }

    /**
     * Outcome: TRUE after the device accepts the key, which is then stored; FALSE when the device
     * answers 401; an error otherwise.
     */
    public void confirmPairingKey(String key, ICommandCallback<Boolean> callback) {
        new ConfirmPairingKeyCommand(key)
                .setRetries(2)
                .execute(callback);
    }

    public void confirmOrShowPairing(final ICommandCallback<Boolean> callback) {
        // A stored value equal to NONE, in any letter case, is treated as having no usable pin.
        String key = PairingKeyStore.getNetcastPin(device.deviceId);
        if (key.equalsIgnoreCase("NONE")) {
            // After the key is shown on the device the caller gets FALSE, so it learns pairing is
            // not confirmed yet even though the request succeeded.
            showPairingKey(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean value) {
                    callback.onSuccess(Boolean.FALSE);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    callback.onFailure(error);
                }
            });
        } else {
            confirmPairingKey(key, callback);
        }
    }

    public void launchAppStore(ICommandCallback<Boolean> callback) {
        new LaunchAppStoreCommand()
                .setRetries(2)
                .execute(callback);
    }

    public void showPairingKey(ICommandCallback<Boolean> callback) {
        new ShowPairingKeyCommand()
                .setRetries(2)
                .execute(callback);
    }

    /**
     * Posts a pairing envelope named showKey to the pairing path; success carries TRUE and any
     * HTTP failure becomes GENERIC_ERROR.
     */
    private class ShowPairingKeyCommand extends Command<Boolean> {

        @Override
        protected void action(final ICommandCallback<Boolean> callback) {
            String url = buildPathUrl(PAIRING_PATH);
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "UDAP/2.0");
            Map<String, String> params = new HashMap<>();
            params.put("name", "showKey");
            String xml = buildXmlEnvelope(PAIRING_TYPE, params);
            Logger.v(LOG_TAG, "ShowPairingKeyOnTV : " + xml);
            AsyncHttp.getInstance().postXML(url, headers, xml, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Logger.v(ShowPairingKeyCommand.this.LOG_TAG, "ShowPairingKeyOnTV Success");
                    callback.onSuccess(Boolean.TRUE);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Logger.v(ShowPairingKeyCommand.this.LOG_TAG, "ShowPairingKeyOnTV Failure");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error show pairing key"));
                }
            });
        }
    }

    /**
     * Posts a SearchCMDPlaySDPContent command with fixed field values and the URL-encoded host as
     * item_id; the empty fields still appear as empty elements in the envelope.
     */
    private class LaunchAppStoreCommand extends Command<Boolean> {

        @Override
        protected void action(final ICommandCallback<Boolean> callback) {
            // ROAP_COMMAND_PATH ends in a slash and carries no query, so the URL ends with
            // /roap/api/command/.
            String url = buildPathUrl(ROAP_COMMAND_PATH);
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "UDAP/2.0");
            Map<String, String> params = new HashMap<>();
            params.put("name", "SearchCMDPlaySDPContent");
            params.put("content_type", "4");
            params.put("conts_exec_type", "");
            params.put("conts_plex_type_flag", "");
            params.put("conts_search_id", "");
            params.put("conts_age", "12");
            params.put("exec_id", "");
            params.put("item_id", urlEncode(host));
            params.put("app_type", "S");
            String xml = buildXmlEnvelope(COMMAND_TYPE, params);
            Logger.v(LOG_TAG, "videoURL=" + url);
            Logger.v(LOG_TAG, "msg=" + xml);
            AsyncHttp.getInstance().postXML(url, headers, xml, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Logger.v(LaunchAppStoreCommand.this.LOG_TAG, "LaunchAppStore Success");
                    callback.onSuccess(Boolean.TRUE);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Body and error are logged only when present, since either may be null on a
                    // failed request.
                    if (responseBody != null) {
                        Logger.v(LaunchAppStoreCommand.this.LOG_TAG, responseBody.toString());
                    }
                    if (error != null) {
                        Logger.v(LaunchAppStoreCommand.this.LOG_TAG, error.toString());
                    }
                    Logger.v(LaunchAppStoreCommand.this.LOG_TAG, "LaunchAppStore Failure");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error launching app store"));
                }
            });
        }
    }
    
    /**
     * Sends key code 20, waits 1000 ms through AsyncManager.runOnUIDelayed, then sends it again.
     * The second result is posted to the UI thread before reaching the caller. A failure of the
     * first send is passed on directly and ends the sequence without a second key.
     */
    public void sendOkWithDelay(final ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Sending first OK ...");
        sendKeyCode(20, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                Logger.v(TAG, "Sending second OK (after 1000 ms) ...");
                AsyncManager.runOnUIDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendKeyCode(20, new ICommandCallback<Boolean>() {
                            @Override
                            public void onSuccess(final Boolean value) {
                                Logger.v(TAG, "Success");
                                AsyncManager.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(value);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final BelsarioError error) {
                                Logger.v(TAG, "Failure");
                                AsyncManager.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(error);
                                    }
                                });
                            }
                        });
                    }
                }, 1000);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Holds the key to confirm; action posts a hello pairing envelope carrying the key and PORT.
     */
    private class ConfirmPairingKeyCommand extends Command<Boolean> {

        private String key;

        ConfirmPairingKeyCommand(String key) {
            this.key = key;
        }

        @Override
        protected void action(final ICommandCallback<Boolean> callback) {
            String url = buildPathUrl(PAIRING_PATH);
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "UDAP/2.0");
            Map<String, String> params = new HashMap<>();
            params.put("name", "hello");
            params.put("value", this.key);
            params.put("port", PORT);
            String xml = buildXmlEnvelope(PAIRING_TYPE, params);
            Logger.v(LOG_TAG, "ConfirmPairingKeyOnTV : " + xml);
            AsyncHttp.getInstance().postXML(url, headers, xml, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Logger.v(ConfirmPairingKeyCommand.this.LOG_TAG, "ConfirmPairingKeyOnTV Success");
                    // Saved under the device id only after success, so the next
                    // confirmOrShowPairing confirms this key instead of showing a new one.
                    PairingKeyStore.setNetcastPin(device.deviceId, key);
                    callback.onSuccess(Boolean.TRUE);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Logger.v(ConfirmPairingKeyCommand.this.LOG_TAG, "ConfirmPairingKeyOnTV Failure");
                    // A 401 is reported as a completed check with FALSE instead of an error, so
                    // callers can tell a rejected key from a request that failed; any other
                    // failure status becomes GENERIC_ERROR.
                    if (statusCode == 401) {
                        Logger.v(ConfirmPairingKeyCommand.this.LOG_TAG, "Returning command success with NO");
                        callback.onSuccess(Boolean.FALSE);
                    } else {
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error confirming pairing"));
                    }
                }
            });
        }
    }
}
