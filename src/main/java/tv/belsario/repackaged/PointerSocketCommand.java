/*
 * Asks the device over the web socket for its pointer input socket, and completes with the
 * returned socketPath string.
 */
package tv.belsario.repackaged;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class PointerSocketCommand extends WebSocketCommand<String> {
  public static final String TAG15 = "r8";

  public PointerSocketCommand(ICommandCallback<String> cb) {
    super(cb);
  }

  @Override
  public JSONObject buildRequest() {
    JSONObject request = super.buildRequest();

    try {
      request.put("type", "request");
      request.put("uri", "ssap://com.webos.service.networkinput/getPointerInputSocket");
      return request;
    } catch (JSONException e) {
      // A JSON error fails the callback and returns null instead of a request.
      fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
      return null;
    }
  }

  @Override
  public ParseResult parseResponse(JSONObject response) {
    ParseResult parseResult = super.parseResponse(response);
    if (parseResult != ParseResult.SUCCESS) {
      return parseResult;
    } else {
      try {
        JSONObject respJSON = response.getJSONObject("payload");
        // Only a reply of type response whose payload returnValue reads true is used; other
        // successful replies are ignored, so the command keeps waiting.
        if (response.getString("type").equalsIgnoreCase("response")
            && respJSON.getString("returnValue").equalsIgnoreCase("true")) {
          String socketPath = respJSON.getString("socketPath");
          if (socketPath != null) {
            complete(true, socketPath);
            return ParseResult.SUCCESS;
          } else {
            completeWithoutValue(false);
            return ParseResult.FAILURE;
          }
        } else {
          return ParseResult.IGNORE;
        }
      } catch (JSONException e) {
        // A missing payload, type, returnValue or socketPath throws here and becomes FAILURE
        // without completing the callback.
        return ParseResult.FAILURE;
      }
    }
  }
}
