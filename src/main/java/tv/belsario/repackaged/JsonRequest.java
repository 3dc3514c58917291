/*
 * Each call to action resets the per-attempt flags, takes a new transaction id, asks buildBody for
 * the body and posts it through AsyncHttp with buildHeaders. The HTTP handler passes the reply to
 * this class's onSuccess or onFailure. fail reports at most one COMMAND_FAILED per attempt and
 * reports nothing after onCancel. The setters return this so calls can be chained, and they must
 * run before the command does, because action reads url and the cookie when it posts.
 */
package tv.belsario.repackaged;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * A JSON-RPC call to a TV's control service (POST of {"id", "method", "params", "version"} to the
 * service URL, with the pairing cookie when there is one). Subclasses add their method and
 * params in buildBody and read the parsed reply (response) in onSuccess / onFailure, reporting
 * through callback.
 */
public abstract class JsonRequest extends Command<Boolean> {

    /**
     * Shared by all subclasses and instances, so ids rise across every request in the process,
     * starting at 1. getAndIncrement keeps them unique across threads.
     */
    private static final AtomicInteger NEXT_TRANSACTION_ID = new AtomicInteger(1);

    protected ICommandCallback<Boolean> callback;

    /** The parsed reply of the last attempt; empty when the reply was no JSON object. */
    protected JSONObject response = new JSONObject();
    /** The raw text of the last reply (also of an error reply), or null. */
    protected String responseText;

    /** Set when the run was cancelled; nothing is reported afterwards. */
    protected boolean cancelled;
    /** Set once fail() has reported a failure for this attempt. */
    protected boolean failed;
    /** True when the request carries a pairing cookie. */
    protected boolean authenticated;

    protected String authCookie;
    protected String url;
    protected String deviceAddress;
    /**
     * Set at the start of each action, so buildBody always puts in the id of the current attempt.
     */
    protected int transactionId;

    public JsonRequest setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
        return this;
    }

    public JsonRequest setAuthCookie(String authCookie) {
        this.authCookie = authCookie;
        // A null or empty cookie leaves authenticated false, so getAuthHeaders adds no Cookie
        // header.
        this.authenticated = authCookie != null && !authCookie.isEmpty();
        return this;
    }

    public JsonRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    protected void action(ICommandCallback<Boolean> callback) {
        this.callback = callback;
        this.cancelled = false;
        this.failed = false;
        this.transactionId = NEXT_TRANSACTION_ID.getAndIncrement();

        JSONObject body = buildBody();
        // A subclass may return null after calling fail itself. The failed check stops a second
        // failure from being reported in that case.
        if (body == null) {
            if (!failed) {
                fail(new JSONException("No request body"));
            }
            return;
        }
        Logger.v(LOG_TAG, "POST " + url + " (device " + deviceAddress + ") body=" + body);
        AsyncHttp.getInstance().post(url, buildHeaders(), body.toString(), "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        JsonRequest.this.onSuccess(statusCode, headers, responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        JsonRequest.this.onFailure(statusCode, headers, responseBody, error);
                    }
                });
    }

    @Override
    protected void onCancel() {
        cancelled = true;
    }

    /**
     * Parses the reply into response; a reply that is no JSON object fails the request.
     */
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // responseText and response are replaced even when the run was cancelled, so a late reply
        // still overwrites the previous attempt's data.
        responseText = responseBody != null ? new String(responseBody, StandardCharsets.UTF_8) : null;
        response = new JSONObject();
        if (cancelled) {
            return;
        }
        try {
            // A missing or empty body leaves response as an empty object and is not a failure.
            // Only text that does not parse as a JSON object calls fail. Nothing is reported here
            // on success.
            if (responseText != null && !responseText.isEmpty()) {
                response = new JSONObject(responseText);
            }
        } catch (JSONException e) {
            Logger.w(LOG_TAG, "Reply is not JSON: " + responseText);
            fail(e);
        }
    }

    /**
     * Keeps the error reply's text for the subclass; reporting is left to it.
     */
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        responseText = responseBody != null ? new String(responseBody, StandardCharsets.UTF_8) : null;
        response = new JSONObject();
        Logger.v(LOG_TAG, "Request to " + url + " failed with status " + statusCode);
    }

    /**
     * Reports the failure once per attempt.
     */
    protected void fail(Throwable error) {
        // After a cancel or an earlier failure in the same attempt, the callback is not called.
        if (failed || cancelled) {
            return;
        }
        failed = true;
        String message = error != null ? error.getMessage() : "Unknown error";
        if (callback != null) {
            callback.onFailure(BelsarioError.newError("COMMAND_FAILED", message));
        }
    }

    /**
     * The common JSON-RPC members; subclasses add their method with buildCommand.
     */
    protected JSONObject buildBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("id", transactionId);
            body.put("version", "1.0");
        } catch (JSONException e) {
            fail(e);
            return null;
        }
        return body;
    }

    protected JSONObject buildCommand(JSONObject body, String method, JSONArray params) {
        if (body == null) {
            return null;
        }
        try {
            body.put("method", method);
            // A null params becomes an empty array, so the body always has a params member.
            body.put("params", params != null ? params : new JSONArray());
        } catch (JSONException e) {
            fail(e);
            return null;
        }
        return body;
    }

    protected HashMap<String, String> buildHeaders() {
        return getAuthHeaders();
    }

    /**
     * The pairing cookie as a Cookie header, when there is one.
     */
    protected HashMap<String, String> getAuthHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        if (authenticated) {
            headers.put("Cookie", authCookie);
        }
        return headers;
    }

    /**
     * The cookie part (name=value) of a Set-Cookie header value.
     */
    protected String extractCookie(String setCookieValue) {
        if (setCookieValue == null) {
            return null;
        }
        // Example: "sid=abc; Path=/; HttpOnly" gives "sid=abc". A value with no ';' is only
        // trimmed.
        int end = setCookieValue.indexOf(';');
        return (end >= 0 ? setCookieValue.substring(0, end) : setCookieValue).trim();
    }
}
