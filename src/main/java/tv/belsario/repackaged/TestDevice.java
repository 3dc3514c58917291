/*
 * Builds a fixed service instance from caller-given type, protocol, name, id, internal IP, map id
 * and settings. Every other descriptive field gets a constant literal string. The device id also
 * serves as the service UUID, and getType reports the type passed in rather than one derived from
 * discovery.
 */
package tv.belsario.repackaged;

public class TestDevice extends ServiceInstance {
    private final DeviceType deviceType;
    private final DeviceSettings settings;
    public TestDevice(DeviceType deviceType, DiscoveryProtocol protocol, String friendlyName, String deviceId, String iipAddress, String mapId, DeviceSettings settings) {
        this.deviceType = deviceType;
        this.serviceType = protocol;
        this.internalIp = iipAddress;
        this.mapIdInternal = mapId;
        this.deviceId = deviceId;
        this.serviceUuid = deviceId;
        this.mapIdStorage = "test_service";
        this.friendlyName = friendlyName;
        this.serialNumber = "test_serial_number";
        this.deviceServiceType = "test_device_service_type";
        this.deviceVersion = "test_device_version";
        this.modelName = "test_model_name";
        this.modelNumber = "test_model_number";
        this.modelDescription = "test_model_description";
        this.manufacturer = "test_manufacturer";
        this.mac = "test_mac_address";
        this.settings = settings;

        // setOn and useInternalMapId run last, after every field has been assigned.
        setOn();
        useInternalMapId();
    }

    public DeviceSettings getSettings() {
        return this.settings;
    }

    @Override
    public DeviceType getType() {
        return this.deviceType;
    }
}
