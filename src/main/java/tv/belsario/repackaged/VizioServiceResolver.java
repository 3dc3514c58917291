package tv.belsario.repackaged;

import android.net.nsd.NsdServiceInfo;

import java.util.Map;

/**
 * Reads the mDNS TXT records of Vizio SmartCast devices.
 */
class VizioServiceResolver extends NsdServiceParser<MdnsServiceInstance> {

    private static final String KEY_CID = "cid";
    private static final String KEY_MODEL = "mdl";
    private static final String KEY_VERSION = "mver";
    private static final String KEY_WIFI = "wifi";
    private static final String KEY_ETH = "eth";

    @Override
    void fillAttributes(Map<String, byte[]> records, MdnsServiceInstance deviceInfo) {

        String id;

        // Parse CID key
        if (records.containsKey(KEY_CID)) {
            id = decodeAttribute(KEY_CID, records);
            // serviceUuid and deviceId share one value, e.g. cid "ABC" gives "mdns:ABC".
            deviceInfo.serviceUuid = deviceInfo.deviceId = "mdns:" + id;
        }

        // Parse ETH key
        if (records.containsKey(KEY_ETH)) {
            id = decodeAttribute(KEY_ETH, records);
            deviceInfo.ethMac = id;
        }

        // Parse WIFI key
        if (records.containsKey(KEY_WIFI)) {
            id = decodeAttribute(KEY_WIFI, records);
            deviceInfo.wifiMac = id;
        }

        // Parse MDL key
        if (records.containsKey(KEY_MODEL)) {
            id = decodeAttribute(KEY_MODEL, records);
            deviceInfo.modelName = id;
        }

        // Parse MVER key
        if (records.containsKey(KEY_VERSION)) {
            id = decodeAttribute(KEY_VERSION, records);
            deviceInfo.deviceVersion = id;
        }
    }

    /**
     * Adds a suffix to internalIp and switches the instance to
     * its internal map id.
     * @param ssdpInstance
     * @param nsdServiceInfo
     */
    @Override
    protected void fillCommon(ServiceInstance ssdpInstance, NsdServiceInfo nsdServiceInfo) {
        super.fillCommon(ssdpInstance, nsdServiceInfo);
        ssdpInstance.internalIp += "-VIZIO_SMARTCAST";
        ssdpInstance.useInternalMapId();
    }

    @Override
    MdnsServiceInstance createDevice() {
        MdnsServiceInstance deviceInfo = new MdnsServiceInstance();
        deviceInfo.serviceType = DiscoveryProtocol.VIZIOCAST;
        // Default name; the TXT records parsed here never replace it.
        deviceInfo.friendlyName = "Vizio";
        return deviceInfo;
    }
}
