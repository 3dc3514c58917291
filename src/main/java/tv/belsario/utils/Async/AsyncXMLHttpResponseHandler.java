/*
 * Turns the byte-level success callback into a parse step. A non-empty body is fed to the SAX
 * handler, and only after that is the two-argument onSuccess called. A parse error turns the
 * response into onFailure with the same status code. Subclasses implement the two shorter
 * callbacks and read their results from handler.
 */
package tv.belsario.utils.Async;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Response handler that runs the body through the given SAX handler before reporting success, so
 * the handler holds the parsed values when {@link #onSuccess(int, Header[])} runs.
 */
public abstract class AsyncXMLHttpResponseHandler<T extends DefaultHandler> extends AsyncHttpResponseHandler {

    /**
     * Thrown by a SAX handler that has read all it needs: parsing stops there and the response
     * counts as a success.
     */
    public static class SAXParserSuccessInterruptionException extends org.xml.sax.SAXException {
        public SAXParserSuccessInterruptionException() {
            super("Parsing stopped by the handler");
        }
    }

    /**
     * This same instance receives every parse done by this response handler.
     */
    protected final T handler;

    public AsyncXMLHttpResponseHandler(T handler) {
        this.handler = handler;
    }

    public abstract void onSuccess(int statusCode, Header[] headers);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The stop exception is caught before Exception because it is a SAXException too, and it
        // would otherwise be reported as a failure.
        try {
            // An empty or null body skips parsing and still counts as success, with the handler
            // left untouched.
            if (responseBody != null && responseBody.length > 0) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Namespace-aware, so handlers that match on localName (DeviceXmlHandler) see the element names.
                factory.setNamespaceAware(true);
                factory.newSAXParser().parse(new ByteArrayInputStream(responseBody), handler);
            }
        } catch (SAXParserSuccessInterruptionException e) {
            // The handler stopped parsing once it had its values.
        } catch (Exception e) {
            // Any other parser-setup or parse error fails the response, and the return keeps
            // onSuccess from also running.
            onFailure(statusCode, headers, e);
            return;
        }
        onSuccess(statusCode, headers);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, headers, error);
    }
}
