/*
 * Defines the two callbacks AsyncHttp calls, exactly one per request, always with the raw bytes;
 * subclasses turn these into parsed forms.
 */
package tv.belsario.utils.Async;

/**
 * Receives the outcome of an {@link AsyncHttp} request on the UI thread. A 2xx status is a
 * success; any other status or an I/O error is a failure (status 0 when no response came).
 */
public abstract class AsyncHttpResponseHandler {

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
