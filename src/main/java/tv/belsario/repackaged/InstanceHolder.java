/*
 * A synchronized getInstance creates one InstanceHolder the first time it is called. It adds two
 * volatile device fields on top of DeviceStateManager. Reads fall back in a chain: getTargetDevice
 * prefers device, then selectedDevice, then the base getCurrentDevice. reset and
 * clearSelectedDevice empty the fields so the fallbacks apply again.
 */
package tv.belsario.repackaged;

/**
 * Process-wide holder of the device state: the {@link DeviceStateManager} of the SDK (selected,
 * pending and connected device, connection state) plus the device the user picked in the current
 * flow, the device a flow step works on, and the reconnection lock that keeps SmartPlay and
 * SmartHelp from starting while a reconnection runs.
 */
public class InstanceHolder extends DeviceStateManager {

    private static InstanceHolder instance;

    /** True while a reconnection is in progress. */
    public volatile boolean lock = false;

    private volatile ScreenDevice selectedDevice;
    private volatile ScreenDevice device;

    public static synchronized InstanceHolder getInstance() {
        if (instance == null) {
            instance = new InstanceHolder();
        }
        return instance;
    }

    private InstanceHolder() {
        super();
    }

    /**
     * The device set for this flow, else the one the device state holds as selected (selectDevice).
     */
    public ScreenDevice getSelectedDevice() {
        ScreenDevice d = selectedDevice;
        return d != null ? d : getCurrentDevice();
    }

    public void setSelectedDevice(ScreenDevice device) {
        this.selectedDevice = device;
    }

    public void clearSelectedDevice() {
        this.selectedDevice = null;
    }

    /**
     * True when a real choice was made: the local (phone) placeholder does not count.
     */
    public boolean hasSelectedDevice() {
        ScreenDevice d = selectedDevice;
        // This compares by reference with ScreenDevice.getLocalDevice, so only that exact object
        // is left out. Unlike getSelectedDevice there is no fallback to getCurrentDevice, so a
        // device held only by the base state gives false.
        return d != null && d != ScreenDevice.getLocalDevice();
    }

    /** The device the current flow step works on. */
    public ScreenDevice getDevice() {
        return device;
    }

    public void setDevice(ScreenDevice device) {
        this.device = device;
    }

    /**
     * The device a flow acts on: the flow's device, else the selected one.
     */
    public ScreenDevice getTargetDevice() {
        ScreenDevice d = device;
        return d != null ? d : getSelectedDevice();
    }

    /**
     * Forgets the flow's device and the selection.
     */
    public void reset() {
        // The DeviceStateManager state is not touched, so getSelectedDevice can still return
        // getCurrentDevice after a reset.
        device = null;
        selectedDevice = null;
    }
}
