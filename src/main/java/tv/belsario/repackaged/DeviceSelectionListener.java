/*
 * Lets the cache watcher pull the selection policy from, and hand its result back to, whoever is
 * choosing a device.
 */
package tv.belsario.repackaged;

/**
 * The device selection step as DeviceCacheWatcher sees it while waiting for devices: where the
 * auto-selection policy comes from, and where to report the end of the wait (the device found, or
 * null on timeout).
 */
public interface DeviceSelectionListener {

    DeviceAutoSelector getDeviceAutoSelector();

    void onWaitingFinished(ScreenDevice device);
}
