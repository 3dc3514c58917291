/*
 * Builds a test-namespace video-info request named test_get_video_info and encodes its optional
 * error as a JSON payload, with both fields as empty strings when no error is set.
 */
package tv.belsario.sync.message;

import org.json.JSONObject;

import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SenderTestGetVideoInfoMessage extends VideoInfoMessage {
    private static final String LOG_TAG = "VZBSyncMessageGetVideoInfo";

    public BelsarioError error;

    public SenderTestGetVideoInfoMessage() {
        super();
        
        mNamespace = "test";
        mName = "test_get_video_info";
    }

    public JSONObject encodeError() {
        JSONObject payload = new JSONObject();
        try {
            // A failed put is logged, and the payload built so far is still returned.
            payload.put("method", error != null ? error.getError() : "");
            payload.put("description", error != null ? error.getMessage() : "");
        } catch (Exception e) {
            Logger.e(LOG_TAG, e.getLocalizedMessage());
        }
        return payload;
    }

}
