/*
 * Supplies an IP address for local reachability checks: null if the device manager lists no
 * devices, else the selected device's address, else the first listed device's.
 */
package tv.belsario.repackaged;

import java.util.ArrayList;

import tv.belsario.environment.net.handler.implementations.reachability.LocalReachabilityIpProvider;

/**
 * Concrete class to return the local IP details when reachability checks are needed
 */
public class LocalIpProvider implements LocalReachabilityIpProvider {

    @Override
    public String getInternalIp() {
        ArrayList<ScreenDevice> validDevices = DeviceManager.getInstance().getDevices();
        if (validDevices.size() == 0) {
            return null;
        }

        ScreenDevice device = InstanceHolder.getInstance().getSelectedDevice();
        if (device != null) {
            return device.getIpAddress();
        }

        // The selected device wins even when it is not in the list; the list only needs to be
        // non-empty.
        device = validDevices.iterator().next();
        if (device != null) {
            return device.getIpAddress();
        }

        return null;
    }
}
