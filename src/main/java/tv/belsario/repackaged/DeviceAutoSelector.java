/*
 * Holds an auto-selection policy, a target device and the last result, and on autoSelect picks one
 * device from DeviceManager's current list. With None nothing is chosen. SpecificDeviceInstance
 * takes the first device equal to the target and moves the connection state to DISCONNECTED.
 * SpecificDeviceAttributes matches device type and manufacturer. SingleDeviceInstance chooses only
 * when exactly one device is known, and FirstDeviceInstance takes the first. The sticky flag is
 * only stored and reported, and reset returns every field to its initial value.
 */
package tv.belsario.repackaged;

import android.text.TextUtils;

import java.util.ArrayList;

import tv.belsario.utils.Logger;

public class DeviceAutoSelector {
    private static final String TAG = "e0";
    // --------------------
    // Policy
    // --------------------
    public enum Policy {
        None, SpecificDeviceInstance, SpecificDeviceAttributes, SingleDeviceInstance, FirstDeviceInstance
    }

    private Policy policy = Policy.None;
    /**
     * Stored by setPolicy and read through isStickyPolicy; autoSelect does not consult it.
     */
    private boolean stickyPolicy = false;
    private ScreenDevice targetDevice = null;
    /**
     * Result of the last autoSelect; it stays until the next autoSelect or reset.
     */
    private ScreenDevice selectedDevice = null;

    public DeviceAutoSelector() {
    }

    public void reset() {
        policy = Policy.None;
        stickyPolicy = false;
        targetDevice = null;
        selectedDevice = null;
    }

    /**
     * Builds a target from a type name and an optional manufacturer. An empty type returns early
     * and keeps the previous target. An empty manufacturer leaves the ScreenDevice default in
     * place. The policy is not changed.
     */
    public void selectDevice(String theDeviceType, String theDeviceManufacturer) {
    	ScreenDevice theDevice = new ScreenDevice();
    	if(TextUtils.isEmpty(theDeviceType)){
    		return;
    	}
    	theDevice.setDeviceType(DeviceType.fromTypeName(theDeviceType));
	    if(!TextUtils.isEmpty(theDeviceManufacturer))
            theDevice.manufacturer = theDeviceManufacturer;
        theDevice.finishSetup();
        setTargetDevice(theDevice);
	}

    public void setPolicy(Policy policy, boolean stickyPolicy) {
        this.policy = policy;
        this.stickyPolicy = stickyPolicy;
    }

    public void setTargetDevice(ScreenDevice theTargetDevice) {
        targetDevice = theTargetDevice;
    }

    /**
     * Each policy branch clears selectedDevice before searching, so a failed match leaves null
     * rather than an earlier pick.
     */
    public void autoSelect() {
        if (policy == Policy.None) {
            Logger.v(TAG, "Policy is none");
            selectedDevice = null;
            Logger.v(TAG, "AutoselectedDevice = " + selectedDevice);
        } else {
            ArrayList<ScreenDevice> theDevices = DeviceManager.getInstance().getDevices();
            if (policy == Policy.SpecificDeviceInstance) {
                Logger.v(TAG, "Policy is specificDeviceInstance = " + targetDevice);
                selectedDevice = null;
                // Without a target nothing can match and the result stays null.
                if (targetDevice != null) {
                    for (ScreenDevice ciDevice : theDevices) {
                        // Matches by ScreenDevice.equals. On a match, the connection state is moved to
                        // DISCONNECTED.
                        if (ciDevice.equals(targetDevice)) {
                            selectedDevice = ciDevice;
                            Logger.v(TAG, "AutoselectedDevice = " + selectedDevice.formatSummary());
                            InstanceHolder.getInstance().transitionTo(DeviceStateManager.ConnectionState.DISCONNECTED, null);
                            break;
                        }
                    }
                }
            } else if (policy == Policy.SpecificDeviceAttributes) {
                Logger.v(TAG, "Policy is specificDeviceAttributes = " + targetDevice);

                selectedDevice = null;

                if (targetDevice != null) {
                    for (ScreenDevice ciDevice : theDevices) {
                        // The first match in list order wins. Example: a target manufacturer of
                        // "UNKNOWN" matches any device of the same type, while "Foo" matches a
                        // device whose manufacturer is "FOO".
                        if (ciDevice.getDeviceType().equals(targetDevice.getDeviceType()) && (ciDevice.manufacturer.equalsIgnoreCase(targetDevice.manufacturer) || targetDevice.manufacturer.equalsIgnoreCase("UNKNOWN"))) {
                            selectedDevice = ciDevice;
                            Logger.v(TAG, "AutoselectedDevice = " + selectedDevice.formatSummary());
                            break;
                        }
                    }
                }
            } else if (policy == Policy.SingleDeviceInstance) {
                Logger.v(TAG, "Policy is singleDeviceAttributes");

                selectedDevice = null;

                // Example: with two devices found, nothing is chosen, where FirstDeviceInstance
                // would take the first.
                if (theDevices.size() == 1) {
                    selectedDevice = theDevices.get(0);
                }
                Logger.v(TAG, "AutoselectedDevice = " + selectedDevice);

            } else if (policy == Policy.FirstDeviceInstance) {
                selectedDevice = null;

                if (theDevices.size() > 0) {
                    selectedDevice = theDevices.get(0);
                }
                Logger.v(TAG, "AutoselectedDevice = " + selectedDevice);
            }
        }
    }

    public ScreenDevice getSelectedDevice() {
        return selectedDevice;
    }

    public Policy getPolicy() {
        return policy;
    }

    public ScreenDevice getTargetDevice() {
        return targetDevice;
    }

    public boolean isStickyPolicy() {
        return stickyPolicy;
    }

}
