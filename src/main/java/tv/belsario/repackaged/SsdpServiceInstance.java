/*
 * Models one device service found by SSDP search and decides its DeviceType. The constructor maps
 * the search target to a DiscoveryProtocol, takes the uuid from the USN and stamps the last-seen
 * time. The copy constructor carries every field, timestamps included. Two timestamps drive
 * re-checking: lastSeenTime ages the instance towards stale after a minute, and requestStartTime
 * marks a verification in flight until resetVerification clears it. getType combines the inherited
 * manufacturer field with the protocol.
 */
package tv.belsario.repackaged;

import android.net.Uri;

/**
 * A service instance found over SSDP: built from one search response (search target, IP, SERVER
 * header, USN and LOCATION), then filled from the description XML at serviceUrl. Tracks when it
 * was last seen and whether a verification request is pending.
 */
public class SsdpServiceInstance extends ServiceInstance {
    /** After this long without being seen, an instance is stale and gets verified again. */
    private static final long STALE_AFTER_MS = 60 * 1000;

    /** LOCATION header: URL of the device description XML, or "NONE". */
    public String serviceUrl;
    /** SERVER header. */
    public String server;
    /** USN header. */
    public String usn;
    /** Application URL of the service (DIAL Application-URL header, or the base URL for ECP). */
    public String applicationUrl;
    /** Readable name of the kind of device, from its description. */
    public String deviceTypeName;
    /** Search target (ST) the response answered. */
    public String searchTarget;

    /**
     * Set at construction and by updateLastSeen, so a new instance starts out fresh rather than
     * stale.
     */
    private long lastSeenTime;
    /**
     * Zero means no verification is pending. markRequestStarted sets it and resetVerification
     * clears it.
     */
    private long requestStartTime;

    public SsdpServiceInstance(String st, String ip, String server, String usn, String location) {
        super();
        this.searchTarget = st;
        // A target that matches none of the known constants falls back to UPNP_ROOT.
        this.serviceType = protocolForTarget(st);
        this.internalIp = ip;
        this.server = server;
        this.usn = usn;
        this.serviceUrl = location;
        // The USN's uuid part identifies the service.
        this.serviceUuid = usn != null && usn.contains("::") ? usn.substring(0, usn.indexOf("::")) : usn;
        updateLastSeen();
    }

    /**
     * The timestamps are copied too, so a copy keeps the donor's staleness and pending request
     * rather than restarting them.
     */
    public SsdpServiceInstance(SsdpServiceInstance donor) {
        super(donor);
        this.searchTarget = donor.searchTarget;
        this.server = donor.server;
        this.usn = donor.usn;
        this.serviceUrl = donor.serviceUrl;
        this.applicationUrl = donor.applicationUrl;
        this.deviceTypeName = donor.deviceTypeName;
        this.lastSeenTime = donor.lastSeenTime;
        this.requestStartTime = donor.requestStartTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** Base URL (scheme, host and port) of the description location. */
    public String getBaseUrl() {
        Uri uri = Uri.parse(serviceUrl);
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "") + "/";
    }

    public void updateLastSeen() {
        lastSeenTime = System.currentTimeMillis();
    }

    public long getTimeSinceLastSeen() {
        return System.currentTimeMillis() - lastSeenTime;
    }

    public boolean isStale() {
        // The comparison is strict, so exactly 60,000 ms since last seen is not yet stale.
        return getTimeSinceLastSeen() > STALE_AFTER_MS;
    }

    public void markRequestStarted() {
        requestStartTime = System.currentTimeMillis();
    }

    public boolean hasPendingRequest() {
        // Pending only means the marker is nonzero. No timeout applies here, so any timeout must
        // be judged from getTimeSinceRequest.
        return requestStartTime != 0;
    }

    public long getTimeSinceRequest() {
        // Returns 0 when nothing is pending, so an idle instance never looks like a long-running
        // request.
        return hasPendingRequest() ? System.currentTimeMillis() - requestStartTime : 0;
    }

