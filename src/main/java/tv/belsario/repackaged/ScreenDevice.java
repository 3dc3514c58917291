/*
 * Represents one screen device as a map of per-protocol service instances plus descriptive fields
 * taken from them. updateFromServices() merges the instances' fields, updateDeviceType() picks a
 * type from the protocols present, and finishSetup() runs both. Activity and power both come from
 * the instances' ON status, and readiness from a controller being set. Filtering uses a three-way
 * status in which only NOT_ALLOWED excludes the device. One shared instance stands for the phone.
 */
package tv.belsario.repackaged;

import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.config.api.ScreenDeviceConfig;

/**
 * One screen device on the network, joined from the service instances that the scanners found
 * for it (one per discovery protocol). The phone itself is the single local device returned by
 * getLocalDevice(): it stands for "play here, no TV".
 */
public class ScreenDevice implements Comparable<ScreenDevice> {
    /**
     * Created at class load with no services and every field null, so it is never active or ready
     * and sorts after every named device.
     */
    private static final ScreenDevice LOCAL_DEVICE = new ScreenDevice();

    /** Whether the device passed the configured device filters. */
    public enum AllowedStatus {
        UNKNOWN,
        ALLOWED,
        NOT_ALLOWED
    }

    /** The service instances found for this device, one per discovery protocol. */
    public final ConcurrentHashMap<DiscoveryProtocol, ServiceInstance> services = new ConcurrentHashMap<>();

    /**
     * Null until set by hand or by updateDeviceType(). While it is null, getScreenDeviceConfig()
     * returns a new default config and supportsPowerOn() is false.
     */
    public DeviceType deviceType;
    public DeviceClient deviceController;
    public String friendlyName;
    public String manufacturer;
    public String modelName;
    public String modelNumber;
    public String serialNumber;
    public String deviceVersion;
    public String deviceId;
    public String internalIp;
    public String macAddress;
    public String wifiSsid;
    public String wifiBssid;
    public String wifiMacAddress;
    public String ethMacAddress;
    public String idfa;
    /** Label of the kind of screen, shown in device lists. */
    public String screenType;
    public boolean isSonicNetworkingDevice;
    public boolean filtered;
    public int discoveredEventCount;
    /** Whether the app is installed on the device; null until the device has been asked. */
    public volatile AppInstallStatus appStatus;
    private AllowedStatus allowedStatus = AllowedStatus.UNKNOWN;

    public ScreenDevice() {
    }

    /** Copies the donor's descriptive fields, type, controller and service instances. */
    public ScreenDevice(ScreenDevice donor) {
        // putAll copies entries, not instances: both devices then hold the same ServiceInstance
        // objects, so a status change on one shows in the other.
        this.services.putAll(donor.services);
        this.deviceType = donor.deviceType;
        this.deviceController = donor.deviceController;
        this.friendlyName = donor.friendlyName;
        this.manufacturer = donor.manufacturer;
        this.modelName = donor.modelName;
        this.modelNumber = donor.modelNumber;
        this.serialNumber = donor.serialNumber;
        this.deviceVersion = donor.deviceVersion;
        this.deviceId = donor.deviceId;
        this.internalIp = donor.internalIp;
        this.macAddress = donor.macAddress;
        this.wifiSsid = donor.wifiSsid;
        this.wifiBssid = donor.wifiBssid;
        this.wifiMacAddress = donor.wifiMacAddress;
        this.ethMacAddress = donor.ethMacAddress;
        this.idfa = donor.idfa;
        this.screenType = donor.screenType;
        this.isSonicNetworkingDevice = donor.isSonicNetworkingDevice;
        this.filtered = donor.filtered;
        this.discoveredEventCount = donor.discoveredEventCount;
        this.appStatus = donor.appStatus;
        this.allowedStatus = donor.allowedStatus;
    }

