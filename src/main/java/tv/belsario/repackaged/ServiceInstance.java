/*
 * Holds what one discovery protocol reported about a device, together with in-memory bookkeeping:
 * a SwitchState status, a mark flag, creation and last-active times, and the map id that joins the
 * identity summary. reset() gives every field a non-null default, and the no-argument constructor
 * relies on it. The copy constructor and copyFrom() move the reported fields between instances.
 * toJson() and populateFromJson() exchange those fields under fixed keys, while status, times,
 * mark, mapIdInternal and connectionInfo stay in memory. isSameAs() compares summarize() strings,
 * and the format and dump methods render fields for logs.
 */
package tv.belsario.repackaged;

import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * Model class representing a service instance found by one discovery protocol (SSDP, mDNS, Google
 * Cast, Samsung MSF ...).
 *
 * Instances can be serialized to and parsed from a JSON representation
 * (see toJson() and fromJson()).
 */
public class ServiceInstance {

    private static final String TAG = ServiceInstance.class.getSimpleName();

    /**
     * Public and not final, so the placeholder can be changed at run time. reset() and
     * populateFromJson() use whatever value it holds when they run.
     */
    public static String UNKNOWN_VALUE = "UNKNOWN";

    /**
     * These JSON keys are shared by toJson() and populateFromJson(). Renaming one means JSON
     * written earlier can no longer be read back.
     */
    private static final String KEY_SERVICE_TYPE = "serviceType";
    private static final String KEY_SERVICE_UUID = "serviceUUID";
    private static final String KEY_INTERNAL_IP = "internalIP";
    private static final String KEY_STORAGE_MAP_ID = "storageMapId";
    private static final String KEY_IDFA = "idfa";
    private static final String KEY_FRIENDLY_NAME = "friendlyName";
    private static final String KEY_SERIAL_NUMBER = "serialNumber";
    private static final String KEY_DEVICE_ID = "deviceID";
    private static final String KEY_DEVICE_SERVICE_TYPE = "deviceServiceType";
    private static final String KEY_DEVICE_VERSION = "deviceVersion";
    private static final String KEY_MODEL_NAME = "modelName";
    private static final String KEY_MODEL_NUMBER = "modelNumber";
    private static final String KEY_MODEL_DESCRIPTION = "modelDescription";
    private static final String KEY_MANUFACTURER = "manufacturer";
    private static final String KEY_WIFI_SSID = "wifiSSID";
    private static final String KEY_WIFI_BSSID = "wifiBSSID";
    private static final String KEY_WIFI_MAC = "wifiMAC";
    private static final String KEY_ETH_MAC = "ethMAC";
    private static final String KEY_IS_ON_LOCAL_NETWORK = "isOnLocalNetwork";
    private static final String KEY_HAS_IPV6 = "hasIPv6";
    private static final String KEY_MAC = "mac";
    private static final String KEY_MODEL_DETAILS = "modelDetails";
    private static final String KEY_LAST_ACTIVE_TIME = "lastActiveTime";


    /**
     * Starts as ON after reset() and is changed by the four set methods and by copyFrom(), never
     * by JSON parsing. formatRow(), formatStatus(), formatSummary() and dump() call getValue() on
     * it, so it must be set before any of them runs.
     */
    public SwitchState status;

    /**
     * JSON stores toString() and parsing uses valueOf(), so the round trip holds only while
     * toString() returns the constant's name. It is also the first part of the identity summary.
     */
    public DiscoveryProtocol serviceType;
    /**
     * Part of the identity summary; the table and status formatters print it last and uncut.
     */
    public String serviceUuid;
    /**
     * May hold a suffix after a dash, which getHost() strips; useInternalMapId() copies it into
     * mapIdInternal on request.
     */
    public String internalIp;

    public String serialNumber;

    /**
     * mapIdStorage is serialized and mapIdInternal is not. mapIdInternal is set only from
     * internalIp or mapIdStorage, through useInternalMapId() or useStorageMapId().
     */
    public String mapIdStorage;
    public String mapIdInternal;
    /**
     * Written and read under the "idfa" key, and merged by ScreenDevice.updateFromServices() into
     * that class's idfa field.
     */
    public String adid;
    /**
     * Part of the identity summary; ScreenDevice takes it as the device name while its own name is
     * still null or empty.
     */
    public String friendlyName;

