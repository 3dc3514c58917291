/*
 * Keeps one process-wide cache of discovered service instances and the screen devices built from
 * them. updateDevice is the only write path. An instance equal to the cached one only refreshes
 * that cached entry's last-active time. A new or changed instance replaces the cached entry, is
 * merged into the device found by its device id or service UUID, and triggers a local broadcast.
 * Readers get snapshot lists built from deviceMap, and getInstance creates the singleton lazily
 * under the class lock.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.environment.net.handler.factory.NetworkHandlerFactory;
import tv.belsario.utils.Logger;

/**
 * The device cache. Scanners hand in service instances (keyed by service UUID); instances with
 * one device id are joined into one ScreenDevice. Each change is broadcast as
 * BelsarioConstants.ACTION_DEVICE_CACHE_CHANGED.
 */
public class DeviceManager {
    private static final String TAG = "DeviceManager";
    /**
     * Read and written only inside the synchronized getInstance, so two threads cannot create two
     * managers.
     */
    private static DeviceManager instance;

    /** Service instances found by the scanners, by service UUID. */
    public final ConcurrentHashMap<String, ServiceInstance> services = new ConcurrentHashMap<>();
    /** Joined devices, by device id (the service UUID when the instance has no device id). */
    private final ConcurrentHashMap<String, ScreenDevice> deviceMap = new ConcurrentHashMap<>();

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /** True when the cache already holds an instance equal to this one. */
    public boolean isUnchanged(ServiceInstance service) {
        // A UUID with nothing cached gives false, so a first report always counts as a change.
        ServiceInstance existing = services.get(service.serviceUuid);
        return existing != null && existing.isSameAs(service);
    }

    /**
     * Stores the instance and joins it into its device. Returns true when the cache changed, in
     * which case listeners are told.
     */
    public boolean updateDevice(ServiceInstance service) {
        if (isUnchanged(service)) {
            // The cached object, not the argument, has its time refreshed, so a duplicate report
            // keeps the stored instance alive without rebuilding the device or broadcasting.
            services.get(service.serviceUuid).updateLastActiveTime();
            return false;
        }
        services.put(service.serviceUuid, service);
        // Instances with the same device id but different UUIDs join one device, while an instance
        // without a device id gets a device of its own under its UUID.
        String key = service.deviceId != null ? service.deviceId : service.serviceUuid;
        ScreenDevice device = deviceMap.get(key);
        if (device == null) {
            device = new ScreenDevice();
            deviceMap.put(key, device);
        }
        // Keyed by service type, so a later instance of the same type replaces the earlier one on
        // this device.
        device.services.put(service.serviceType, service);
        device.finishSetup();
        // The allowed status is recomputed on every change, because the joined services can change
        // what the device's own filters match.
        device.setAllowedStatus(AllowedDeviceFilter.matchesFilters(device.getScreenDeviceConfig().mFilters, device)
                ? ScreenDevice.AllowedStatus.ALLOWED : ScreenDevice.AllowedStatus.NOT_ALLOWED);
        if (device.deviceController == null && device.deviceType != null) {
            // The device's controller (or, while the SDK is paused, its session) once its type is known.
            device.deviceController = ConnectionFactory.createClient(device);
        }
        Logger.v(TAG, "Device updated: " + device.formatSummary());
        notifyChanged();
        return true;
    }

    /** Every device in the cache. */
    public ArrayList<ScreenDevice> getAllDevices() {
        // A copy, so callers can sort or change it without touching the cache.
        return new ArrayList<>(deviceMap.values());
    }

    /** The devices that can be offered: active and allowed. */
    public ArrayList<ScreenDevice> getDevices() {
        ArrayList<ScreenDevice> result = new ArrayList<>();
        for (ScreenDevice device : deviceMap.values()) {
            if (device.isAllowed() && device.isActive()) {
                result.add(device);
            }
        }
        return result;
    }

    public int getDeviceCount() {
        // Counts only active, allowed devices, not everything cached, and builds a fresh list on
        // each call.
        return getDevices().size();
    }

    private void notifyChanged() {
        Context context = NetworkHandlerFactory.getApplicationContext();
        // Without a context the change is still stored and updateDevice still returns true; only
        // the broadcast is skipped.
        if (context != null) {
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent(BelsarioConstants.ACTION_DEVICE_CACHE_CHANGED));
        }
    }
}
