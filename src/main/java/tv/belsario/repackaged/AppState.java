package tv.belsario.repackaged;

/**
 * AppState represents the state of the app on a device.
 */
public enum AppState {
    /**
     * Each value names one app state and carries no extra data.
     */
    RUNNING,
    STOPPED,
    INSTALLABLE,
    NOT_AVAILABLE,
    INVALID
}
