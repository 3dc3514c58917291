/*
 * Implements the raw byte callbacks by parsing the body once and passing the result to exactly one
 * typed overload; those overloads do nothing unless a subclass overrides them. A body that fails
 * to parse on a success becomes a call to the string failure callback, while on a failure the raw
 * text is passed along with the original error.
 */
package tv.belsario.utils.Async;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Response handler that parses the body as JSON: an object, an array, or (anything else) the raw
 * text. Subclasses override the variants they expect.
 */
public class AsyncJSONHttpResponseHandler extends AsyncHttpResponseHandler {

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    }

    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
    }

    public void onSuccess(int statusCode, Header[] headers, String response) {
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }

    private static Object parse(byte[] body) throws JSONException {
        if (body == null) {
            return null;
        }
        // new String(byte[]) decodes with the platform default charset, and whitespace is trimmed
        // before the type is chosen.
        String text = new String(body).trim();
        // Only a leading brace or bracket starts JSON parsing; e.g. "OK" or an empty body stays a
        // String, and a null body gives null, which reaches the String overload.
        if (text.startsWith("{") || text.startsWith("[")) {
            // nextValue reads only the first value, so any text after it is ignored.
            return new JSONTokener(text).nextValue();
        }
        return text;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        Object parsed;
        try {
            parsed = parse(responseBody);
        } catch (JSONException e) {
            // A malformed JSON body on a 2xx response is reported as a failure that carries the
            // raw text and the JSONException.
            onFailure(statusCode, headers, responseBody != null ? new String(responseBody) : null, e);
            return;
        }
        if (parsed instanceof JSONObject) {
            onSuccess(statusCode, headers, (JSONObject) parsed);
        } else if (parsed instanceof JSONArray) {
            onSuccess(statusCode, headers, (JSONArray) parsed);
        } else {
            onSuccess(statusCode, headers, (String) parsed);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Object parsed;
        try {
            parsed = parse(responseBody);
        } catch (JSONException e) {
            // On the failure path a parse error is not reported on its own; the raw text goes out
            // with the request's original error.
            parsed = responseBody != null ? new String(responseBody) : null;
        }
        if (parsed instanceof JSONObject) {
            onFailure(statusCode, headers, error, (JSONObject) parsed);
        } else if (parsed instanceof JSONArray) {
            onFailure(statusCode, headers, error, (JSONArray) parsed);
        } else {
            onFailure(statusCode, headers, (String) parsed, error);
        }
    }
}
