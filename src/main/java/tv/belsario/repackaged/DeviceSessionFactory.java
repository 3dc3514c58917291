package tv.belsario.repackaged;

import tv.belsario.config.api.ScreenDeviceConfig;

/**
 * The factory Class to create Device Session Objects based on type.
 */
public class DeviceSessionFactory {

    /**
     * device.getConfig() must not be null. The returned client is a RemoteDeviceController whose
     * type comes from the screen config when one is present.
     */
    public static DeviceClient createSession(ScreenDevice device) {
        RemoteDeviceController dc = new RemoteDeviceController(device);

        ScreenDeviceConfig screenDeviceConfig = device.getScreenDeviceConfig();

        // Use the specific config if there is one, else the default mapping
        dc.setDeviceCategory(screenDeviceConfig != null
                ? DeviceTypeMapper.resolveDeviceType(device, screenDeviceConfig)
                : DeviceTypeMapper.mapDeviceType(device));

        return dc;
    }
}
