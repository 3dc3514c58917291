/*
 * Both parsers first fetch the reply's ITEM object through item, which yields null for a null
 * reply or for an ITEM that is missing or not an object. Each then reads one token from it, with a
 * fallback for when the token is absent.
 */
package tv.belsario.repackaged;

import org.json.JSONObject;

/**
 * Reads the pairing replies of a SmartCast screen. The answer sits in the reply's "ITEM" object:
 * "PAIRING_REQ_TOKEN" for a started pairing, "AUTH_TOKEN" for a confirmed one.
 */
public class PairingResponseParser {

    private static final String KEY_ITEM = "ITEM";
    private static final String KEY_PAIRING_REQ_TOKEN = "PAIRING_REQ_TOKEN";
    private static final String KEY_AUTH_TOKEN = "AUTH_TOKEN";

    /**
     * The pairing request token, or 0 when the reply holds none.
     */
    public int parsePairingToken(JSONObject response) {
        JSONObject item = item(response);
        if (item == null) {
            return 0;
        }
        // optInt also converts numeric strings and returns 0 for a missing or non-numeric value,
        // so a 0 result cannot be told apart from a real zero token.
        return item.optInt(KEY_PAIRING_REQ_TOKEN, 0);
    }

    /**
     * The auth token, or null when the reply holds none.
     */
    public String parseAuthToken(JSONObject response) {
        JSONObject item = item(response);
        // A JSON null counts as absent; without this check, optString would return the text
        // "null".
        if (item == null || !item.has(KEY_AUTH_TOKEN) || item.isNull(KEY_AUTH_TOKEN)) {
            return null;
        }
        String token = item.optString(KEY_AUTH_TOKEN, null);
        // An empty token is also reported as none.
        return token == null || token.isEmpty() ? null : token;
    }

    private static JSONObject item(JSONObject response) {
        return response != null ? response.optJSONObject(KEY_ITEM) : null;
    }
}
