/*
 * Adds the MSF session id and service URL to ServiceInstance and carries both through every path
 * the base class offers: copying, JSON round trips, summaries, dumps and table rows. The main
 * constructor sets the base identity fields itself, while the copy constructor goes through
 * copyFrom, which copies the base fields before the two MSF fields. getType chooses between two
 * Samsung device types by looking at the model number.
 */
package tv.belsario.repackaged;

import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * Samsung MSF discovery record. The session id passed in becomes both serviceUuid and sid, and the
 * IP doubles as the internal map id.
 */
public class MsfServiceInstance extends ServiceInstance {
    private static final String TAG = "x7";

    private static final String SID_KEY = "sid";
    private static final String SERVICE_URL_KEY = "serviceURL";

    public String sid;
    public String serviceUrl;

    public MsfServiceInstance() {

        // Unknown session id and service URL, with no IP.
        this(ServiceInstance.UNKNOWN_VALUE, null, ServiceInstance.UNKNOWN_VALUE);
    }

    public MsfServiceInstance(String sessionId, String ipAddress, String serviceUrl) {
        serviceUuid = sessionId;

        serviceType = DiscoveryProtocol.SAMSUNG_MSF;

        internalIp = ipAddress;
        // The map id follows the IP, so two records from the same address get the same map id.
        mapIdInternal = internalIp;

        // sid starts equal to serviceUuid, but populateFromJson and copyFrom can later set the two
        // apart.
        sid = sessionId;
        this.serviceUrl = serviceUrl;
    }

    public MsfServiceInstance(MsfServiceInstance src) {
        copyFrom(src);
    }

    public String getServiceUrlWithoutScheme() {
        Logger.d(TAG, "service URL = " + serviceUrl);

        // Returned as is when serviceUrl is null.
        String modifiedUrl = "";

        if (serviceUrl != null) {
            modifiedUrl = serviceUrl.replace("http://", "");
            if (modifiedUrl.endsWith("/")) {
                modifiedUrl = modifiedUrl.substring(0, modifiedUrl.length() - 1);
            }
            Logger.d(TAG, "service URL without scheme = " + modifiedUrl);
        }

        return modifiedUrl;
    }

    @Override
    protected String summarize() {
        // Null fields print as "null".
        return String.format("%s %s %s",
                super.summarize(),
                sid,
                serviceUrl);
    }

    @Override
    protected void populateFromJson(JSONObject jsonObject) {
        // The base fields are read first, so a failure below leaves them set.
        super.populateFromJson(jsonObject);

        // getString throws when a key is missing. If sid is absent, serviceUrl is not read either,
        // and both keep their previous values.
        try {
            sid = jsonObject.getString(SID_KEY);
            serviceUrl = jsonObject.getString(SERVICE_URL_KEY);
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    /**
     * serviceUuid, serviceUrl and internalIp must be non-null on this device. Matching ignores
     * case, and sid is not compared.
     */
    public boolean isSameDevice(MsfServiceInstance aDevice) {
        boolean isSameDevice = false;
        isSameDevice = (serviceType == aDevice.serviceType
                && serviceUuid.equalsIgnoreCase(aDevice.serviceUuid)
                && serviceUrl.equalsIgnoreCase(aDevice.serviceUrl)
                && internalIp.equalsIgnoreCase(aDevice.internalIp));
        return isSameDevice;
    }

    public void copyFrom(MsfServiceInstance src) {
        // The base fields are copied first, and the MSF fields are then set on top of them.
        super.copyFrom(src);

        sid = src.sid;
        serviceUrl = src.serviceUrl;
    }

    @Override
    public DeviceType getType() {
        // modelNumber must be non-null here.
        Logger.v(TAG, "Modelnumber = " + modelNumber);

        //default pick as samsung tizen
        if (modelNumber.startsWith("14")
                || modelNumber.toLowerCase().startsWith("linux"))
            return DeviceType.SAMSUNGTV_SMART;

        return DeviceType.SAMSUNGTV_TIZEN;
    }

    @Override
    protected JSONObject toJson() {
        // Starting from the base JSON lets populateFromJson read back both the base fields and the
        // two MSF keys.
        JSONObject jsonObject = super.toJson();

        try {
            // JSONObject.put drops a key whose value is null, so a null sid or URL is missing from
            // the JSON, and populateFromJson then keeps the old value.
            jsonObject.put(SID_KEY, sid);
            jsonObject.put(SERVICE_URL_KEY, serviceUrl);
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert SSDPInstance to JSON");
        }

        return jsonObject;
    }

    @Override
    public String dump() {
        String basicDump = super.dump();

        // The labels are padded to one width so the values line up, and the dashed line closes the
        // block.
        StringBuilder contents = new StringBuilder();

        contents.append(basicDump);
        contents.append("\n[SID            ] ");
        contents.append(sid);
        contents.append("\n[IP             ] ");
        contents.append(internalIp);
        contents.append("\n[URL            ] ");
        contents.append(serviceUrl);
        contents.append("\n-----------------");
        return contents.toString();
    }

    /**
     * Every field that gets truncated must be non-null, because its length is read.
     */
    @Override
    public String formatSummary() {
        // Columns are cut to fixed widths so rows line up in a table. serviceUrl is the last
        // column and is not truncated.
        return String.format("%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %-15s %-15s\n",
                status.getValue(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                modelName.substring(0, Math.min(modelName.length(), 20)),
                modelNumber.substring(0, Math.min(modelNumber.length(), 15)),
                internalIp.substring(0, Math.min(internalIp.length(), 15)),
                mapIdStorage.substring(0, Math.min(mapIdStorage.length(), 15)),
                mapIdInternal.substring(0, Math.min(mapIdInternal.length(), 15)),
                serviceUuid.substring(0, Math.min(serviceUuid.length(), 15)),
                serviceUrl);
    }
}
