/*
 * Sends SSDP M-SEARCH requests and turns received SSDP datagrams into SsdpServiceInstance values.
 * A search is built as CRLF-separated text and sent from an ephemeral unicast socket to the
 * multicast group on port 1900, so direct replies come back to that unicast socket and are read by
 * receiveUnicast. NOTIFY announcements and other group traffic arrive at a second socket bound to
 * port 1900 and are read by receiveMulticast. open creates both sockets together, and each send or
 * receive method calls it first while the started flag is false. Each received message goes
 * through parseResponse, which keeps only search targets allowed by a fixed list and two
 * configuration flags.
 */
package tv.belsario.repackaged;

import android.net.Uri;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Scanner;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.Logger;

/**
 * java.net wrapper to send M-SEARCH requests and receive SSDP
 * requests & responses over unicast and multicast.
 * 
 * Usage for incoming requests and responses:
 * 
 * <pre>
 * {@code
 * SsdpClient client = new SsdpClient();
 * while (keepReceiving) {
 *     SsdpServiceInstance info = client.receiveMulticast();
 *     // process info
 * }
 * }
 * </pre>
 * 
 * Usage for outgoing requests:
 * 
 * <pre>
 * {@code
 * SsdpClient client = new SsdpClient();
 * client.open();
 * client.sendSearch("urn:dial-multiscreen-org:service:dial:1");
 * // collect responses
 * client.close();
 * }
 * </pre>
 * 
 * 
 */
public class SsdpClient {

    public static final String TAG = "ua";

    /**
     * Separate log tag used only around the blocking receive calls.
     */
    private static final String SOCKET_TAG = "BelsarioSSDPSocket";

    public static final String MULTICAST_ADDRESS = "239.255.255.250";

    public static final int SSDP_PORT = 1900;

    public static final String CRLF = "\r\n";

    public static final int SEARCH_MX = 20;

    /** M-SEARCH discovery parameters */
    public static final String SEARCH_REQUEST_LINE = "M-SEARCH * HTTP/1.1";
    public static final String SEARCH_TARGET_HEADER = "ST";
    public static final String SEARCH_ALL_TARGET = "ssdp:all";

    /** NOTIFY parameters */
    public static final String NOTIFY_REQUEST_LINE = "NOTIFY * HTTP/1.1";
    public static final String NOTIFICATION_TYPE_HEADER = "NT";
    public static final String NTS_HEADER = "NTS";
    public static final String ALIVE_NTS = "ssdp:alive";
    public static final String BYEBYE_NTS = "ssdp:byebye";
    public static final String UPDATE_NTS = "ssdp:update";

    /** SSDP discovery response parameters */
    public static final String RESPONSE_STATUS_LINE = "HTTP/1.1 200 OK";
    public static final String LOCATION_HEADER = "LOCATION";
    public static final String SERVER_HEADER = "SERVER";
    public static final String USN_HEADER = "USN";
    public static final String APPLICATION_URL_HEADER = "Application-URL";
    public static final String CACHE_CONTROL_HEADER = "CACHE-CONTROL";

    /** Target for discovering root devices */
    public static final String ROOT_DEVICE_TARGET = "upnp:rootdevice";

    public static final String LG_WEBOS_TARGET = "urn:lge-com:service:webos-second-screen:1";

    public static final String UDAP_TARGET = "udap:rootservice";

    public static final String DIAL_TARGET = "urn:dial-multiscreen-org:service:dial:1";

    public static final String ROKU_ECP_TARGET = "roku:ecp";

    public static final String SONY_IRCC_TARGET = "urn:schemas-sony-com:service:IRCC:1";

    public static final String SONY_SCALAR_TARGET = "urn:schemas-sony-com:service:ScalarWebAPI:1";
    
    /** for generic TV */
    public static final String AV_TRANSPORT_TARGET = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String MEDIA_RENDERER_TARGET = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String CONNECTION_MANAGER_TARGET = "urn:schemas-upnp-org:service:ConnectionManager:1";
    public static final String RENDERING_CONTROL_TARGET = "urn:schemas-upnp-org:service:RenderingControl:1";


    public static final String WAN_DEVICE_TARGET = "urn:schemas-upnp-org:device:WANDevice:1";
    public static final String WFA_DEVICE_TARGET = "urn:schemas-wifialliance-org:device:WFADevice:1";

    public static final String MANAGEABLE_DEVICE_TARGET = "urn:schemas-upnp-org:device:ManageableDevice:2";
    public static final String CONFIG_MANAGEMENT_TARGET = "urn:schemas-upnp-org:service:ConfigurationManagement:2";