    /** The phone itself; compared by reference, so always the same instance. */
    public static ScreenDevice getLocalDevice() {
        return LOCAL_DEVICE;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /** The config of this device's type; a default config when the type or its entry is missing. */
    public ScreenDeviceConfig getScreenDeviceConfig() {
        return deviceType != null ? deviceType.getScreenDeviceConfig() : new ScreenDeviceConfig();
    }

    public String getInternalIp() {
        return internalIp;
    }

    public String getIpAddress() {
        return internalIp;
    }

    public AllowedStatus getAllowedStatus() {
        return allowedStatus;
    }

    public void setAllowedStatus(AllowedStatus allowedStatus) {
        this.allowedStatus = allowedStatus;
    }

    /** Not allowed only when the filters rejected the device; unchecked devices count as allowed. */
    public boolean isAllowed() {
        return allowedStatus != AllowedStatus.NOT_ALLOWED;
    }

    /** Ready once a controller has been made for the device. */
    public boolean isReady() {
        return deviceController != null;
    }

    /** Active while any of its service instances is on. */
    public boolean isActive() {
        // Any status but ON counts as inactive, and an empty map gives false. Iterating a
        // ConcurrentHashMap view does not throw when entries change meanwhile, but it may miss or
        // include those changes.
        for (ServiceInstance instance : services.values()) {
            if (instance.isOn()) {
                return true;
            }
        }
        return false;
    }

    /** Powered on when it answers on any protocol. */
    public boolean isPoweredOn() {
        return isActive();
    }

    /** Only types that need pairing can be woken over the network. */
    public boolean supportsPowerOn() {
        return deviceType != null && deviceType.requiresPairing;
    }

    /** Fills the descriptive fields from the service instances, first non-empty value wins. */
    public void updateFromServices() {
        // Iteration follows the map's order, not discovery order, so when two instances disagree
        // the value kept is whichever comes first. A field that already holds a non-empty value is
        // never replaced, and a placeholder such as "UNKNOWN" counts as non-empty.
        for (ServiceInstance s : services.values()) {
            friendlyName = pick(friendlyName, s.friendlyName);
            manufacturer = pick(manufacturer, s.manufacturer);
            modelName = pick(modelName, s.modelName);
            modelNumber = pick(modelNumber, s.modelNumber);
            serialNumber = pick(serialNumber, s.serialNumber);
            deviceVersion = pick(deviceVersion, s.deviceVersion);
            deviceId = pick(deviceId, s.deviceId);
            internalIp = pick(internalIp, s.internalIp);
            macAddress = pick(macAddress, s.mac);
            wifiSsid = pick(wifiSsid, s.wifiSsid);
            wifiBssid = pick(wifiBssid, s.wifiBssid);
            wifiMacAddress = pick(wifiMacAddress, s.wifiMac);
            ethMacAddress = pick(ethMacAddress, s.ethMac);
            idfa = pick(idfa, s.adid);
        }
    }

    /** Sets the type from the service instances: the first type whose required services are all found. */
    public void updateDeviceType() {
        // Example: with protocols A and B present, a type requiring [A, B] or [A] qualifies, but
        // one requiring [A, C] is skipped and the next instance is tried. If none qualifies,
        // deviceType keeps its previous value.
        for (ServiceInstance s : services.values()) {
            DeviceType t = s.getType();
            if (t != null && services.keySet().containsAll(java.util.Arrays.asList(t.getRequiredServices()))) {
                deviceType = t;
                return;
            }
        }
    }

    /** Completes a device built by hand: fields from its services, then its type if not set. */
    public void finishSetup() {
        updateFromServices();
        if (deviceType == null) {
            updateDeviceType();
        }
    }

    public String formatSummary() {
        // Null fields print as "null", and widths only pad, so a long name pushes later columns
        // right.
        return String.format("%-20s %-15s %-20s %-20s %-15s %d services",
                friendlyName, deviceType, manufacturer, modelName, internalIp, services.size());
    }

    /** Orders devices by friendly name, ignoring case; unnamed devices come last. */
    @Override
    public int compareTo(ScreenDevice other) {
        // Example: names "b", null and "A" sort to "A", "b", null. Names equal apart from case
        // compare as 0, so a sorted set keeps only one of them.
        if (friendlyName == null) {
            return other.friendlyName == null ? 0 : 1;
        }
        if (other.friendlyName == null) {
            return -1;
        }
        return friendlyName.compareToIgnoreCase(other.friendlyName);
    }

    @Override
    public String toString() {
        return formatSummary();
    }

    private static String pick(String current, String candidate) {
        // A null or empty current value is replaced even by a null candidate, which leaves the
        // field null.
        return (current == null || current.isEmpty()) ? candidate : current;
    }
}