    /** Clears the pending-request marker so the next verification starts afresh. */
    public void resetVerification() {
        requestStartTime = 0;
    }

    /**
     * The kind of device its description names: a Roku by its manufacturer (found over ECP and DIAL), a
     * Fire TV, Vizio, Sony or Xbox by the manufacturer of its DIAL or media renderer service, an LG webOS
     * TV by its second-screen service, a Sony TV by its Scalar web API. Unknown otherwise.
     */
    @Override
    public DeviceType getType() {
        // Lower-cased once so that the contains checks below ignore case. A null manufacturer
        // becomes empty and matches nothing.
        String maker = manufacturer != null ? manufacturer.toLowerCase() : "";
        // Checked before the protocol, so a Roku is recognized under any search target.
        if (maker.contains("roku")) return DeviceType.ROKU;
        switch (serviceType) {
            case LG_WEBOS: return DeviceType.LG_WEBOS;
            case SONY_SCALAR_WEB_API: return DeviceType.SONYTV_2014;
            // Order matters here: a maker string containing both "microsoft" and "lg" gives
            // XBOX_ONE.
            case MEDIA_RENDERER:
                if (maker.contains("microsoft")) return DeviceType.XBOX_ONE;
                if (maker.contains("lg")) return DeviceType.LG_NETCAST;
                return DeviceType.UNKNOWN;
            // The checks run in order, Amazon before Vizio before Sony, so the first matching
            // maker wins.
            case DIAL:
                if (maker.contains("amazon")) return DeviceType.FIRETV;
                if (maker.contains("vizio")) return DeviceType.VIZIO;
                if (maker.contains("sony")) return DeviceType.SONY_BDP;
                return DeviceType.UNKNOWN;
            // ECP, UDAP, SONY_IRCC and the remaining protocols give UNKNOWN unless the maker was
            // Roku.
            default:
                return DeviceType.UNKNOWN;
        }
    }

    /**
     * Each target is an exact, case-sensitive match against SsdpClient's constants. A null st
     * matches none of them and gives UPNP_ROOT.
     */
    private static DiscoveryProtocol protocolForTarget(String st) {
        if (SsdpClient.DIAL_TARGET.equals(st)) return DiscoveryProtocol.DIAL;
        if (SsdpClient.ROKU_ECP_TARGET.equals(st)) return DiscoveryProtocol.ECP;
        if (SsdpClient.LG_WEBOS_TARGET.equals(st)) return DiscoveryProtocol.LG_WEBOS;
        if (SsdpClient.UDAP_TARGET.equals(st)) return DiscoveryProtocol.UDAP;
        if (SsdpClient.SONY_IRCC_TARGET.equals(st)) return DiscoveryProtocol.SONY_IRCC;
        if (SsdpClient.SONY_SCALAR_TARGET.equals(st)) return DiscoveryProtocol.SONY_SCALAR_WEB_API;
        if (SsdpClient.MEDIA_RENDERER_TARGET.equals(st)) return DiscoveryProtocol.MEDIA_RENDERER;
        if (SsdpClient.AV_TRANSPORT_TARGET.equals(st)) return DiscoveryProtocol.AV_TRANSPORT;
        if (SsdpClient.CONNECTION_MANAGER_TARGET.equals(st)) return DiscoveryProtocol.CONNECTION_MANAGER;
        if (SsdpClient.RENDERING_CONTROL_TARGET.equals(st)) return DiscoveryProtocol.RENDERING_CONTROL;
        if (SsdpClient.WAN_DEVICE_TARGET.equals(st)) return DiscoveryProtocol.WAN_DEVICE;
        if (SsdpClient.WFA_DEVICE_TARGET.equals(st)) return DiscoveryProtocol.WIFI_DEVICE;
        return DiscoveryProtocol.UPNP_ROOT;
    }
}
