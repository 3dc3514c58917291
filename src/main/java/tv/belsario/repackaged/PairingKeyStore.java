/*
 * Stores each PIN in BelsarioStorage under "netcast_pin_" followed by the device id; e.g. device
 * abc uses the key netcast_pin_abc. The getter and setter build the key the same way, so they must
 * change together.
 */
package tv.belsario.repackaged;

/**
 * Keeps the pairing PINs of LG Netcast TVs across app starts, one per device id, in the SDK's
 * storage. A device never paired gives "".
 */
public final class PairingKeyStore {

    private static final String NETCAST_PIN_PREFIX = "netcast_pin_";

    private PairingKeyStore() {}

    public static String getNetcastPin(String deviceId) {
        return BelsarioStorage.getString(NETCAST_PIN_PREFIX + deviceId);
    }

    public static void setNetcastPin(String deviceId, String pin) {
        BelsarioStorage.setString(NETCAST_PIN_PREFIX + deviceId, pin);
    }
}