    /**
     * Socket on an ephemeral port that sends searches and receives the direct replies to them.
     */
    private DatagramSocket unicastSocket;
    /**
     * Bound to port 1900 and joined to the multicast group so it receives announcements sent to
     * the group.
     */
    private MulticastSocket multicastSocket;
    private InetAddress multicastGroup;

    /**
     * Set only after open completes without an exception; the send and receive methods check it to
     * open the sockets on first use.
     */
    private boolean started = false;

    public static String buildSearchRequest(final String st) {
        // Each entry gets CRLF appended, and the trailing empty entry adds the second CRLF that
        // ends the header block. For ST ssdp:all the message ends with ST: ssdp:all followed by
        // two CRLF pairs.
        final String[] lines = new String[] {
                SEARCH_REQUEST_LINE,
                "HOST: " + MULTICAST_ADDRESS + ":" + SSDP_PORT,
                "MAN: \"ssdp:discover\"",
                "MX: 3",
                SEARCH_TARGET_HEADER + ": " + st,
                "" // blank line
        };

        final StringBuilder ssdpRequest = new StringBuilder();
        for (final String line : lines) {
            ssdpRequest.append(line);
            ssdpRequest.append(CRLF);
        }

        return ssdpRequest.toString();
    }

    /** Parses an SSDP message; returns null for M-SEARCH messages and targets that are not allowed. */
    private SsdpServiceInstance parseResponse(final String packet) {
        // Trimming removes leading blank lines so the first line read is the start line; an empty
        // or whitespace-only packet has no line and yields null.
        final Scanner scanner = new Scanner(packet.trim());
        if (!scanner.hasNextLine()) {
            Logger.v(TAG, "Received empty SSDP message - ignoring.");
            return null;
        }
        final String status = scanner.nextLine();
        // The multicast socket also receives search requests that other searchers send to the
        // group; these carry no service to report and are dropped.
        if (status.startsWith("M-SEARCH")) {
            Logger.v(TAG, "Received M-SEARCH message - ignoring.");
            return null;
        }
        // NOTIFY is only logged here; its headers are parsed the same way as a search response.
        if (status.equalsIgnoreCase(NOTIFY_REQUEST_LINE)) {
            Logger.v(TAG, "Received multicast NOTIFY");
        }

        // Any header that is absent keeps the value NONE.
        String location = "NONE";
        String server = "NONE";
        String usn = "NONE";

        String st = "NONE";
        String nts = "NONE";

        while (scanner.hasNextLine()) {
            final String line = scanner.nextLine();
            // Splitting at the first colon keeps later colons in the value, so a LOCATION with a
            // scheme and port survives intact; lines without a colon, such as blank ones, are
            // skipped.
            final int colonIndex = line.indexOf(':');
            if (colonIndex < 0) {
                continue;
            }
            // The key is not trimmed, so a space before the colon prevents a match.
            final String key = line.substring(0, colonIndex);
            final String value = line.substring(colonIndex + 1).trim();

            if (key.equalsIgnoreCase(LOCATION_HEADER)) {
                location = value;
            } else if (key.equalsIgnoreCase(SERVER_HEADER)) {
                server = value;
            } else if (key.equalsIgnoreCase(USN_HEADER)) {
                usn = value;
            } else if (key.equalsIgnoreCase(SEARCH_TARGET_HEADER)) {
                st = value;
            } else if (key.equalsIgnoreCase(NOTIFICATION_TYPE_HEADER)) {
                // ST from search responses and NT from NOTIFY both fill st; if both appear, the
                // later line wins.
                st = value;
            } else if (key.equalsIgnoreCase(NTS_HEADER)) {
                nts = value;
            }
        }

        // With no LOCATION header, NONE parses as a relative URI with no host, so ip is null.
        String ip = Uri.parse(location).getHost();

        Logger.v(TAG, "==========SSDP multicast message========");
        Logger.v(TAG, "firstLine:" + status);

        Logger.v(TAG, "location:" + location);
        Logger.v(TAG, "st:" + st);
        Logger.v(TAG, "nts:" + nts);
        Logger.v(TAG, "usn:" + usn);
        Logger.v(TAG, "server:" + server);
        Logger.v(TAG, "ip:" + ip);
        Logger.v(TAG, "=======================================");

        // Checked after logging, so rejected messages still appear in the log.
        if (!isTargetAllowed(st))
            return null;

        return new SsdpServiceInstance(st, ip, server, usn, location);
    }

