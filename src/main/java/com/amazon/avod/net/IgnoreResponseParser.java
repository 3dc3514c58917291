/*
 * Reads a service response only to detect failure: a JSON object whose "message" holds statusCode
 * ERROR raises AVODRemoteException, and any other valid JSON object returns null.
 */
package com.amazon.avod.net;

import android.text.TextUtils;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.http.Parser;
import com.amazon.avod.util.CharsetUtils;
import com.amazon.bolthttp.Request;

import javax.annotation.Nonnull;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ignore the result.  Useful when all you care about is success/failure.
 */
public class IgnoreResponseParser implements ATVServiceResponseParser<Void>, Parser<Void> {

    @Override
    public Void parse(@Nonnull final Request<Void> request, @Nonnull final Headers headers, @Nonnull final byte[] payload) throws Exception {
        // The body is decoded with the charset from the response headers before the JSON parse.
        return parseResponse(new String(payload, CharsetUtils.getCharset(headers)));
    }

    @Override
    public final Void parseResponse(final String jsonObject) throws AVODRemoteException {
        try {
            JSONObject json = new JSONObject(jsonObject);
            JSONObject message = json.optJSONObject("message");
            // A missing or non-object "message" counts as success, so both {} and {"message":"x"}
            // return null.
            if (message != null) {
                if (TextUtils.equals(ATVServiceResponseParser.STATUS_CODE.ERROR, message.optString(ATVServiceResponseParser.MESSAGE_FIELD.STATUS))) {
                    throw new AVODRemoteException(json);
                }
            }

            return null;
        } catch (JSONException e) {
            // Text that is not a JSON object, such as an array or plain text, surfaces as
            // AVODRemoteException and not as JSONException.
            throw new AVODRemoteException("Unable to parse JSON response from server", e);
        }
    }
}
