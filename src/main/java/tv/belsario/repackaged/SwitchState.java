package tv.belsario.repackaged;

/**
 * Enumerates the states a switch can be in.
 */
public enum SwitchState {
    /**
     * Every label is three characters wide; ON is padded with a space to match.
     */
    ON("ON "),
    OFF("OFF"),
    INVALID("INV"),
    VERIFYING("???");

    private final String value;

    private SwitchState(String val) {
        value = val;
    }

    public String getValue() {
        return value;
    }
}
