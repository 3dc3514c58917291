/*
 * Immutable value object: all four fields are final and set only by the constructor, so one
 * instance can be handed to many callbacks at once.
 */
package tv.belsario.environment.net.info;

/**
 * Snapshot of the phone's network as the SDK sees it: whether it is on a local network (Wi-Fi or
 * Ethernet, where screen devices can be found), the Wi-Fi SSID / BSSID when known, and the id of
 * the current local-network session (new for each connection).
 */
public class NetworkInfo {

    private final boolean connectedToLocalNetwork;
    private final String ssid;
    private final String bssid;
    private final String sessionId;

    /**
     * AndroidNetworkManager passes null for the SSID, BSSID and session id when not on a local
     * network, and Environment's NO_NETWORK has the same shape.
     */
    public NetworkInfo(boolean connectedToLocalNetwork, String ssid, String bssid, String sessionId) {
        this.connectedToLocalNetwork = connectedToLocalNetwork;
        this.ssid = ssid;
        this.bssid = bssid;
        this.sessionId = sessionId;
    }

    public boolean isConnectedToLocalNetwork() {
        return connectedToLocalNetwork;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, and the SSID and BSSID appear exactly as the
        // platform reported them.
        return "NetworkInfo{local=" + connectedToLocalNetwork + ", ssid=" + ssid + ", bssid=" + bssid + ", session=" + sessionId + "}";
    }
}
