/*
 * Turns an event name and its JSON properties into a GET URL carrying one base64 "data" query
 * parameter, and fires it through the shared AsyncHttp instance. encodeAndTransmitData is the
 * entry point: encodeData wraps the pair as {"event","properties"}, base64-encodes it and
 * URL-encodes the result, then transmit issues the request and reports to the optional callback.
 * encodeData returns null only when building the JSON throws, and in that case no request is made.
 */
package tv.belsario.metrics.internal

import android.util.Base64
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject
import tv.belsario.utils.Async.AsyncHttp
import tv.belsario.utils.Async.AsyncHttpResponseHandler
import tv.belsario.utils.Async.Header
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.Logger
import tv.belsario.utils.BelsarioError

class MetricsTransport {

    fun encodeAndTransmitData(
        event: String,
        properties: JSONObject,
        url: String,
        callback: ICommandCallback<Boolean>?
    ) {
        val encodeURL = encodeData(event, properties, url)
        if (!encodeURL.isNullOrBlank()) {
            transmit(encodeURL, callback)
        }
    }

    private fun encodeData(event: String, properties: JSONObject, url: String): String? {
        Logger.v(
            LOG_TAG,
            String.format("Encoding event = %s and properties = %s", event, properties)
        )

        val jsonObject = JSONObject()

        try {
            jsonObject.put("event", event)
            jsonObject.put("properties", properties)
        } catch (e: JSONException) {
            Logger.e(LOG_TAG, "Error creating metrics json data", e)
            return null
        }

        val jsonString = jsonObject.toString()

        Logger.d(LOG_TAG, "Before encoding = $jsonString,\t Sending to the url: = $url")

        val jsonBytes = jsonString.toByteArray()

        // NO_WRAP leaves out the line breaks Base64 would otherwise insert, so the value holds
        // only base64 characters. URLEncoder then escapes '+', '/' and '=' as %2B, %2F and %3D.
        val encoded = Base64.encodeToString(jsonBytes, Base64.NO_WRAP)

        // The whole payload is one "data" query parameter, for example url + "?data=" + URL-encoded
        // base64 of {"event":...,"properties":...}.
        val encodeURL = String.format("%s?data=%s", url, URLEncoder.encode(encoded, "UTF-8"))

        Logger.d(LOG_TAG, "EncodedURL = $encodeURL")

        return encodeURL
    }

    private fun transmit(encodeURL: String, callback: ICommandCallback<Boolean>?) {

        Logger.d(LOG_TAG, "HTTP GET $encodeURL")

        AsyncHttp.getInstance()
            .get(encodeURL, object : AsyncHttpResponseHandler() {
                // The status code and body are ignored; any response the library treats as success
                // reports true.
                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: ByteArray?) {
                    callback?.onSuccess(true)
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    errorResponse: ByteArray?,
                    e: Throwable?
                ) {
                    // The status code, body and throwable are dropped; the callback only gets a
                    // generic error.
                    callback?.onFailure(BelsarioError.newError("Error transmitting metrics event"))
                }
            })
    }

    companion object {

        private const val LOG_TAG = "MetricsTransport"
    }
}
