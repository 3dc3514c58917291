/*
 * Fills an SsdpServiceInstance from a device-description XML stream as SAX events arrive.
 * startElement records the element name and clears the text buffer. characters appends each text
 * chunk and rewrites the matching field with everything accumulated so far. The DIAL device id,
 * DIAL device type and product capability are kept on the handler, start as "UNKNOWN", and feed
 * only the vendor rules. When a device element closes, endElement runs the Vizio/Amazon id rule,
 * then the Samsung naming rule, then the Sony naming rule.
 */
package tv.belsario.repackaged;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.utils.Logger;

/**
 * SAX handler that copies device-description fields into a SsdpServiceInstance. It applies vendor naming
 * and ID rules when a device element closes.
 */
public class DeviceXmlHandler extends DefaultHandler {
    public static String TAG = "va";
    private SsdpServiceInstance device;
    public String dialDeviceId;
    public String dialDeviceType;
    public String productCap;
    /**
     * True between a device start tag and its end tag; text outside that range is ignored. With
     * nested device elements, the inner end tag sets this to false, so text that follows it inside
     * the outer device is ignored.
     */
    boolean inDevice = false;
    public String currentElement = null;
    /**
     * Cleared at every start tag, so it only holds the text of the current element.
     */
    private final StringBuilder elementText = new StringBuilder();

    public DeviceXmlHandler(SsdpServiceInstance deviceInfo) {
        this.device = deviceInfo;
        // "UNKNOWN" is the value the Sony rule checks against to tell that no DIAL id was seen.
        this.dialDeviceId = "UNKNOWN";
        this.dialDeviceType = "UNKNOWN";
        this.productCap = "UNKNOWN";
    }

    @Override
    public void endDocument() throws SAXException {
    }

    /**
     * Requires a non-null manufacturer. If the manufacturer contains "vizio" or "amazon" in any
     * case, deviceId is taken from getDeviceId unless that returns "NONE", compared ignoring case.
     */
    void applyVizioAmazonId() {
        if (this.device.manufacturer.toLowerCase().contains("vizio") || this.device.manufacturer.toLowerCase().contains("amazon")) {
            String resolvedId = this.device.getDeviceId();
            if (!resolvedId.equalsIgnoreCase("NONE")) {
                this.device.deviceId = resolvedId;
                this.device.deviceId = resolvedId;
            }
        }
    }

    /**
     * Logs the values that decide the rule. A device is renamed only when all three hold: the
     * manufacturer contains "sony", the DIAL type is "BDP_DIAL", and a DIAL id was read. It then
     * gets that id as its deviceId and the Blu-ray type name.
     */
    void applySonyBdpName() {
        String str = TAG;
        Object[] objArr = {this.device.friendlyName, this.device.manufacturer, this.device.applicationUrl, this.dialDeviceId, this.dialDeviceType};
        Logger.i(str, String.format("FN=%s manufacturer=%s serviceURL=%s SonyDialEX_DIAL=%s SonyDialEX_DeviceType=%s", objArr));
        if (this.device.manufacturer.toLowerCase().contains("sony") && this.dialDeviceType.equalsIgnoreCase("BDP_DIAL") && !this.dialDeviceId.equalsIgnoreCase("UNKNOWN")) {
            Logger.i(TAG, "Updating belsarioUniqueID for Sony BDP device to " + this.dialDeviceId);
            this.device.deviceId = this.dialDeviceId;
            this.device.deviceTypeName = "Sony Blu-ray Player";
        }
    }

    void applySamsungName() {
        if (this.device.manufacturer.toLowerCase().contains("samsung")) {
            // A productCap that is still "UNKNOWN" has no "tizen" in it, so any Samsung device
            // without that capability is named Orsay.
            if (this.productCap.toLowerCase().contains("tizen")) {
                this.device.deviceTypeName = "Samsung Tizen TV";
            } else {
                this.device.deviceTypeName = "Samsung Orsay TV";
            }
        }
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Matching uses localName, not qName. Every start tag resets the buffer, including tags
        // outside a device.
        this.currentElement = localName;
        this.elementText.setLength(0);
        if (localName.equalsIgnoreCase("device")) {
            this.inDevice = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equalsIgnoreCase("device")) {
            this.inDevice = false;
            applyVizioAmazonId();
            applySamsungName();
            applySonyBdpName();
        }
        // Clearing the element name stops whitespace between tags from being written into the last
        // field.
        this.currentElement = null;
    }

    @Override
    public void characters(char[] cArr, int i, int i2) throws SAXException {
        if (this.inDevice && this.currentElement != null) {
            this.elementText.append(cArr, i, i2);
            // The whole buffer is re-read on every chunk, so text split across callbacks ends up
            // complete. For example, "Living" and then " Room" first sets friendlyName to
            // "Living", then to "Living Room".
            String str = this.elementText.toString();
            if (this.currentElement.equalsIgnoreCase("deviceType")) {
                this.device.deviceServiceType = str;
            } else if (this.currentElement.equalsIgnoreCase("manufacturer")) {
                this.device.manufacturer = str;
            } else if (this.currentElement.equalsIgnoreCase("modelName")) {
                this.device.modelName = str;
            } else if (this.currentElement.equalsIgnoreCase("modelNumber")) {
                this.device.modelNumber = str;
            } else if (this.currentElement.equalsIgnoreCase("modelDescription")) {
                this.device.modelDescription = str;
            } else if (this.currentElement.equalsIgnoreCase("friendlyName")) {
                this.device.friendlyName = str;
            } else if (this.currentElement.equalsIgnoreCase("UDN")) {
                this.device.serviceUuid = str;
            } else if (this.currentElement.equalsIgnoreCase("serialNumber")) {
                this.device.serialNumber = str;
            } else if (this.currentElement.equalsIgnoreCase("ProductCap")) {
                this.productCap = str;
            } else if (this.currentElement.equalsIgnoreCase("X_DIALEX_DeviceID")) {
                this.dialDeviceId = str;
            } else if (this.currentElement.equalsIgnoreCase("X_DIALEX_DeviceType")) {
                this.dialDeviceType = str;
            }
        }
    }

    public void setDialDeviceId(String str) {
        this.dialDeviceId = str;
    }

    public void setDialDeviceType(String str) {
        this.dialDeviceType = str;
    }

    public void setProductCap(String str) {
        this.productCap = str;
    }

    public void setCurrentElement(String str) {
        this.currentElement = str;
    }

    /**
     * Returns the same instance that was passed to the constructor, filled in place during
     * parsing.
     */
    public SsdpServiceInstance getDevice() {
        return this.device;
    }

    public String getDialDeviceId() {
        return this.dialDeviceId;
    }

    public String getDialDeviceType() {
        return this.dialDeviceType;
    }

    public String getCurrentElement() {
        return this.currentElement;
    }

    public String getProductCap() {
        return this.productCap;
    }
}
