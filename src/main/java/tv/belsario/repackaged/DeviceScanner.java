/*
 * Defines the lifecycle of a device discovery scanner: subclasses must implement activation,
 * deactivation and destruction, while reset, enter and exit do nothing unless overridden. A single
 * static mode, shared by all scanners, is what isActive and isPassive report and what getModeName
 * turns into text.
 */
package tv.belsario.repackaged;

/**
 * Base for the device discovery scanners. The current scan mode is one static value shared by
 * every instance and subclass, not kept per scanner.
 */
public abstract class DeviceScanner {
    private static final String TAG = "tv.belsario.repackaged.za";

    public enum Mode {ACTIVE, PASSIVE, STOPPED}

    /**
     * Starts as STOPPED until setMode is called.
     */
    public static Mode mode = Mode.STOPPED;

    public static String getModeName() {
        // Mode must be non-null: a switch on a null enum throws NullPointerException.
        switch (mode) {
            case ACTIVE:
                return "ACTIVE";
            case PASSIVE:
                return "PASSIVE";
            case STOPPED:
                return "STOPPED";
            default:
                // Reached only by a Mode constant that has no case above.
                return "UNKNOWN";
        }
    }

    public static void setMode(Mode mode) {
        // Accepts any value, null included, and the change is seen by every scanner at once
        // because the field is static.
        DeviceScanner.mode = mode;
    }

    public static boolean isActive() {
        // False for both PASSIVE and STOPPED; isPassive likewise is false for ACTIVE.
        return mode == Mode.ACTIVE;
    }

    public static boolean isPassive() {
        return mode == Mode.PASSIVE;
    }

    private ScannerType scannerType;

    // ABSTRACT

    public abstract void onActivate();

    public abstract void onDeactivate();

    public abstract void onDestroy();

    // LIFECYCLE

    public DeviceScanner(ScannerType scannerType) {
        // Stored once here and never reassigned in this class.
        this.scannerType = scannerType;
    }

    public void onReset() {
    }

    public void onEnter() {
    }

    public void onExit() {
    }
}