    public String deviceId;
    /**
     * A string reported by the device, separate from the serviceType protocol; dump() labels it
     * ServiceType.
     */
    public String deviceServiceType;
    public String deviceVersion;
    public String modelName;
    public String modelNumber;

    public String modelDescription;

    public String manufacturer;

    public String wifiSsid;
    public String wifiBssid;

    public String wifiMac;

    public String ethMac;

    /**
     * Boxed, so copyFrom() carries a null across unchanged; reset() starts them as true and false,
     * and toJson() writes them as JSON booleans.
     */
    public Boolean isOnLocalNetwork;
    public Boolean hasIpv6;

    /**
     * Optional when parsing; ScreenDevice.updateFromServices() merges it into macAddress.
     */
    public String mac;
    public String modelDetails;

    /**
     * Changed only by mark(), unmark() and resetActiveTime().
     */
    private boolean marked;
    /**
     * Wall-clock millis, set by reset() or copied from a donor; getAgeMillis() measures from it.
     */
    public long creationTime;
    /**
     * Holds -1 after reset(), meaning not active since then.
     */
    public long lastActiveTime;
    /**
     * Cleared by reset() and left out by copyFrom() and toJson(), so an instance made with the
     * copy constructor starts with null.
     */
    public ScreenDevice connectionInfo;

    public ServiceInstance() {
        // Set defaults for fields
        reset();
    }

    /**
     * Does not call reset(). Fields that copyFrom() skips (modelDetails, connectionInfo, marked)
     * keep Java defaults: null or false.
     */
    public ServiceInstance(ServiceInstance donor) {
        copyFrom(donor);
    }

    public void updateLastActiveTime() {
        // From here on, getIdleMillis() counts from now rather than from the -1 left by reset();
        // copyFrom() carries this value over to copies.
        lastActiveTime = System.currentTimeMillis();
    }

    /**
     * Returns a summarized field to be used for internal comparison functions.
     *
     * @return String
     */
    protected String summarize() {
        // This is the identity key for isSameAs(). It includes mapIdInternal, so two copies of one
        // device compare unequal once they pick different map ids. serviceType must be non-null.
        return String.format("%s %s %s %s %s",
                             serviceType.toString(),
                             serviceUuid,
                             friendlyName,
                             internalIp,
                             mapIdInternal);
    }

