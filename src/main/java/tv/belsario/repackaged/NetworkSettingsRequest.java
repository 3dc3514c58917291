/*
 * Asks a device for its system information as a JSON command and keeps the MAC address it reports.
 * buildBody adds a getSystemInformation command, whose params hold one empty object, to the base
 * body. onSuccess reports true to the callback only when the first result entry carries macAddr;
 * getMacAddress then returns that value. Error replies and other shapes report false, while
 * transport failures and JSON errors go to fail. Each handler stops early once cancelled is set.
 */
package tv.belsario.repackaged;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class NetworkSettingsRequest extends JsonRequest {

    private final String TAG = "t5";

    /**
     * Stays null until a response with macAddr arrives, and also after any failed or false
     * response.
     */
    private String macAddress = null;

    public NetworkSettingsRequest() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);

        if (cancelled) {
            return;
        }

        try {
            // An "error" key is checked first, so it wins even if "result" is also present.
            if (response.has("error")) {
                Logger.v(TAG, "onSuccess: Got error");
                callback.onSuccess(false);
            } else if (response.has("result")) {
                JSONArray result = response.getJSONArray("result");
                if (result != null) {
                    // Only the first result entry is read. An empty array throws JSONException and
                    // ends in fail.
                    JSONObject sysInfo = result.getJSONObject(0);
                    if (sysInfo != null && sysInfo.has("macAddr")) {
                        macAddress = sysInfo.getString("macAddr");
                        Logger.v(TAG, "onSuccess: getNetworkSettings SUCCESS!");
                        callback.onSuccess(true);
                        return;
                    }
                }

                Logger.v(TAG, "onSuccess: unknown error!");
                callback.onSuccess(false);
            } else {
                Logger.v(TAG, "onSuccess: unknown error!");
                callback.onSuccess(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            fail(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);

        if (cancelled) {
            return;
        }

        fail(error);
    }

    @Override
    protected JSONObject buildBody() {
        try {
            JSONObject json = super.buildBody();
            // Once cancelled, the base body is returned without the command appended.
            if (cancelled) {
                return json;
            }

            String methodName = "getSystemInformation";

            JSONObject obj = new JSONObject();
            JSONArray params = new JSONArray();
            // params ends up as a one-element array holding an empty object, i.e. [{}].
            params.put(0, obj);

            return buildCommand(json, methodName, params);

        } catch (JSONException e) {
            Logger.w(TAG, "JSONException = " + e.toString());
            // On a build error, fail runs and null is returned.
            fail(e);
        }
        return null;
    }

    public String getMacAddress() {
        return macAddress;
    }

}
