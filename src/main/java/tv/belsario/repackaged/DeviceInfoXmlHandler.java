/*
 * SAX callbacks copy the text of a few known device-information elements into fields of an
 * SsdpServiceInstance. startElement records which element is open and starts a fresh text buffer.
 * characters appends to that buffer and, whenever the trimmed text is non-empty, writes it to the
 * field for that element name. Text from any other element is ignored.
 */
package tv.belsario.repackaged;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles parsing of the device information xml.
 */
public class DeviceInfoXmlHandler extends DefaultHandler {

    private SsdpServiceInstance target;
    private StringBuffer textBuffer;
    private String currentElement;

    public DeviceInfoXmlHandler(SsdpServiceInstance target) {
        this.target = target;
    }

    /**
     * A parser may split one element's text across several calls, so the buffer accumulates and
     * the field is rewritten each time. For example, chunks "AB" then "CD" set the field to "AB",
     * then to "ABCD".
     */
    @Override
    public void characters(char[] ach, int i, int j) {
        if (textBuffer == null) {
            textBuffer = new StringBuffer();
        }

        if (j > 0) {
            textBuffer.append(ach, i, j);
        }

        String s = textBuffer.toString().trim();

        if (0 < s.length()) {
            switch (currentElement) {
                default:
                    break;

                case "serial-number":
                    target.serialNumber = s;
                    break;

                case "wifi-mac":
                    target.wifiMac = s;
                    break;

                case "ethernet-mac":
                    target.ethMac = s;
                    break;

                case "advertising-id":
                    target.adid = s;
                    break;

                case "network-name":
                    target.wifiSsid = s;
                    break;
            }
        }

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // A fresh buffer for each element keeps the previous element's text out of this one.
        textBuffer = new StringBuffer();
        // namespace support messes this up.  tag=localName, not qName.
        if (!TextUtils.isEmpty(qName)) {
            // Not in ns aware mode
            currentElement = qName;
        } else if (!TextUtils.isEmpty(localName)) {
            // We're in ns aware mode
            currentElement = localName;
        }
    }
}