    /**
     * Errors are logged, never thrown. If the text is not valid JSON, every field keeps its
     * current value.
     */
    public void fromJson(String json) {
        // This catch only sees errors from the JSONObject constructor, because populateFromJson()
        // catches its own. Both failures log the same message, so the log cannot tell them apart.
        try {
            JSONObject ssdpInstanceJSON = new JSONObject(json);

            populateFromJson(ssdpInstanceJSON);
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    /**
     * Fields are assigned in order, and getString/getBoolean throw on a missing key. Parsing stops
     * at the first missing required key: fields read before it hold new values and the rest keep
     * old ones. Only modelDescription, mac and modelDetails are optional.
     */
    protected void populateFromJson(JSONObject ssdpInstanceJSON) {
        try {
            // valueOf throws on a name that is not in DiscoveryProtocol. That aborts the parse
            // before any field is assigned.
            serviceType = DiscoveryProtocol.valueOf(ssdpInstanceJSON.getString(KEY_SERVICE_TYPE));
            serviceUuid = ssdpInstanceJSON.getString(KEY_SERVICE_UUID);
            internalIp = ssdpInstanceJSON.getString(KEY_INTERNAL_IP);

            // Only the storage map id is read. mapIdInternal keeps its old value until
            // useStorageMapId() or useInternalMapId() is called, so isSameAs() still uses the old
            // map id after a parse.
            mapIdStorage = ssdpInstanceJSON.getString(KEY_STORAGE_MAP_ID);
            adid = ssdpInstanceJSON.getString(KEY_IDFA);
            friendlyName = ssdpInstanceJSON.getString(KEY_FRIENDLY_NAME);

            serialNumber = ssdpInstanceJSON.getString(KEY_SERIAL_NUMBER);

            deviceId = ssdpInstanceJSON.getString(KEY_DEVICE_ID);
            deviceServiceType = ssdpInstanceJSON.getString(KEY_DEVICE_SERVICE_TYPE);
            deviceVersion = ssdpInstanceJSON.getString(KEY_DEVICE_VERSION);

            modelName = ssdpInstanceJSON.getString(KEY_MODEL_NAME);
            modelNumber = ssdpInstanceJSON.getString(KEY_MODEL_NUMBER);

            // When absent this falls back to the placeholder. mac and modelDetails below instead
            // keep their current values when absent.
            modelDescription = ssdpInstanceJSON.has(KEY_MODEL_DESCRIPTION) ?
                    ssdpInstanceJSON.getString(KEY_MODEL_DESCRIPTION) :
                    UNKNOWN_VALUE;

            manufacturer = ssdpInstanceJSON.getString(KEY_MANUFACTURER);

            wifiSsid = ssdpInstanceJSON.getString(KEY_WIFI_SSID);
            wifiBssid = ssdpInstanceJSON.getString(KEY_WIFI_BSSID);
            wifiMac = ssdpInstanceJSON.getString(KEY_WIFI_MAC);
            ethMac = ssdpInstanceJSON.getString(KEY_ETH_MAC);

            // getBoolean also accepts the strings "true" and "false" in any case. Any other value
            // throws here and leaves hasIpv6, mac and modelDetails as they were.
            isOnLocalNetwork = ssdpInstanceJSON.getBoolean(KEY_IS_ON_LOCAL_NETWORK);
            hasIpv6 = ssdpInstanceJSON.getBoolean(KEY_HAS_IPV6);

            if (ssdpInstanceJSON.has(KEY_MAC)) {
                mac = ssdpInstanceJSON.getString(KEY_MAC);
            }
            if (ssdpInstanceJSON.has(KEY_MODEL_DETAILS)) {
                modelDetails = ssdpInstanceJSON.getString(KEY_MODEL_DETAILS);
            }
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    /**
     * Is the passed in object the same as this object.
     *
     * @param other object to compare to
     * @return true if the objects are same
     */
    public boolean isSameAs(ServiceInstance other) {

        String mySummary = summarize();
        String otherSummary = other.summarize();

        // The comparison ignores case, so "Living Room" and "LIVING ROOM" count as the same.
        if (mySummary.equalsIgnoreCase(otherSummary)) {
            return true;
        } else {
            return false;
        }

    }

    public String getHost() {
        if (internalIp.contains("-")) {
            String internalIpSplit[] = internalIp.split("-");
            return internalIpSplit[0];
        } else {
            return internalIp;
        }

    }

    /**
     * @param title             should separate the log from others
     * @return the instance formatted as a table row, prefixed by the title
     */
    public String formatRow(String title) {
        // Each value is cut to a fixed length before padding, so a long value cannot push later
        // columns right; %-Ns only pads, it never truncates. serviceUuid is last and left whole.
        // status and every formatted field must be non-null.
        return String.format("%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %s\n",
                             "(" + title + ")",
                             status.getValue(),
                             friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                             serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                             manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                             modelName.substring(0, Math.min(modelName.length(), 20)),
                             modelNumber.substring(0, Math.min(modelNumber.length(), 20)),
                             internalIp.substring(0, Math.min(internalIp.length(), 15)),
                             mapIdStorage.substring(0, Math.min(mapIdStorage.length(), 15)),
                             mapIdInternal.substring(0, Math.min(mapIdInternal.length(), 15)),
                             serviceUuid);
    }

    /**
     * Copies fields from a donor.
     *
     * @param donor object to copy from
     */
    public void copyFrom(ServiceInstance donor) {
        // modelDetails, connectionInfo and the marked flag are not copied; the target keeps its
        // own. Strings and enums are shared by reference.
        serviceType = donor.serviceType;
        serviceUuid = donor.serviceUuid;
        internalIp = donor.internalIp;

        // Copied as is, so the copy gets the donor's summary without calling useInternalMapId() or
        // useStorageMapId(). isSameAs() between donor and copy is then true.
        mapIdInternal = donor.mapIdInternal;
        mapIdStorage = donor.mapIdStorage;
        adid = donor.adid;
        friendlyName = donor.friendlyName;

        serialNumber = donor.serialNumber;

        deviceId = donor.deviceId;
        deviceServiceType = donor.deviceServiceType;
        deviceVersion = donor.deviceVersion;

        modelName = donor.modelName;
        modelNumber = donor.modelNumber;
        modelDescription = donor.modelDescription;
        manufacturer = donor.manufacturer;

        wifiSsid = donor.wifiSsid;
        wifiBssid = donor.wifiBssid;
        wifiMac = donor.wifiMac;
        ethMac = donor.ethMac;
        isOnLocalNetwork = donor.isOnLocalNetwork;
        hasIpv6 = donor.hasIpv6;
        mac = donor.mac;

        // Status and both times come from the donor, so a copy reports the donor's age and idle
        // span rather than fresh ones, while its own mark stays as it was.
        status = donor.status;
        creationTime = donor.creationTime;
        lastActiveTime = donor.lastActiveTime;
    }

    public DeviceType getType() {
        // This class reports DeviceType.UNKNOWN for every instance;
        // ScreenDevice.updateDeviceType() still checks UNKNOWN's required services, like any other
        // type, before choosing it.
        return DeviceType.UNKNOWN;
    }

    /**
     * Detects if the discovered device is invalid.
     *
     * @return true if the discovered device is invalid
     */
    public boolean isInvalid() {
        // Each status test compares against one SwitchState value, so a null status makes all four
        // tests false.
        return status == SwitchState.INVALID;
    }

    public boolean isOff() {
        return status == SwitchState.OFF;
    }

    public boolean isOn() {
        return status == SwitchState.ON;
    }

    public boolean isMarked() {
        return marked;
    }

    public boolean isVerifying() {
        return status == SwitchState.VERIFYING;
    }

    /**
     * Sets all fields to their default values.
     */
    public void reset() {
        // Text fields default to UNKNOWN_VALUE. The map ids start empty, the instance counts as on
        // the local network without IPv6, and status is ON.
        serviceType = DiscoveryProtocol.UNKNOWN;
        serviceUuid = UNKNOWN_VALUE;
        internalIp = UNKNOWN_VALUE;

        // Empty rather than UNKNOWN_VALUE, so a fresh summary ends with an empty map id, and
        // useStorageMapId() on a fresh instance also yields an empty one.
        mapIdInternal = "";
        mapIdStorage = "";
        adid = UNKNOWN_VALUE;
        friendlyName = UNKNOWN_VALUE;

        serialNumber = UNKNOWN_VALUE;

        deviceId = UNKNOWN_VALUE;
        deviceServiceType = UNKNOWN_VALUE;
        deviceVersion = UNKNOWN_VALUE;

        modelName = UNKNOWN_VALUE;
        modelNumber = UNKNOWN_VALUE;
        modelDescription = UNKNOWN_VALUE;
        manufacturer = UNKNOWN_VALUE;

        wifiSsid = UNKNOWN_VALUE;
        wifiBssid = UNKNOWN_VALUE;
        wifiMac = UNKNOWN_VALUE;
        ethMac = UNKNOWN_VALUE;
        isOnLocalNetwork = true;
        hasIpv6 = false;

        mac = UNKNOWN_VALUE;
        modelDetails = UNKNOWN_VALUE;

        // ON is what ScreenDevice.isActive() looks for, so one freshly reset instance is enough to
        // make its device active.
        status = SwitchState.ON;
        // Creation time becomes now; lastActiveTime becomes -1 and the mark is cleared.
        resetCreationTime();
        resetActiveTime();

        // Clears the link to a ScreenDevice; nothing in this class sets it.
        connectionInfo = null;
    }

    /**
     * Clearing the mark here ties it to the activity cycle: a reset instance is never marked.
     */
    public void resetActiveTime() {
        unmark();
        lastActiveTime = -1;
    }

    public void resetCreationTime() {
        creationTime = System.currentTimeMillis();
    }

    public void setInvalid() {
        status = SwitchState.INVALID;
    }

    public void setOff() {
        status = SwitchState.OFF;
    }

    public void setOn() {
        status = SwitchState.ON;
    }

    public void setVerifying() {
        status = SwitchState.VERIFYING;
    }

    public void mark() {
        marked = true;

    }

    public void unmark() {
        marked = false;
    }

    /**
     * Copies the current value. Later changes to internalIp or mapIdStorage are not followed, and
     * the choice feeds summarize() and isSameAs().
     */
    public void useInternalMapId() {
        mapIdInternal = internalIp;
    }

    public void useStorageMapId() {
        // Follows the same snapshot rule as useInternalMapId(). Example: with mapIdStorage "abc"
        // the summary ends in "abc", and a later change to mapIdStorage leaves the summary as it
        // is until this is called again.
        mapIdInternal = mapIdStorage;
    }

    /**
     * @return time from created.
     */
    public long getAgeMillis() {
        // Uses wall-clock time, so a clock change can make this negative.
        return System.currentTimeMillis() - creationTime;
    }

    /**
     * @return time since last active.
     */
    public long getIdleMillis() {
        // If lastActiveTime is still -1, this returns the current epoch millis plus one, far
        // larger than any real idle span.
        return System.currentTimeMillis() - lastActiveTime;
    }

    /**
     * @return JSON String of the ServiceInstance
     */
    public String toJsonString() {

        // toJson() catches its own errors, so this always yields JSON text, though possibly with
        // fewer keys than usual.
        JSONObject object = toJson();
        return object.toString();
    }

    /**
     * Returns a JSONObject representing the ServiceInstance
     *
     * @return JSONObject
     */
    protected JSONObject toJson() {

        // mapIdInternal, status, marked, the times and connectionInfo are not written. On error it
        // logs and returns whatever was put before the failure.
        JSONObject discoveredDeviceJSON = new JSONObject();
        try {
            // A null serviceType throws here, and an empty object is returned. For the other puts,
            // a null value removes the key instead of writing null. Because populateFromJson()
            // needs most keys, reading such JSON back stops at the first missing one.
            discoveredDeviceJSON.put(KEY_SERVICE_TYPE, serviceType.toString());
            discoveredDeviceJSON.put(KEY_SERVICE_UUID, serviceUuid);
            discoveredDeviceJSON.put(KEY_INTERNAL_IP, internalIp);

            discoveredDeviceJSON.put(KEY_STORAGE_MAP_ID, mapIdStorage);
            discoveredDeviceJSON.put(KEY_IDFA, adid);
            discoveredDeviceJSON.put(KEY_FRIENDLY_NAME, friendlyName);

            discoveredDeviceJSON.put(KEY_SERIAL_NUMBER, serialNumber);

            discoveredDeviceJSON.put(KEY_DEVICE_ID, deviceId);
            discoveredDeviceJSON.put(KEY_DEVICE_SERVICE_TYPE, deviceServiceType);
            discoveredDeviceJSON.put(KEY_DEVICE_VERSION, deviceVersion);

            discoveredDeviceJSON.put(KEY_MODEL_NAME, modelName);
            discoveredDeviceJSON.put(KEY_MODEL_NUMBER, modelNumber);
            discoveredDeviceJSON.put(KEY_MODEL_DESCRIPTION, modelDescription);
            discoveredDeviceJSON.put(KEY_MANUFACTURER, manufacturer);

            discoveredDeviceJSON.put(KEY_WIFI_SSID, wifiSsid);
            discoveredDeviceJSON.put(KEY_WIFI_BSSID, wifiBssid);
            discoveredDeviceJSON.put(KEY_WIFI_MAC, wifiMac);
            discoveredDeviceJSON.put(KEY_ETH_MAC, ethMac);
            discoveredDeviceJSON.put(KEY_IS_ON_LOCAL_NETWORK, isOnLocalNetwork);
            discoveredDeviceJSON.put(KEY_HAS_IPV6, hasIpv6);

            discoveredDeviceJSON.put(KEY_MAC, mac);
            discoveredDeviceJSON.put(KEY_MODEL_DETAILS, modelDetails);
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert SSDPInstance to JSON");
        }
        return discoveredDeviceJSON;
    }

    /**
     * @return Get a thorough status output in a multi-line format
     */
    public String dump() {
        StringBuilder summary = new StringBuilder();
        // Only status must be non-null here; StringBuilder.append writes any other null field as
        // "null".
        summary.append("\n[Service ").append(status.getValue()).append("]\n");
        summary.append("-----------------\n");
        summary.append("[TYPE           ] ").append(serviceType).append("\n");
        summary.append("[ID             ] ").append(serviceUuid).append("\n");
        summary.append("---\n[ADID           ] ").append(adid).append("\n");
        summary.append("---\n[IPAddress      ] ").append(internalIp).append("\n");
        summary.append("[MapId(storage) ] ").append(mapIdStorage).append("\n");
        summary.append("[MapId(internal)] ").append(mapIdInternal).append("\n");
        summary.append("[FriendlyName   ] ").append(friendlyName).append("\n");
        summary.append("[SerialNumber   ] ").append(serialNumber).append("\n");
        summary.append("---\n[DeviceID       ] ").append(deviceId).append("\n");
        summary.append("[ServiceType    ] ").append(deviceServiceType).append("\n");
        summary.append("[DeviceVersion  ] ").append(deviceVersion).append("\n");
        summary.append("---\n[ModelName      ] ").append(modelName).append("\n");
        summary.append("[ModelDesc      ] ").append(modelDescription).append("\n");
        summary.append("[ModelNumber    ] ").append(modelNumber).append("\n");
        summary.append("[Manufacturer   ] ").append(manufacturer).append("\n");
        summary.append("---\n[WiFi Name      ]").append(wifiSsid);
        summary.append("\n[WiFi BSSID     ]").append(wifiBssid);
        summary.append("\n[WiFi MAC       ]").append(wifiMac);
        summary.append("\n[Eth  MAC       ]").append(ethMac);
        summary.append("\n[IsOnLocalNtwrk ]").append(isOnLocalNetwork);
        summary.append("\n[HasIPv6        ]").append(hasIpv6).append("\n");
        // mac is printed here, but modelDetails, the mark, the times and connectionInfo are not.
        summary.append("[MacAddress     ] ").append(mac).append("\n");
        summary.append("---\n-----------------");
        return summary.toString();
    }

    /**
     * Format the discovered discoveredDevice to show its most crucial fields to ease
     * the debugging.
     *
     * @return An onelined status for the service instance in a condensed way
     */
    public String formatStatus() {
        // Writes "UNKNOWN" into the field itself when it is null, so this formatter changes state.
        // The other fields must already be non-null.
        mapIdInternal = (mapIdInternal == null ? "UNKNOWN" : mapIdInternal);
        // The name is cut to 20 characters, and type, IP and both map ids to 15; the UUID is
        // printed whole. Example: a 25-character name shows its first 20 characters.
        return String.format(
                "Status=%s Name=%s Type=%s IP=%s STG_ID=%s MAP_ID=%s UUID=%s\n",
                status.getValue(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                internalIp.substring(0, Math.min(internalIp.length(), 15)),
                mapIdStorage.substring(0, Math.min(mapIdStorage.length(), 15)),
                mapIdInternal.substring(0, Math.min(mapIdInternal.length(), 15)),
                serviceUuid);
    }

    /**
     * Format the discovered discoveredDevice to show its most crucial fields to a table
     *
     * @return Onelined device info for the service instance in a table's row
     */
    public String formatSummary() {
        // Same columns and cut lengths as formatRow(), without the title column.
        return String.format("%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %s\n",
                             status.getValue(),
                             friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                             serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                             manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                             modelName.substring(0, Math.min(modelName.length(), 20)),
                             modelNumber.substring(0, Math.min(modelNumber.length(), 20)),
                             internalIp.substring(0, Math.min(internalIp.length(), 15)),
                             mapIdStorage.substring(0, Math.min(mapIdStorage.length(), 15)),
                             mapIdInternal.substring(0, Math.min(mapIdInternal.length(), 15)),
                             serviceUuid);
    }
}
