/*
 * Turns a discovered TiVo mDNS service into an MdnsServiceInstance: createDevice supplies a record
 * already marked with the TiVo protocol and manufacturer, and fillAttributes then copies the known
 * TXT keys, decoded from their bytes, onto it.
 */
package tv.belsario.repackaged;

import java.util.Map;

/**
 * Reads the mDNS TXT records of TiVo devices.
 */
class TivoDeviceParser extends NsdServiceParser<MdnsServiceInstance> {

    private static final String KEY_TSN = "TSN";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_SW_VERSION = "swversion";

    @Override
    MdnsServiceInstance createDevice() {
        MdnsServiceInstance deviceInfo = new MdnsServiceInstance();
        deviceInfo.serviceType = DiscoveryProtocol.TIVO;
        deviceInfo.manufacturer = "TiVo";
        return deviceInfo;
    }

    @Override
    void fillAttributes(Map<String, byte[]> attrs, MdnsServiceInstance deviceInfo) {
        // Each key is optional; a missing key leaves its fields as createDevice set them.
        if (attrs.containsKey(KEY_TSN)) {
            // The TSN is the device serial number; it also identifies the device and its service.
            String tsn = decodeAttribute(KEY_TSN, attrs);
            deviceInfo.serialNumber = tsn;
            deviceInfo.deviceId = tsn;
            deviceInfo.serviceUuid = tsn;
        }

        if (attrs.containsKey(KEY_PLATFORM)) {
            // The platform value fills both model name and model number.
            deviceInfo.modelName = decodeAttribute(KEY_PLATFORM, attrs);
            deviceInfo.modelNumber = deviceInfo.modelName;
        }

        if (attrs.containsKey(KEY_SW_VERSION)) {
            deviceInfo.deviceVersion = decodeAttribute(KEY_SW_VERSION, attrs);
        }
    }
}
