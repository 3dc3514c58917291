package tv.belsario.repackaged;

/**
 * Debug settings singleton.
 */
public class DebugSettings {

    public boolean scanningForDevices = false;

    private static DebugSettings instance;

    /**
     * Created on first call, with scanningForDevices starting false.
     */
    public static DebugSettings getInstance() {
        if (instance == null) {
            instance = new DebugSettings();
        }

        return instance;
    }

}