    public void close() {
        if (unicastSocket != null) {
            // The multicast group is left before its socket closes; an IOException from leaveGroup
            // is logged and the close still happens.
            unicastSocket.close();
            if (multicastSocket != null) {
                try {
                    multicastSocket.leaveGroup(multicastGroup);
                } catch (IOException e) {
                    Logger.w(TAG, "IOException " + e.toString());
                }
                multicastSocket.close();
            }
        }
    }

    public void open() throws IOException {
        try {
            // No port is given, so the system picks an ephemeral one, and replies to searches are
            // addressed to it.
            unicastSocket = new DatagramSocket();
            unicastSocket.setReuseAddress(true);
            multicastGroup = InetAddress.getByName(MULTICAST_ADDRESS);
            multicastSocket = new MulticastSocket(SSDP_PORT);
            multicastSocket.setReuseAddress(true);
            // Joining the group is required to receive datagrams sent to the multicast address.
            multicastSocket.joinGroup(multicastGroup);
            multicastSocket.setBroadcast(true);
            started = true;
        } catch (SocketException ex) {
            Logger.w(TAG, "Could not create SSDP client socket. " + ex.toString());
            throw ex;
        }
    }

    public boolean isTargetAllowed(String st) {
        // Exact, case-sensitive matches against five fixed targets; a message with no ST or NT
        // header keeps st as NONE and is rejected.
        if (st.equals(SsdpClient.DIAL_TARGET) || st.equals(SsdpClient.ROKU_ECP_TARGET)
                || st.equals(SsdpClient.LG_WEBOS_TARGET) || st.equals(SsdpClient.MEDIA_RENDERER_TARGET)
                || st.equals(SsdpClient.SONY_SCALAR_TARGET)) {
            return true;
        }
        // WAN and WFA targets are accepted only while their feature flags are on, and the flags
        // are read again on every call.
        if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWAN")) {
            if (st.equals(SsdpClient.WAN_DEVICE_TARGET)) {
                return true;
            }
        }
        if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWIFI")) {
            if (st.equals(SsdpClient.WFA_DEVICE_TARGET)) {
                return true;
            }
        }
        return false;
    }

    public boolean isOpen() {
        return started;
    }

    public SsdpServiceInstance receiveMulticast() throws IOException {
        // Opens lazily; an IOException from open propagates to the caller.
        if (!started)
            this.open();

        // A datagram longer than 4096 bytes is truncated to the buffer size when it is received.
        final byte[] array = new byte[4096];

        final DatagramPacket packet = new DatagramPacket(array, array.length);
        Logger.v(SOCKET_TAG, "Waiting for multicast SSDP response");
        // Blocks until a datagram arrives; this class sets no timeout.
        multicastSocket.receive(packet);
        Logger.v(SOCKET_TAG, "Received multicast SSDP response");

        // Only the received length is decoded, using the platform default charset, so unused
        // buffer bytes are left out.
        final String ssdpServerMsg = new String(packet.getData(), 0, packet.getLength());

        final SsdpServiceInstance info = parseResponse(ssdpServerMsg);
        // Null when the message is empty, is an M-SEARCH, or has a target that is not allowed.
        return info;
    }

    /**
     * send ssdp message to search screens joined in the network.
     * 
     * @param st
     *            Search Target field
     * @throws IOException
     */
    public void sendSearch(final String st) throws IOException {
        if (!started)
            this.open();

        try {
            final String ssdpRequest = buildSearchRequest(st);
            Logger.v(TAG, "Sending search message =" + ssdpRequest);
            final byte[] bytes = ssdpRequest.getBytes();
            // Addressed to the group on port 1900 but sent from the unicast socket, so responders
            // reply to that socket's port and receiveUnicast reads the replies.
            final DatagramPacket ssdpPacket = new DatagramPacket(bytes, bytes.length, multicastGroup, SSDP_PORT);
            unicastSocket.send(ssdpPacket);
        } catch (IOException ex) {
            // Logged and rethrown so the caller still sees the failure.
            Logger.w(TAG, "Could not send SSDP request " + ex.toString());
            throw ex;
        }
    }

    public SsdpServiceInstance receiveUnicast() throws IOException {
        if (!started)
            this.open();

        final byte[] array = new byte[4096];
        final DatagramPacket packet = new DatagramPacket(array, array.length);
        Logger.v(SOCKET_TAG, "Waiting for unicast SSDP response");
        // Blocks until a reply to an earlier sendSearch, or any other datagram sent to this port,
        // arrives.
        unicastSocket.receive(packet);
        Logger.v(SOCKET_TAG, "Received unicast SSDP response");
        final String ssdpServerMsg = new String(packet.getData(), 0, packet.getLength());

        final SsdpServiceInstance info = parseResponse(ssdpServerMsg);
        return info;
    }
}
