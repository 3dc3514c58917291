/*
 * Lists device connection states, and each constant holds a string equal to its own name, which
 * getValue returns.
 */
package tv.belsario.repackaged;

public enum DeviceState {
    NO_DEVICE_AVAILABLE("NO_DEVICE_AVAILABLE"), NOT_CONNECTED("NOT_CONNECTED"), CONNECTED("CONNECTED"), CONNECTING("CONNECTING"), PLAYING("PLAYING");

    private final String value;
    private DeviceState(String value) {
        this.value = value;
    }

    /**
     * @return the string value of this state.
     */
    public final String getValue() {
        return value;
    }
}
