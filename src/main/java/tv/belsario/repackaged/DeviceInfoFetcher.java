/*
 * Fetches a device's JSON description from its serviceUrl and copies the fields into the same
 * MsfServiceInstance object. fetchServiceInfo wraps the request in a Command and executes it with
 * the caller's callback. The command's action makes one asynchronous GET. A body whose top-level
 * "id" is empty or equal to the device's sid fills in the device and passes it to onSuccess. A
 * mismatched id, a missing "device" object, bad JSON or an HTTP failure goes to onFailure with a
 * GENERIC_ERROR.
 */
package tv.belsario.repackaged;

import android.text.Html;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Fills in a MsfServiceInstance from the JSON at its serviceUrl. The same device object is updated
 * in place and then handed to the callback.
 */
public class DeviceInfoFetcher {
    public static final String TAG = "v7";

    /**
     * Turns the service's display name from HTML into plain text with Html.fromHtml, so entities
     * are decoded and tags are dropped. For example, "Den&amp;TV" becomes "Den&TV".
     */
    String stripHtml(String s) {
        return Html.fromHtml(s).toString();
    }

    /**
     * The retry count of 2 is given to the Command before it runs action with the caller's
     * callback.
     */
    public void fetchServiceInfo(MsfServiceInstance msfServiceInstance, ICommandCallback<MsfServiceInstance> callback) {
        FetchServiceInfoCommand fetchServiceInfoCommand = new FetchServiceInfoCommand(msfServiceInstance);
        fetchServiceInfoCommand.setRetries(2).execute(callback);
    }

    /**
     * Holds the device to fill in and the URL that was captured when the command was built.
     */
    class FetchServiceInfoCommand extends Command<MsfServiceInstance> {
        private MsfServiceInstance info;
        private String url;

        public FetchServiceInfoCommand(MsfServiceInstance msfServiceInstance) {
            this.info = msfServiceInstance;
            // The URL is read once here, so a later change to serviceUrl does not affect a command
            // that already exists.
            this.url = msfServiceInstance.serviceUrl;
        }

        @Override
        protected void action(final ICommandCallback<MsfServiceInstance> commandCallback) {
            Logger.v(this.LOG_TAG, "Fetching service data = " + this.url);
            AsyncHttp.getInstance().getFast(this.url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headerArr, byte[] bArr) {
                    if (bArr != null) {
                        try {
                            // The body is decoded as UTF-8. This String constructor is the source
                            // of the checked UnsupportedEncodingException that is caught below.
                            String str = new String(bArr, "UTF-8");
                            Logger.v(FetchServiceInfoCommand.this.LOG_TAG, "response =" + str);
                            JSONObject jSONObject = new JSONObject(str);
                            // getJSONObject throws JSONException when "device" is absent. The
                            // request then fails through the JSONException branch before the id is
                            // even compared.
                            JSONObject deviceJson = jSONObject.getJSONObject("device");
                            // optString returns "" for a missing id, so a response with no id is
                            // accepted. Otherwise the id must match sid, ignoring case: sid "abc"
                            // accepts id "ABC" and rejects id "xyz".
                            if (jSONObject.optString("id").isEmpty() || info.sid.equalsIgnoreCase(jSONObject.optString("id"))) {
                                if (jSONObject.has("name")) {
                                    info.friendlyName = outer().stripHtml(jSONObject.getString("name"));
                                }
                                if (jSONObject.has("type")) {
                                    info.manufacturer = jSONObject.getString("type");
                                }
                                if (deviceJson.has("modelName")) {
                                    info.modelName = deviceJson.getString("modelName");
                                }
                                if (deviceJson.has("model")) {
                                    info.modelNumber = deviceJson.getString("model");
                                }
                                if (deviceJson.has("id")) {
                                    info.serviceUuid = deviceJson.getString("id");
                                }
                                // "udn" is read after "id", so when both are present the udn value
                                // is the one left in serviceUuid.
                                if (deviceJson.has("udn")) {
                                    info.serviceUuid = deviceJson.getString("udn");
                                }
                                if (deviceJson.has("ssid")) {
                                    info.wifiSsid = deviceJson.getString("ssid");
                                }
                                // The same wifiMac string is stored in both wifiMac and mac.
                                if (deviceJson.has("wifiMac")) {
                                    String string = deviceJson.getString("wifiMac");
                                    info.wifiMac = string;
                                    info.mac = string;
                                }
                                if (deviceJson.has("ip")) {
                                    info.internalIp = deviceJson.getString("ip");
                                }
                                // The map id follows the IP just read, before the caller receives
                                // the device.
                                info.useInternalMapId();
                                commandCallback.onSuccess(info);
                                return;
                            }
                            // A mismatched id leaves the device partly unchanged: no field has
                            // been written at this point. The sid and the received id are logged
                            // before the failure is reported.
                            Logger.w(FetchServiceInfoCommand.this.LOG_TAG, String.format("FILTERING: Received response with wrong SID! sid=%s, id=%s", new Object[]{info.sid, jSONObject.optString("id")}));
                            if (commandCallback != null) {
                                commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "ID mismatch"));
                            }
                        } catch (UnsupportedEncodingException e) {
                            Logger.w(FetchServiceInfoCommand.this.LOG_TAG, Log.getStackTraceString(e));
                            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                        } catch (JSONException e2) {
                            Logger.w(FetchServiceInfoCommand.this.LOG_TAG, Log.getStackTraceString(e2));
                            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", e2.getLocalizedMessage()));
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headerArr, byte[] bArr, Throwable th) {
                    String str;
                    // The throwable's message is used when there is one, with a fixed text as the
                    // fallback. The HTTP status only appears in the log.
                    if (th != null) {
                        str = th.getLocalizedMessage();
                    } else {
                        str = "Unknown error getting MSF service info";
                    }
                    Logger.v(FetchServiceInfoCommand.this.LOG_TAG, "FAILED get to mVideoURL=" + FetchServiceInfoCommand.this.url + " with status=" + i + " and error=" + str);
                    commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", str));
                }
            });
        }

        /**
         * Gives the anonymous response handler access to the enclosing fetcher's stripHtml.
         */
        final DeviceInfoFetcher outer() {
            return DeviceInfoFetcher.this;
        }
    }
}
