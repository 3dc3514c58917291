/*
 * Checks a parsed SmartCast reply for success by looking up the STATUS object and comparing its
 * RESULT with SUCCESS. Every other outcome is logged verbosely with its detail and reported as
 * false. The parser holds no state, so one instance can serve any number of replies.
 */
package tv.belsario.repackaged;

import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * Reads the status block of a SmartCast reply, {"STATUS":{"RESULT":"SUCCESS","DETAIL":..}}.
 */
public class SmartCastResponseParser {

    private static final String TAG = "SmartCastResponseParser";

    static final String STATUS_KEY = "STATUS";
    static final String RESULT_KEY = "RESULT";
    static final String DETAIL_KEY = "DETAIL";
    static final String RESULT_SUCCESS = "SUCCESS";

    /**
     * True when the reply's STATUS.RESULT is SUCCESS (any letter case); false for a null reply or
     * one without a status block.
     */
    public boolean isSuccess(JSONObject response) {
        if (response == null) {
            return false;
        }
        JSONObject status = response.optJSONObject(STATUS_KEY);
        if (status == null) {
            Logger.v(TAG, "No status in SmartCast response: " + response);
            return false;
        }
        // With a null default, a missing RESULT yields null, which equalsIgnoreCase rejects. So
        // {"STATUS":{}} is false, and "success" in lower case is true.
        String result = status.optString(RESULT_KEY, null);
        if (!RESULT_SUCCESS.equalsIgnoreCase(result)) {
            Logger.v(TAG, "SmartCast result = " + result + ", detail = " + status.optString(DETAIL_KEY));
            return false;
        }
        return true;
    }
}
