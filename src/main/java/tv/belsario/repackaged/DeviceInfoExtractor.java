/*
 * Builds AIRPLAY device records from an mDNS attribute map. createDevice makes an instance tagged
 * with the AIRPLAY protocol and a fixed manufacturer, and fillAttributes copies the decoded device
 * id, model and OS version into it.
 */
package tv.belsario.repackaged;

import java.util.Map;

/**
 * Extracts device info attributes from AirPlay mDns parameters.
 */
class DeviceInfoExtractor extends NsdServiceParser<MdnsServiceInstance> {

    private static final String DEVICE_ID_KEY = "deviceid";
    private static final String MODEL_KEY = "model";
    private static final String OS_VERSION_KEY = "osvers";

    @Override
    MdnsServiceInstance createDevice() {
        MdnsServiceInstance airPlayDevice = new MdnsServiceInstance();
        airPlayDevice.serviceType = DiscoveryProtocol.AIRPLAY;
        airPlayDevice.manufacturer = "Apple";
        return airPlayDevice;
    }

    @Override
    void fillAttributes(Map<String, byte[]> attrs, MdnsServiceInstance airPlayDevice) {
        // Each key is optional, and a missing key leaves the field as createDevice set it. The
        // device id also fills the MAC and service UUID fields.
        if (attrs.containsKey(DEVICE_ID_KEY)) {
            String deviceId = decodeAttribute(DEVICE_ID_KEY, attrs);
            airPlayDevice.deviceId = deviceId;
            airPlayDevice.mac = deviceId;
            airPlayDevice.serviceUuid = deviceId;
        }

        if (attrs.containsKey(MODEL_KEY)) {
            airPlayDevice.modelName = decodeAttribute(MODEL_KEY, attrs);
            // The model name doubles as the model number, because no separate key is read for it.
            airPlayDevice.modelNumber = airPlayDevice.modelName;
        }

        if (attrs.containsKey(OS_VERSION_KEY)) {
            airPlayDevice.deviceVersion = decodeAttribute(OS_VERSION_KEY, attrs);
        }
    }
}
