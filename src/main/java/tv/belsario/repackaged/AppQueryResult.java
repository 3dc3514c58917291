/*
 * Fed to a SAX parser as the handler for a device's app list, it sets installed once an app
 * element's id attribute exactly matches appId. Parsing is then cut short by throwing the
 * success-interruption exception from AsyncXMLHttpResponseHandler. installed stays false when the
 * list has no such element or is empty.
 */
package tv.belsario.repackaged;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Logger;

/**
 * SAX handler for an ECP app list, {@code <apps><app id="12" ...>Name</app>...</apps>}: installed
 * becomes true when an app element carries the wanted id. Parsing stops at that element.
 */
public class AppQueryResult extends DefaultHandler {

    private static final String TAG = "AppQueryResult";

    public final String appId;
    public boolean installed = false;

    public AppQueryResult(String appId) {
        this.appId = appId;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // A parser that is not namespace-aware may leave localName empty, so the qualified name is
        // used instead.
        String tag = !TextUtils.isEmpty(localName) ? localName : qName;
        if ("app".equalsIgnoreCase(tag) && attributes != null) {
            String id = attributes.getValue("id");
            // The tag name is matched ignoring case, but the id must match exactly. With appId
            // "12", an id of "12" matches, while "012" or " 12" does not.
            if (id != null && id.equals(appId)) {
                Logger.v(TAG, "Found app with id " + appId);
                installed = true;
                throw new AsyncXMLHttpResponseHandler.SAXParserSuccessInterruptionException();
            }
        }
    }
}
