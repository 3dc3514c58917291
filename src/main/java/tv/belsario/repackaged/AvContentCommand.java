/*
 * Sends a getPlayingContentInfo command through the JsonRequest base class and turns the JSON
 * reply into a Boolean for the callback. buildBody adds the command to the base body, and
 * onSuccess then reads response after the base class has handled the reply. Transport failures are
 * passed to fail unless the request was cancelled.
 */
package tv.belsario.repackaged;

import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

/**
 * Asks the avContent service which content is playing (getPlayingContentInfo). The callback gets
 * true when the device reports playing content, false when it answers with an error (nothing
 * playing, e.g. "Illegal State").
 */
public class AvContentCommand extends JsonRequest {

    private static final String TAG = "AvContentCommand";

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] content) {
        super.onSuccess(statusCode, headers, content);
        // A request that was cancelled, or is already marked failed, never reaches the callback
        // from here.
        if (cancelled || failed) {
            return;
        }
        // "error" is checked first, so a reply carrying both "error" and "result" counts as not
        // playing.
        if (response.has("error")) {
            Logger.v(TAG, "onSuccess: no content playing, error = " + response.opt("error"));
            callback.onSuccess(Boolean.FALSE);
        } else if (response.has("result")) {
            Logger.v(TAG, "onSuccess: content playing = " + response.opt("result"));
            callback.onSuccess(Boolean.TRUE);
        } else {
            Logger.v(TAG, "onSuccess: unknown reply");
            callback.onSuccess(Boolean.FALSE);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        super.onFailure(statusCode, headers, errorResponse, e);
        if (!cancelled) {
            fail(e);
        }
    }

    @Override
    protected JSONObject buildBody() {
        JSONObject body = super.buildBody();
        // A body the base class has already marked as failed is sent back unchanged, without the
        // command.
        if (failed) {
            return body;
        }
        return buildCommand(body, "getPlayingContentInfo", null);
    }
}
