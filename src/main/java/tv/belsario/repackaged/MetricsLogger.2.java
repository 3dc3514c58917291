package tv.belsario.repackaged;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.belsario.api.VideoMetadata;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.environment.Environment;
import tv.belsario.metrics.IMetrics;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.metrics.BelsarioMetricsProvider;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Builds property sets for analytics events and passes them to IMetrics. Nothing is sent while
 * tracking is disabled or no metrics instance exists.
 */
public class MetricsLogger {

    private static final String LOG_TAG = "tv.belsario.repackaged.m8";

    IMetrics metrics = null;

    /**
     * These fields are static, so each constructor call replaces them for all MetricsLogger
     * instances and for every builder.
     */
    private static Context context;
    private static DeviceManager deviceManager;
    private static DeviceStateManager sessionManager;
    private static CurrentVideoModel configProvider;

    private boolean trackingEnabled = false;

    /**
     * trackingEnabled stays false here, so events are dropped until resumeTracking() is called.
     */
    public MetricsLogger(Context context,
                         ConfigManager configManager, DeviceManager manager,
                         DeviceStateManager sessionManager, CurrentVideoModel configProvider) {
        this.context = context;
        this.metrics = BelsarioMetricsProvider.INSTANCE.getBelsarioMetrics();
        this.deviceManager = manager;

        this.sessionManager = sessionManager;

        this.configProvider = configProvider;
    }

    /**
     * This constructor takes an injected IMetrics and starts with tracking already on.
     */
    MetricsLogger(Context context,
                  IMetrics mockIMetrics, DeviceManager manager,
                  DeviceStateManager sessionManager, CurrentVideoModel configProvider) {
        this.trackingEnabled = true;
        this.context = context;

        this.metrics = mockIMetrics;

        this.deviceManager = manager;
        this.sessionManager = sessionManager;

        this.configProvider = configProvider;
    }

    /**
     * The third argument to log() is true only for DEVICE_DISCOVERED events.
     */
    private void logEvent(MetricsEvent event, MetricsProperties props) {
        if (metrics != null && trackingEnabled) {
            Logger.d(LOG_TAG, String.format("Logging %s event", event.name()));
            metrics.log(event.name(),
                    props.getProperties(),
                    event == MetricsEvent.DEVICE_DISCOVERED);
        } else {
            Logger.d(LOG_TAG,
                    String.format(
                            "Failed to log %s event.\nStatus: initialized = %s, enabled = %s",
                            event.name(),
                            metrics != null ? true : false,
                            trackingEnabled));
        }
    }

    /**
     * Every builder starts with client info, location and timezone. Later add and put calls
     * overwrite any key already set.
     */
    private static class MetricsPropertiesBuilder {
        private MetricsProperties properties;
        /**
         * Static, so an entry point set by one builder appears in the client info of every builder
         * created afterwards.
         */
        private static ApiEntryPoints.EntryPoint entryPoint = ApiEntryPoints.EntryPoint.UNKNOWN;
        private GeoLocationProvider geoLocator;

        MetricsPropertiesBuilder() {
            properties = new MetricsProperties();
            addClientInfo();
            addLocation();
            addTimezone();
        }

