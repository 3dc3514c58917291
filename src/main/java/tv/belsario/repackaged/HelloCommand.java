/*
 * Web-socket handshake command: it sends a request typed "hello" and completes only on a reply
 * whose type is hello and whose payload carries a non-empty device OS version, passing the whole
 * reply to the callback.
 */
package tv.belsario.repackaged;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class HelloCommand extends WebSocketCommand<JSONObject> {

  public HelloCommand(ICommandCallback<JSONObject> cb) {
    super(cb);
  }

  private String getDeviceOSVersion(JSONObject response) {

    // Defaults to an empty string, so a missing payload or version counts as absent in
    // parseResponse.
    String deviceOS = "";
    JSONObject obj = response.optJSONObject("payload");
    if (obj != null) {
      deviceOS = obj.optString("deviceOSVersion");
    }

    return deviceOS;
  }

  private String getType(JSONObject response) {
    return response.optString("type");
  }

  @Override
  public JSONObject buildRequest() {
    JSONObject request = super.buildRequest();
    try {
      request.put("type", "hello");
    } catch (JSONException e) {
      Logger.e(TAG4, e.getLocalizedMessage());
    }

    Logger.v(TAG4, "LG Hello request = " + request);

    return request;
  }

  @Override
  public ParseResult parseResponse(JSONObject response) {
    ParseResult parseResult = super.handleResponse(true, false, response);

    if (parseResult == ParseResult.IGNORE) {
      return parseResult;
    } else if (parseResult == ParseResult.FAILURE) {
      Logger.v(TAG4, "Got unknown error during get device info");
      // The failure carries the reply's error string, which is empty when the key is absent.
      String error = response.optString("error");
      fail(BelsarioError.newError("WEB_SOCKET_ERROR", error));
      return parseResult;
    } else {
      String type = getType(response);
      String deviceOS = getDeviceOSVersion(response);
      if (!TextUtils.isEmpty(type)
          && !TextUtils.isEmpty(deviceOS)
          && type.equalsIgnoreCase("hello")) {

        complete(true, response);
        return ParseResult.SUCCESS;
      } else {
        // Any other reply, such as a hello without deviceOSVersion, is ignored without completing,
        // so the command keeps waiting for a matching message.
        Logger.w(TAG4, "Unexpected case for response=" + response);
        return ParseResult.IGNORE;
      }
    }
  }
}
