package tv.belsario.repackaged;

/**
 * Base for playback states. The current mode is one static value shared by every instance and
 * subclass, not kept per state.
 */
public abstract class PlaybackState2 {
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
        PlaybackState2.mode = mode;
    }

    public static boolean isActive() {
        return mode == Mode.ACTIVE;
    }

    public static boolean isPassive() {
        return mode == Mode.PASSIVE;
    }

    private ScannerType stateHost;

    // ABSTRACT

    public abstract void onActivate();

    public abstract void onDeactivate();

    public abstract void onDestroy();

    // LIFECYCLE

    public PlaybackState2(ScannerType stateHost) {
        this.stateHost = stateHost;
    }

    public void onReset() {
    }

    public void onEnter() {
    }

    public void onExit() {
    }
}