        private void addClientInfo() {
            MetricsProperties.Key screenType = MetricsProperties.Key.mobile;
            // Anything that is not a small screen is reported as a tablet.
            if (!UiUtils.isSmallScreen(context)) {
                screenType = MetricsProperties.Key.tablet;
            }
            properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, entryPoint);
            properties.put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE,
                    screenType);
            properties.put(MetricsProperties.Key.REMOTE_SDK_VERSION,
                    "6.9.1");
            properties.put(MetricsProperties.Key.REMOTE_OS_VERSION,
                    Build.VERSION.RELEASE);
        }

        private Device2 getSelectedDevice() {
            Device2 lastSelectedDevice =
                    MetricsLogger.sessionManager.getCurrentDevice();
            return  lastSelectedDevice;
        }

        /**
         * Records device types, not ids, so duplicates stay in the list. No devices gives an empty
         * array.
         */
        MetricsPropertiesBuilder addAllScreenDevices() {
            Collection<Device2> allScreenDevices = MetricsLogger.deviceManager.getAllDevices();
            JSONArray discoveredScreenDeviceList = new JSONArray();
            for (Device2 device : allScreenDevices) {
                discoveredScreenDeviceList.put(device.getDeviceType());
            }
            this.properties.put(MetricsProperties.Key.ALL_SCREEN_DEVICES_LIST, discoveredScreenDeviceList);
            return this;
        }

        /**
         * Null or empty values are reported as "UNKNOWN", so all four keys are always present.
         */
        MetricsPropertiesBuilder addLinkInfo(String videoId, String mSourceApplication, String mSessionId, String mReferrer) {
            if (videoId == null || videoId.isEmpty()) {
                videoId = "UNKNOWN";
            }
            properties.put(MetricsProperties.Key.VIDEO_ID, videoId);

            if (mSourceApplication == null || mSourceApplication.isEmpty()) {
                mSourceApplication = "UNKNOWN";
            }
            properties.put(MetricsProperties.Key.SOURCE_APPLICATION, mSourceApplication);

            if (mSessionId == null || mSessionId.isEmpty()) {
                mSessionId = "UNKNOWN";
            }
            properties.put(MetricsProperties.Key.REMOTE_SESSION_ID, mSessionId);

            if (mReferrer == null || mReferrer.isEmpty()) {
                mReferrer = "UNKNOWN";
            }
            properties.put(MetricsProperties.Key.REMOTE_REFERRER, mReferrer);
            return this;
        }

        MetricsPropertiesBuilder putProperty(MetricsProperties.Key key, Object value) {
            this.properties.put(key, value);
            return this;
        }

        /**
         * Copied after the standard keys, so caller values win over them. A key name that is not a
         * Key constant makes valueOf throw; it is logged and skipped, and the other keys are still
         * copied.
         */
        MetricsPropertiesBuilder addProperties(MetricsProperties props) {
            if (props != null) {
                JSONObject propsData = props.getProperties();
                Iterator<String> keys = propsData.keys();
                while (keys.hasNext()) {
                    try {
                        String keyName = keys.next();
                        Object keyVal = propsData.get(keyName);
                        properties.put(MetricsProperties.Key.valueOf(keyName), keyVal);
                    } catch (Exception e) {
                        Logger.w(LOG_TAG, e.getLocalizedMessage());
                    }
                }
            }
            return this;
        }

        /**
         * device must be non-null. Its deviceId is used both as distinct_id and as the screen id,
         * and optional fields are left out when null.
         */
        MetricsPropertiesBuilder addDeviceInfo(Device2 device) {
            properties.put(MetricsProperties.Key.distinct_id, device.deviceId);

            properties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, device.deviceId);

            properties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, device.getAllowedStatus().name());

            if (device.idfa != null) {
                properties.put(MetricsProperties.Key.SCREEN_IDFA, device.idfa);
            }

            if (device.friendlyName != null) {
                properties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, device.friendlyName);
            }

            if (device.serialNumber != null) {
                properties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, device.serialNumber);
            }

            if (device.wifiSsid != null) {
                properties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, device.wifiSsid);
            }

            if (device.wifiBssid != null) {
                properties.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, device.wifiBssid);
            }

            if (device.wifiMacAddress != null) {
                properties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, device.wifiMacAddress);
            }

            if (device.ethMacAddress != null) {
                properties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, device.ethMacAddress);
            }

            if (device.macAddress != null) {
                properties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, device.macAddress);
            }

            if (device.deviceVersion != null) {
                properties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, device.deviceVersion);
            }

            if (device.modelName != null) {
                properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, device.modelName);
            }

            if (device.modelNumber != null) {
                properties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, device.modelNumber);
            }

            if (device.manufacturer != null) {
                properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, device.manufacturer);
            }

            if (device.getDeviceType() != null) {
                properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, device.getDeviceType().name());
            }
            if (device.getInternalIp() != null) {
                properties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, device.getInternalIp());
            }
            return this;
        }

        // The entry point is kept in a static field so that later builders reuse it
        MetricsPropertiesBuilder setEntryPoint(ApiEntryPoints.EntryPoint entryPoint) {
            // Overwrites the SDK_ENTRY_POINT that the constructor already put from the previous
            // static value.
            this.entryPoint = entryPoint;
            properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, this.entryPoint);
            return this;
        }

        /**
         * "UNKNOWN" applies only when videoInfo is null. A non-null VideoInfo's getters are stored
         * as they return.
         */
        MetricsPropertiesBuilder addVideoInfo(VideoInfo videoInfo) {
            String videoId = "UNKNOWN";
            String videoTitle = "UNKNOWN";
            String isLive = "UNKNOWN";

            if (videoInfo != null) {
                videoId = videoInfo.getVideoId();

                videoTitle = videoInfo.getTitle();

                isLive = String.valueOf(videoInfo.isLive());

            }
            properties.put(MetricsProperties.Key.VIDEO_ID, videoId);

            properties.put(MetricsProperties.Key.VIDEO_TITLE, videoTitle);

            properties.put(MetricsProperties.Key.VIDEO_IS_LIVE, isLive);
            return this;
        }

        MetricsPropertiesBuilder addAllowedScreenDevices() {
            ArrayList<Device2> deviceArray = MetricsLogger.deviceManager.getAllowedDevices();
            JSONArray select = new JSONArray();
            for (Device2 device : deviceArray) {
                select.put(device.getDeviceType());
            }
            properties.put(MetricsProperties.Key.ALLOWED_SCREEN_DEVICES_LIST, select);
            return this;
        }

        MetricsPropertiesBuilder addCurrentVideo() {
            return addVideoInfo(configProvider.getCurrentVideo());
        }

        /**
         * A latitude or longitude of exactly 0.0 is reported as "UNKNOWN", not as a coordinate.
         */
        MetricsPropertiesBuilder addLocation() {
            if (geoLocator == null) {
                geoLocator = new GeoLocationProvider(context);
            }
            Double lat = geoLocator.getLatitude();
            Double logn = geoLocator.getLongitude();
            String latVal = "UNKNOWN";
            String lognVal = "UNKNOWN";

            if (lat != 0.0) {
                latVal = String.valueOf(lat);
            }

            if (logn != 0.0) {
                lognVal = String.valueOf(logn);
            }


            properties.put(MetricsProperties.Key.GEO_LAT, latVal);

            properties.put(MetricsProperties.Key.GEO_LONG, lognVal);
            return this;
        }


        MetricsPropertiesBuilder addAllowedDeviceAvailability() {
            boolean isAvailable = MetricsLogger.deviceManager.getAllowedDeviceCount() > 0;
            properties.put(MetricsProperties.Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE,
                    isAvailable);
            return this;
        }

        MetricsPropertiesBuilder addAnyDeviceAvailability() {
            boolean isAvailable = MetricsLogger.deviceManager.getDeviceCount() > 0;
            properties.put(MetricsProperties.Key.IS_ANY_SCREEN_DEVICE_AVAILABLE,
                    isAvailable);
            return this;
        }

        MetricsPropertiesBuilder addDeviceSelection() {
            Device2 selectedDevice = getSelectedDevice();
            // Both null and the shared empty-device placeholder count as "no device selected".
            boolean isDeviceSelected = selectedDevice != null &&
                    !Device2.getEmptyDevice().equals(selectedDevice);
            properties.put(MetricsProperties.Key.IS_SCREEN_DEVICE_SELECTED,
                    isDeviceSelected);
            return this;
        }

        /**
         * Defaults to the IDUtils device name. The Bluetooth adapter name replaces it only when
         * the BLUETOOTH permission is granted, and any failure keeps the default.
         */
        MetricsPropertiesBuilder addBluetoothName() {
            String bluetoothName = IDUtils.getMyDeviceName();

            try {
                BluetoothAdapter myBluetoothAdapter;
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
                    myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    bluetoothName = myBluetoothAdapter.getName();
                }
            } catch (Exception e) {
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }
            properties.put(MetricsProperties.Key.REMOTE_FRIENDLY_NAME, bluetoothName);
            return this;
        }

        MetricsPropertiesBuilder addRequestedVideo() {
            return addVideoInfo(configProvider.getRequestedVideo());
        }

        MetricsPropertiesBuilder addSelectedDeviceType() {
            DeviceType deviceType = DeviceType.UNKNOWN;
            String deviceManufacturer;
            String deviceModelName;
            Device2 selectedDevice = getSelectedDevice();

            if (selectedDevice != null &&
                    !Device2.getEmptyDevice().equals(selectedDevice)) {
                deviceType = selectedDevice.getDeviceType();
                deviceManufacturer = selectedDevice.manufacturer;
                deviceModelName = selectedDevice.modelName;
            } else {
                deviceManufacturer = "UNKNOWN";
                deviceModelName = "UNKNOWN";
            }

            // The DeviceType enum itself is stored here, whereas addDeviceInfo stores name().
            properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, deviceType);
            properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, deviceManufacturer);
            properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, deviceModelName);
            return this;
        }

        /**
         * On a formatting failure the timezone is an empty string, so the key is still present.
         */
        MetricsPropertiesBuilder addTimezone() {
            String timezone;
            try {
                timezone =
                        new SimpleDateFormat("ZZZZ").format(new Date());
            } catch (Exception e) {
                timezone = "";
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }
            properties.put(MetricsProperties.Key.TIMEZONE, timezone);
            return this;
        }

        /**
         * Returns the same instance it filled, so changes made after build() still reach the
         * logged event.
         */
        MetricsProperties build() {
            return properties;
        }
    }

    private void logMobileViewWithSmartPlay(final VideoInfo videoInfo, boolean viaSmartPlay) {
        MetricsProperties eventProperties = new MetricsPropertiesBuilder().
                addAllowedDeviceAvailability().
                addAnyDeviceAvailability().
                addDeviceSelection().
                addSelectedDeviceType().
                addAllowedScreenDevices().
                addAllScreenDevices().
                addVideoInfo(videoInfo).
                putProperty(MetricsProperties.Key.VIA_SMART_PLAY, viaSmartPlay).
                build();

        logEvent(MetricsEvent.NEW_MOBILE_VIEW,
                eventProperties);
    }

    public void logDeviceDiscoveryStarted() {
        // The network BSSID is used as distinct_id for discovery events, not a device id.
        String distinctId = Environment.getNetworkInfo().getBssid();
        MetricsProperties eventProperties =
                new MetricsPropertiesBuilder()
                        .putProperty(MetricsProperties.Key.distinct_id, distinctId)
                        .build();
        logEvent(MetricsEvent.DEVICE_DISCOVERY_STARTED, eventProperties);
    }

    /**
     * The event is logged only after metadata is fetched. If fetching fails, nothing is logged.
     */
    public void logNewMobileViewForObject(final Object videoObject) {
        final VideoInfo videoInfo = new VideoInfo();
        videoInfo.setVideo(videoObject);
        videoInfo.fetchVideoMetadata(new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata videoMetadata) {
                logMobileViewWithSmartPlay(videoInfo, false);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "Not logging new mobile view. Got error while trying to fetch metadata for " +
                        String.valueOf(videoObject));
            }
        });
    }

    public void logVzbLinkReceived(String vzb_link,
                                   String source_application,
                                   String source_session_id,
                                   String source_referrer) {
        MetricsPropertiesBuilder builder =
                new MetricsPropertiesBuilder().
                        addAllowedDeviceAvailability().
                        addAnyDeviceAvailability().
                        addDeviceSelection().
                        addSelectedDeviceType().
                        addAllowedScreenDevices().
                        addAllScreenDevices().
                        addLinkInfo(vzb_link, source_application, source_session_id, source_referrer);

        MetricsProperties props = builder.build();

        logEvent(MetricsEvent.VZB_LINK_RECEIVED,
                props);
    }

    public void logStage(MetricsEvent eventName, long previousStageTime, long totalStageTime) {
        logStageWithProperties(eventName, previousStageTime, totalStageTime, null);
    }

    public void logStageWithProperties(MetricsEvent eventName, long previousStageTime, long totalStageTime, MetricsProperties properties) {
        // The caller's properties come after the standard keys, but the two stage times are put
        // last and always override them.
        MetricsPropertiesBuilder builder =
                new MetricsPropertiesBuilder().
                        addAllowedDeviceAvailability().
                        addAnyDeviceAvailability().
                        addDeviceSelection().
                        addSelectedDeviceType().
                        addAllowedScreenDevices().
                        addAllScreenDevices().
                        addProperties(properties).
                        putProperty(MetricsProperties.Key.PREVIOUS_STAGE_TIME, previousStageTime).
                        putProperty(MetricsProperties.Key.TOTAL_STAGE_TIME, totalStageTime);

        MetricsProperties props = builder.build();

        logEvent(eventName,
                props);
    }

    public void logStageCancelled(MetricsEvent eventName, MetricsEvent currentStage, long currentStageTime, long totalStageTime, String cancellationValue) {
        logStageFinished(eventName, currentStage, currentStageTime, totalStageTime, cancellationValue, null);
    }

    public void logStageFinished(MetricsEvent eventName, MetricsEvent currentStage, long currentStageTime,
                                 long totalStageTime, String cancellationValue, BelsarioError error) {
        // With no error, FAILURE_VALUE is set to the NONE key.
        MetricsPropertiesBuilder builder =
                new MetricsPropertiesBuilder().
                        addAllowedDeviceAvailability().
                        addAnyDeviceAvailability().
                        addDeviceSelection().
                        addSelectedDeviceType().
                        addAllowedScreenDevices().
                        addAllScreenDevices().
                        putProperty(MetricsProperties.Key.CURRENT_STAGE, currentStage).
                        putProperty(MetricsProperties.Key.CURRENT_STAGE_TIME, currentStageTime).
                        putProperty(MetricsProperties.Key.TOTAL_STAGE_TIME, totalStageTime).
                        putProperty(MetricsProperties.Key.CANCELLATION_VALUE, cancellationValue).
                        putProperty(MetricsProperties.Key.FAILURE_VALUE, error != null ? error.getError() : MetricsProperties.Key.NONE);

        MetricsProperties props = builder.build();

        logEvent(eventName,
                props);
    }

    public void logStageFailed(MetricsEvent eventName, MetricsEvent currentStage, long currentStageTime, long totalStageTime, BelsarioError error) {
        // A failure is recorded with cancellation value "NONE".
        logStageFinished(eventName, currentStage, currentStageTime, totalStageTime, "NONE", error);
    }

    public void logDeviceDiscovered(final Device2 device) {
        if (device == null) {
            return;
        }

        // The default limit is 3 DEVICE_DISCOVERED events per Device2 object. With that limit, the
        // fourth and later discoveries are dropped.
        long eventLimit =
                ConfigManager.getInstance().getFeatureIntegerConfig(
                        "metricsParams.deviceDiscoveredEventLimit",
                        3
                );
        if (device.discoveredEventCount >= eventLimit) {
            Logger.v(LOG_TAG, "Not logging device discovered. " +
                    "Exceeds per device limit = " + eventLimit);
            return;
        }

        // The count goes up before logging, so it also counts events that finish later in the
        // async install check.
        device.discoveredEventCount++;

        // For WAN and Wi-Fi devices, a DEVICE_DISCOVERY_UPDATED event is logged before the
        // DEVICE_DISCOVERED event.
        if (DeviceType.WAN_DEVICE == device.deviceType ||
                DeviceType.WIFI_DEVICE == device.deviceType) {
            logDeviceDiscoveryUpdated();
        }

        final MetricsPropertiesBuilder builder =
                new MetricsPropertiesBuilder().
                        addDeviceInfo(device).
                        addBluetoothName();
        final MetricsProperties properties = builder.build();
        // Placeholders for the app fields; the checks below overwrite them when the device is
        // known and valid.
        properties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID, "UNKNOWN");
        properties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, "UNKNOWN");
        properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, "UNKNOWN");

        if (!device.getDeviceType().equals(DeviceType.UNKNOWN) &&
                device.isValid()) {

            // Nested Callback for log event

            if (device.appInfo != null) {
                boolean appRequiresInstall = device.appInfo.requiresAppInstall();
                properties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, appRequiresInstall);
                // An empty app id is reported as "UNKNOWN".
                properties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID, device.appInfo != null && !device.appInfo.getAppId().isEmpty() ? device.appInfo.getAppId() : "UNKNOWN");

                if (appRequiresInstall) {
                    // The event is logged from the callback. A failed check still logs, with
                    // SCREEN_APP_INSTALLED set to false.
                    device.appInfo.checkAppInstalled(new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean isInstalled) {
                            properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, isInstalled);
                            logEvent(MetricsEvent.DEVICE_DISCOVERED, properties);
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, false);
                            logEvent(MetricsEvent.DEVICE_DISCOVERED, properties);
                        }
                    });
                    // Returning here means the event is logged once, by the callback, and not
                    // again below.
                    return;
                }
            }


        }
        logEvent(MetricsEvent.DEVICE_DISCOVERED, properties);
    }

    public void logMobileView(VideoInfo videoInfo) {
        logMobileViewWithSmartPlay(videoInfo, true);
    }

    public void logSdkEntryPoint(VideoInfo videoInfo, ApiEntryPoints.EntryPoint entryPoint) {
        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder()
                .setEntryPoint(entryPoint)
                .addAllowedDeviceAvailability()
                .addAnyDeviceAvailability()
                .addDeviceSelection()
                .addSelectedDeviceType()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addVideoInfo(videoInfo);

        MetricsProperties properties = builder.build();

        logEvent(MetricsEvent.SDK_ENTRY_POINT, properties);
    }

    public void logDeviceDiscoveryUpdated() {
        String distinctId = Environment.getNetworkInfo().getBssid();
        MetricsProperties eventProperties =
                new MetricsPropertiesBuilder()
                        .putProperty(MetricsProperties.Key.distinct_id, distinctId)
                        .build();

        logEvent(MetricsEvent.DEVICE_DISCOVERY_UPDATED, eventProperties);
    }

    public void logTvView(VideoInfo videoInfo) {
        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder().
                addAllowedDeviceAvailability().
                addAnyDeviceAvailability().
                addDeviceSelection().
                addSelectedDeviceType().
                addAllowedScreenDevices().
                addAllScreenDevices().
                addVideoInfo(videoInfo);

        MetricsProperties properties = builder.build();

        logEvent(MetricsEvent.NEW_TV_VIEW, properties);
    }

    /**
     * Uses the requested video, not the current one.
     */
    public void logDeviceSelected() {
        MetricsPropertiesBuilder builder =
                new MetricsPropertiesBuilder().
                        addAllowedDeviceAvailability().
                        addAnyDeviceAvailability().
                        addDeviceSelection().
                        addSelectedDeviceType().
                        addAllowedScreenDevices().
                        addAllScreenDevices().
                        addRequestedVideo();
        MetricsProperties properties = builder.build();

        logEvent(MetricsEvent.DEVICE_SELECTED, properties);
    }

    public void logDeviceSelectionCardShown() {
        MetricsPropertiesBuilder builder =
                new MetricsPropertiesBuilder().
                        addAllowedDeviceAvailability().
                        addAnyDeviceAvailability().
                        addDeviceSelection().
                        addSelectedDeviceType().
                        addAllowedScreenDevices().
                        addAllScreenDevices().
                        addRequestedVideo();

        MetricsProperties properties = builder.build();

        logEvent(MetricsEvent.DEVICE_SELECTION_CARD_SHOWN, properties);
    }

    /**
     * Events logged while paused are dropped, not queued.
     */
    public void pauseTracking() {
        this.trackingEnabled = false;
    }

    public void resumeTracking() {
        this.trackingEnabled = true;
    }


}
