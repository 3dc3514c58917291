/*
 * Runs MSF discovery over UDP multicast. open must be called first; it resolves the group and
 * creates a socket with a receive timeout. sendDiscover then sends one JSON discover request to
 * the group, and each call to receive reads a single reply packet. close releases the socket and
 * may be called more than once. A single random client id is made for each MsfSocket and goes out
 * with every discover request.
 */
package tv.belsario.repackaged;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import tv.belsario.utils.Logger;

/**
 * Multicast socket for MSF discovery. sendDiscover sends a discover request to the MSF group;
 * receive waits for one announcement and turns it into a MsfServiceInstance.
 */
class MsfSocket {
    private static final String TAG = MsfSocket.class.getSimpleName();

    private static final String MULTICAST_GROUP = "224.0.0.7";
    private static final int MULTICAST_PORT = 8001;
    /**
     * receive blocks for at most this long before the socket throws SocketTimeoutException.
     */
    private static final int RECEIVE_TIMEOUT_MS = 5000;
    /**
     * A longer datagram is cut to this size; its JSON then fails to parse, and receive returns
     * null.
     */
    private static final int MAX_PACKET_SIZE = 2048;

    private static final String KEY_TYPE = "type";
    private static final String KEY_SID = "sid";
    private static final String KEY_DATA = "data";
    private static final String KEY_URI = "uri";
    private static final String TYPE_DISCOVER = "discover";
    private static final String TYPE_UP = "up";
    private static final String TYPE_ALIVE = "alive";

    /**
     * Random for each instance and fixed for its life, so all discover requests from one socket
     * carry the same id.
     */
    private final String clientId = UUID.randomUUID().toString();
    private MulticastSocket socket;
    private InetAddress group;

    void open() throws IOException {
        group = InetAddress.getByName(MULTICAST_GROUP);
        // Bound to an ephemeral port; no joinGroup call is made.
        socket = new MulticastSocket();
        socket.setSoTimeout(RECEIVE_TIMEOUT_MS);
    }

    void sendDiscover() throws IOException {
        JSONObject message = new JSONObject();
        try {
            message.put(KEY_TYPE, TYPE_DISCOVER);
            message.put(KEY_DATA, new JSONObject());
            message.put("cuid", clientId);
        } catch (JSONException e) {
            // The JSON failure is wrapped, with its cause kept, so sendDiscover fails only with
            // IOException.
            throw new IOException(e);
        }
        byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, group, MULTICAST_PORT));
    }

    /**
     * Waits for one packet. Returns null for anything that is not an "up" or "alive"
     * announcement with a session id.
     */
    MsfServiceInstance receive() throws IOException {
        byte[] buffer = new byte[MAX_PACKET_SIZE];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        socket.receive(packet);

        // Only the received length is decoded, not the whole buffer.
        String payload = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
        try {
            JSONObject json = new JSONObject(payload);
            // optString gives "" for a missing type, which fails both checks.
            String type = json.optString(KEY_TYPE);
            if (!TYPE_UP.equals(type) && !TYPE_ALIVE.equals(type)) {
                return null;
            }
            // The null fallback makes a missing sid come back as null.
            String sid = json.optString(KEY_SID, null);
            if (sid == null) {
                return null;
            }
            String serviceUrl = null;
            JSONObject data = json.optJSONObject(KEY_DATA);
            if (data != null) {
                JSONObject v2 = data.optJSONObject("v2");
                JSONObject v1 = data.optJSONObject("v1");
                // v2 is preferred over v1; e.g. data holding both gives v2's uri, and a packet
                // with neither gives a null service URL.
                if (v2 != null) {
                    serviceUrl = v2.optString(KEY_URI, null);
                } else if (v1 != null) {
                    serviceUrl = v1.optString(KEY_URI, null);
                }
            }
            // The sender's address becomes the device IP and the map id.
            return new MsfServiceInstance(sid, packet.getAddress().getHostAddress(), serviceUrl);
        } catch (JSONException e) {
            Logger.w(TAG, "Could not parse MSF packet: " + payload);
            return null;
        }
    }

    void close() {
        if (socket != null) {
            socket.close();
            // Clearing the field makes a second close do nothing.
            socket = null;
        }
    }
}
