/*
 * Lists the discovery protocols a device can be found through, each tagged with the scanner type
 * that finds it. Some mDNS entries also carry a DNS-SD service type string. Entries built with one
 * argument get an empty service type rather than null. The two helpers let callers check whether a
 * protocol is found by SSDP alone, or by either SSDP or MSF.
 */
package tv.belsario.repackaged;

public enum DiscoveryProtocol {

    UPNP_ROOT(ScannerType.SSDP),
    WAN_DEVICE(ScannerType.SSDP),
    WIFI_DEVICE(ScannerType.SSDP),
    AV_TRANSPORT(ScannerType.SSDP),
    MEDIA_RENDERER(ScannerType.SSDP),
    CONNECTION_MANAGER(ScannerType.SSDP),
    RENDERING_CONTROL(ScannerType.SSDP),
    DIAL(ScannerType.SSDP),
    ECP(ScannerType.SSDP),
    UDAP(ScannerType.SSDP),

    LG_WEBOS(ScannerType.SSDP),

    SONY_IRCC(ScannerType.SSDP),
    SONY_SCALAR_WEB_API(ScannerType.SSDP),

    SAMSUNG_MSF(ScannerType.MSF),

    WHISPERPLAY(ScannerType.MDNS),

    GOOGLECAST(ScannerType.GCAST),

    AIRPLAY(ScannerType.MDNS, "_airplay._tcp."),

    TEST(ScannerType.TEST),

    TIVO(ScannerType.MDNS, "_tivo-device._tcp."),

    VIZIOCAST(ScannerType.MDNS, "_viziocast._tcp."),

    UNKNOWN(ScannerType.ANY); // catch-all

    public final ScannerType transport;
    public final String serviceType;

    DiscoveryProtocol(ScannerType transport) {
        this(transport, "");
    }

    DiscoveryProtocol(ScannerType transport, String serviceType) {
        this.transport = transport;
        this.serviceType = serviceType;
    }

    public boolean isSsdp() {
        return transport == ScannerType.SSDP;
    }

    /**
     * MSF is used only by SAMSUNG_MSF, so this differs from isSsdp for that entry alone.
     */
    public boolean isSsdpOrMsf() {
        return transport == ScannerType.SSDP || transport == ScannerType.MSF;
    }

}
