/*
 * Wakes a screen by broadcasting a Wake-on-LAN magic packet to its MAC address. The power-on check
 * requires a device type that needs pairing and a MAC that can be found. Powering on looks up the
 * MAC again, refuses null or "UNKNOWN", and otherwise sends. The MAC is found for only one device
 * type, read from one discovery service entry. Send failures are logged rather than thrown.
 */
package tv.belsario.repackaged;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import tv.belsario.utils.Logger;

/**
 * Sends Wake-on-LAN packets to devices that support it.
 */
public class WakeOnLanSender {

    private static final String LOG_TAG = "kf";

    private static byte[] parseMacAddress(String macAddress) throws IllegalArgumentException
    {
        byte[] bytes = new byte[6];
        // Accepts colon or dash separators, even mixed. "AA:BB-CC:DD:EE:FF" splits into six hex
        // groups, and any other count is rejected.
        String[] hex = macAddress.split("(\\:|\\-)");
        if (hex.length != 6)
        {
            throw new IllegalArgumentException("Invalid MAC address.");
        }

        try
        {
            for (int i = 0; i < 6; i++)
            {
                // Each group is read as base 16, so "ff" gives 255, which is stored as the byte
                // -1.
                bytes[i] = (byte) Integer.parseInt(hex[i], 16);
            }
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("Invalid hex digit in MAC address.");
        }

        return bytes;
    }


    private void sendMagicPacket( String macAddress)
    {
        try {
            byte[] macBytes = parseMacAddress(macAddress);

            // 6 bytes of 0xff followed by 16 repetitions of the MAC address
            byte[] bytes = new byte[6 + 16 * macBytes.length];
            for (int i = 0; i < 6; i++)
            {
                bytes[i] = (byte) 0xff;
            }
            // For a 6-byte MAC the packet is 6 + 16 × 6 = 102 bytes. This loop copies the MAC at
            // offsets 6, 12, and so on up to 96.
            for (int i = 6; i < bytes.length; i += macBytes.length)
            {
                System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
            }

            InetAddress address = InetAddress.getByName("255.255.255.255");
            // UDP port 9 on the limited broadcast address, so the packet goes to the local segment
            // without needing the device's IP.
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, 9);
            DatagramSocket socket = new DatagramSocket();
            socket.send(packet);
            socket.close();

            Logger.i(LOG_TAG, "Wake-on-LAN packet sent.");
        }
        catch (Exception e) {
            Logger.i(LOG_TAG, "Failed to send Wake-on-LAN packet:" + e.getMessage());
        }
    }


    private String getMacAddress(ScreenDevice device) {

        if (device.deviceType == DeviceType.SONYTV_2014) {
            return device.services.get(DiscoveryProtocol.SONY_SCALAR_WEB_API).mac;
        } else {
            return null;
        }
    }

    // Determine if a device can be powered on
    public boolean canPowerOn(ScreenDevice device) {

        boolean canPowerOn =
                device.deviceType.requiresPairing &&
                (getMacAddress(device) != null);

        Logger.v(LOG_TAG, "canPowerOn for device with type="+device.deviceType+" ="+canPowerOn);

        return canPowerOn;
    }

    // Attempt to power on device
    public boolean powerOn(ScreenDevice device) {

        String macAddress = getMacAddress(device);

        // Unlike the power-on check, this also rejects "UNKNOWN" in any case. Returning true means
        // a send was attempted, because send errors are caught inside.
        if (macAddress == null ||
                macAddress.equalsIgnoreCase("UNKNOWN")) {

            Logger.v(LOG_TAG, "Not sending WOL packet because MAC="+macAddress);

            return false;

        } else {

            Logger.v(LOG_TAG, "Sending WOL packet to MAC="+macAddress);

            sendMagicPacket(macAddress);

            return true;
        }

    }

}
