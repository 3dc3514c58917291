/*
 * Assembles analytics properties about the phone, its network, nearby screen devices, the active
 * cast workflow and the requested video. Each read of coreMetricsProperties replaces the shared
 * properties field with a new MetricsProperties and then runs the private adders in a fixed order.
 * Each adder pulls its data from process-wide singletons and writes keys into that field. The
 * adders take no arguments and return nothing, so they only make sense after the getter has
 * created the new instance. Missing values are mostly written as the string "UNKNOWN", except
 * optional screen-device fields, which are skipped when null.
 */
package tv.belsario.api.analytics

import android.content.Context
import android.os.Build
import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import tv.belsario.api.SmartPlayCardVisibility
import tv.belsario.api.SmartPlayOptions
import tv.belsario.api.BelsarioContext
import tv.belsario.config.api.ConfigDBException
import tv.belsario.config.api.ConfigManager
import tv.belsario.environment.Environment
import tv.belsario.metrics.MetricsProperties
import tv.belsario.repackaged.CurrentVideoModel
import tv.belsario.repackaged.ScreenDevice
import tv.belsario.repackaged.DeviceManager
import tv.belsario.repackaged.DeviceType
import tv.belsario.repackaged.GeoLocationProvider
import tv.belsario.repackaged.InstanceHolder
import tv.belsario.repackaged.UiConfigRegistry
import tv.belsario.repackaged.UiUtils
import tv.belsario.repackaged.VideoInfo
import tv.belsario.utils.CarrierInfo
import tv.belsario.utils.JSONUtils
import tv.belsario.utils.Logger

class MetricsInfoProvider {

    private val tag = "VZBSDK_MetricsInfoProvider"

    /**
     * Shared target for every adder. It is reassigned at the start of each getter read, so an
     * object returned by an earlier read is not written to by later reads.
     */
    private var properties: MetricsProperties = MetricsProperties()

    /**
     * Recomputed on every access with no caching, so each read queries all the singletons again
     * and returns a distinct object.
     */
    val coreMetricsProperties: MetricsProperties
        get() {
            properties = MetricsProperties()

            // Order matters here: addDeviceInfo writes SDK_ENTRY_POINT from the current UI state.
            // addWorkflowProperties runs next and writes the same key again from the workflow
            // session when an entry-point manager exists.
            addDeviceInfo()

            addWorkflowProperties()

            addGeoLocation()

            addAllowedScreenDeviceAvailability()

            addAnyScreenDeviceAvailability()

            addAllScreenDevices()

            addAllowedScreenDevices()

            addScreenDeviceInfo()

            addScreenDeviceSelected()

            addAutoSelected()

            addCurrentVideoInfo()

            return properties
        }

    // Cast Workflow properties

    private fun addWorkflowProperties() {
        val layoutHolder = UiConfigRegistry.getLayoutHolder()

        // Workflow state & parameters
        val workflowManager = layoutHolder.lastEntryPointManager

        // With no entry-point manager nothing is written here. SDK_ENTRY_POINT keeps the UI-state
        // value from addDeviceInfo, and the two smart-play keys are absent.
        if (workflowManager != null) {
            val workflowState = workflowManager.session
            properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, workflowState.state)

            // flow input parameters
            val smartPlayOptions = workflowState.playOptions
            addSmartPlayProperties(smartPlayOptions)
        }
    }

    /**
     * A null smartPlayOptions still produces both keys: IS_FROM_SMARTNOTIFICATION is written as
     * null and the visibility falls through to the default string.
     */
    private fun addSmartPlayProperties(smartPlayOptions: SmartPlayOptions?) {
        // Add isFromSmartNotification flag
        val isFromSmartNotification = smartPlayOptions?.isFromSmartNotification
        Logger.v(
            tag,
            "Adding flow parameter isFromSmartNotification = $isFromSmartNotification"
        )
        properties.put(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION, isFromSmartNotification)

        // Add smart play card visibility
        val smartPlayCardVisibility: SmartPlayCardVisibility? =
            smartPlayOptions?.smartPlayCardVisibility
        // Any value other than the two force options, including null, maps to
        // "ShowHideBasedOnConfiguration".
        val isSmartPlayCardVisibilityStringValue =
            when (smartPlayCardVisibility) {
                SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow -> "ForceShow"
                SmartPlayCardVisibility.SmartPlayCardVisibilityForceHide -> "ForceHide"
                else -> "ShowHideBasedOnConfiguration"
            }
        properties.put(MetricsProperties.Key.SMART_PLAY_CARD_VISIBILITY, isSmartPlayCardVisibilityStringValue)
    }

    // Cast Device Info

    private fun addGeoLocation() {
        var geoLocationProvider: GeoLocationProvider? = null
        val context: Context? = BelsarioContext.getInstance().context
        if (context != null) {
            geoLocationProvider = GeoLocationProvider(context)
        }
        // Without a context no provider is created, and both coordinates fall back to 0.0.
        val latitude = if (geoLocationProvider != null) { geoLocationProvider.latitude } else 0.0
        val longitude = if (geoLocationProvider != null) { geoLocationProvider.longitude } else 0.0

        // Exactly 0.0 counts as unknown whatever its source, so latitude 51.5 with longitude 0.0
        // gives GEO_LAT "51.5" and GEO_LONG "UNKNOWN".
        val geoLatitude = if (latitude == 0.0) "UNKNOWN" else latitude.toString()
        val geoLongtitude = if (longitude == 0.0) "UNKNOWN" else longitude.toString()

        properties.put(MetricsProperties.Key.GEO_LAT, geoLatitude)
        properties.put(MetricsProperties.Key.GEO_LONG, geoLongtitude)
    }

    private fun addScreenDeviceSelected() {
        var isDeviceSelected = false
        val screenDevice: ScreenDevice? = selectedScreenDevice

        // ScreenDevice.getLocalDevice() is the "nothing selected" device and counts the same as null here.
        if ((screenDevice != null) && (ScreenDevice.getLocalDevice() != screenDevice)) {
            isDeviceSelected = true
        }

        properties.put(MetricsProperties.Key.IS_SCREEN_DEVICE_SELECTED, isDeviceSelected)
    }

    private fun addAutoSelected() {
        var isAutoSelected = false
        val workflowManager = UiConfigRegistry.getLayoutHolder().lastEntryPointManager
        // True whenever the session's event dispatcher holds a device, independent of the device
        // read through selectedScreenDevice. False when there is no entry-point manager.
        if (workflowManager != null) {
            isAutoSelected = workflowManager.session.eventDispatcher.selectedDevice != null
        }
        properties.put(MetricsProperties.Key.AUTO_SELECTED, isAutoSelected)
    }

    private fun addAllowedScreenDeviceAvailability() {
        // Uses deviceCount, while addAllowedScreenDevices lists devices and the "any" variants
        // below use allDevices.
        val isAvailable = DeviceManager.getInstance().deviceCount > 0
        properties.put(MetricsProperties.Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE, isAvailable)
    }

    private fun addAllowedScreenDevices() {
        val screenDevices = DeviceManager.getInstance().devices
        val jsonArray = JSONArray()
        // Adds one entry per device holding its type, in collection order. Duplicate types are
        // kept, and an empty collection yields an empty array.
        for (screenDevice in screenDevices) {
            jsonArray.put(screenDevice.deviceType)
        }
        properties.put(MetricsProperties.Key.ALLOWED_SCREEN_DEVICES_LIST, jsonArray)
    }

    private fun addAnyScreenDeviceAvailability() {
        // An empty allDevices list gives false. This flag and the "allowed" flag read different
        // members, so they can differ.
        val isAvailable = DeviceManager.getInstance().allDevices.size > 0
        properties.put(MetricsProperties.Key.IS_ANY_SCREEN_DEVICE_AVAILABLE, isAvailable)
    }

    private fun addAllScreenDevices() {
        val screenDevices = DeviceManager.getInstance().allDevices
        val jsonArray = JSONArray()
        for (screenDevice in screenDevices) {
            jsonArray.put(screenDevice.deviceType)
        }
        properties.put(MetricsProperties.Key.ALL_SCREEN_DEVICES_LIST, jsonArray)
    }

    private fun addVideoInfo(videoInfo: VideoInfo?) {
        // A null videoInfo leaves all three as "UNKNOWN". A non-null one is copied as-is, so a
        // null id or title is written as null rather than "UNKNOWN", and isLive becomes "true" or
        // "false".
        var videoId: String? = "UNKNOWN"
        var videoTitle: String? = "UNKNOWN"
        var videoIsLive: String = "UNKNOWN"

        if (videoInfo != null) {
            videoId = videoInfo.videoId
            videoTitle = videoInfo.title
            videoIsLive = videoInfo.isLive.toString()
        }

        properties.put(MetricsProperties.Key.VIDEO_ID, videoId)
        properties.put(MetricsProperties.Key.VIDEO_TITLE, videoTitle)
        properties.put(MetricsProperties.Key.VIDEO_IS_LIVE, videoIsLive)

        // Both helpers also accept null and then return without adding anything.
        addCustomMetadata(videoInfo)
        addCustomStreamInfo(videoInfo)
    }

    private fun addCustomMetadata(videoInfo: VideoInfo?) {
        // Skips a missing metadata object and a custom-metadata object with no keys. The !! is
        // reached only after the null check on metadata has passed.
        if (videoInfo?.metadata == null || videoInfo.metadata!!.customMetadata.length() <= 0) {
            return
        }

        val customMetadata: JSONObject = videoInfo.metadata?.customMetadata!!
        val processedCustomMetadata = JSONObject()
        // Nested custom data is flattened into a new object, so customMetadata itself is only
        // read.
        try {
            JSONUtils.flatten(null, customMetadata, processedCustomMetadata)
        } catch (e: JSONException) {
            Logger.e(tag, "Error flattening custommetadata keys : " + e.localizedMessage)
        }

        // The flattened keys go through with the "CUSTOM_METADATA" prefix and "_" separator and
        // are merged into the same properties object as the core keys.
        properties.combine(
            JSONUtils.prefixAttributeKeysWith(
                "CUSTOM_METADATA",
                "_",
                processedCustomMetadata
            )
        )
    }

    private fun addCustomStreamInfo(videoInfo: VideoInfo?) {
        // Same guard and flow as addCustomMetadata, for the stream-info object under the
        // "CUSTOM_STREAMINFO" prefix.
        if (videoInfo?.streamInfo == null || videoInfo.streamInfo!!.customStreamInfo.length() <= 0
        ) {
            return
        }

        val customStreamInfo: JSONObject = videoInfo.streamInfo?.customStreamInfo!!
        val processedCustomInfo = JSONObject()
        try {
            JSONUtils.flatten(null, customStreamInfo, processedCustomInfo)
        } catch (e: JSONException) {
            Logger.e(tag, "Error flattening customstreaminfo keys : " + e.localizedMessage)
        }

        properties.combine(
            JSONUtils.prefixAttributeKeysWith("CUSTOM_STREAMINFO", "_", processedCustomInfo)
        )
    }

    private fun addScreenDeviceInfo() {
        // These three keys are always written at the end. The defaults stand when no remote device
        // is selected.
        var deviceType: DeviceType? = DeviceType.UNKNOWN
        var manufacturer: String? = "UNKNOWN"
        var modelName: String? = "UNKNOWN"

        val screenDevice: ScreenDevice? = selectedScreenDevice


        // Uses the same local-device test as addScreenDeviceSelected. IS_SCREEN_DEVICE_SELECTED is
        // therefore true exactly when this block runs, as long as the selected device does not
        // change between the two separate reads.
        if ((screenDevice != null) && (ScreenDevice.getLocalDevice() != screenDevice)) {
            deviceType = screenDevice.deviceType

            manufacturer = screenDevice.manufacturer

            modelName = screenDevice.modelName

            properties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, screenDevice.deviceId)

            properties.put(
                MetricsProperties.Key.SCREEN_ALLOWED_STATUS,
                screenDevice.allowedStatus.name
            )

            // Optional fields are written only when non-null, so a missing value shows up as an
            // absent key instead of a null entry.
            if (screenDevice.idfa != null) {
                properties.put(MetricsProperties.Key.SCREEN_IDFA, screenDevice.idfa)
            }



            if (screenDevice.friendlyName != null) {
                properties.put(
                    MetricsProperties.Key.SCREEN_FRIENDLY_NAME,
                    screenDevice.friendlyName
                )
            }

            if (screenDevice.serialNumber != null) {
                properties.put(
                    MetricsProperties.Key.SCREEN_SERIAL_NUMBER,
                    screenDevice.serialNumber
                )
            }



            if (screenDevice.wifiSsid != null) {
                properties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, screenDevice.wifiSsid)
            }

            if (screenDevice.wifiBssid != null) {
                properties.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, screenDevice.wifiBssid)
            }

            if (screenDevice.wifiMacAddress != null) {
                properties.put(
                    MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS,
                    screenDevice.wifiMacAddress
                )
            }

            if (screenDevice.ethMacAddress != null) {
                properties.put(
                    MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS,
                    screenDevice.ethMacAddress
                )
            }

            if (screenDevice.macAddress != null) {
                properties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, screenDevice.macAddress)
            }

            if (screenDevice.deviceVersion != null) {
                properties.put(
                    MetricsProperties.Key.SCREEN_DEVICE_VERSION,
                    screenDevice.deviceVersion
                )
            }

            if (screenDevice.modelNumber != null) {
                properties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, screenDevice.modelNumber)
            }



            if (screenDevice.internalIp != null) {
                properties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, screenDevice.internalIp)
            }
        }

        // When a remote device is selected, these carry its values unchanged, which may be null if
        // the device reports none.
        properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, deviceType)
        properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, manufacturer)
        properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, modelName)
    }

    /**
     * Read fresh from the instance holder on each access; this class caches nothing.
     */
    private val selectedScreenDevice: ScreenDevice?
        get() = InstanceHolder.getInstance().selectedDevice

    private fun addCurrentVideoInfo() {
        // Reports the requested video, which may be null; addVideoInfo handles that case.
        val originalVideo: VideoInfo? = CurrentVideoModel.getInstance().requestedVideo
        addVideoInfo(originalVideo)
    }

    private fun addDeviceInfo() {
        //CurrentDeviceInfo
        val currentState = UiConfigRegistry.getLayoutHolder().currentUiState
        properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, currentState.toString())

        // Stays UNKNOWN when no context is available; otherwise UiUtils decides between mobile and
        // tablet.
        var remoteDeviceScreenType = MetricsProperties.Key.UNKNOWN

        val activity: Context? = BelsarioContext.getInstance().context

        if (null != activity) {
            remoteDeviceScreenType = if (UiUtils.isSmallScreen(activity)) {
                MetricsProperties.Key.mobile
            } else {
                MetricsProperties.Key.tablet
            }
        }
        properties.put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE, remoteDeviceScreenType)

        // SDK version
        properties.put(
            MetricsProperties.Key.REMOTE_SDK_VERSION,
            "6.9.1"
        )

        // OS version
        val osVersion = Build.VERSION.RELEASE
        properties.put(MetricsProperties.Key.REMOTE_OS_VERSION, osVersion)

        // IDFV
        val idfv = ConfigManager.getInstance().deviceID
        properties.put(MetricsProperties.Key.IDFV, idfv)

        // carriers
        val carrierInfo = CarrierInfo(activity)
        // CarrierInfo is built with the same context, which may be null at this point.
        val registeredCarriers = carrierInfo.getRegisteredCarriers()
        properties.put(MetricsProperties.Key.REMOTE_DEVICE_REGISTERED_CARRIERS, registeredCarriers)
        val currentCarriers = carrierInfo.getCurrentCarriers()
        properties.put(MetricsProperties.Key.REMOTE_DEVICE_CURRENT_CARRIERS, currentCarriers)

        // network stats
        val networkInfo = Environment.getNetworkInfo()
        val sessionID = networkInfo.getSessionId()
        val isWlanConnected = networkInfo.isConnectedToLocalNetwork()
        // Empty strings are the "not found" defaults. The checks below turn them, and any null
        // returned by the providers, into "UNKNOWN".
        var mSSID: String? = ""
        var mBSSID: String? = ""
        var mExternalIpAddress: String? = ""
        var mIPv6Address: String? = ""
        val mWifiOnCount: Int
        // Off the local network, the Wi-Fi count is fixed at 0. SSID, BSSID and both IP addresses
        // skip their lookups and end up "UNKNOWN".
        if (isWlanConnected) {
            mWifiOnCount = Environment.getNetworkManager().wifiOnCount
            mSSID = networkInfo.getSsid()
            mBSSID = networkInfo.getBssid()
            // A ConfigDBException leaves that address empty, which is written as "UNKNOWN" below.
            // It does not stop the other address lookup.
            try {
                mExternalIpAddress = ConfigManager.getInstance().getExternalIPV4Address()
            } catch (configDBException: ConfigDBException) {
                // keep the empty default
            }
            try {
                mIPv6Address = ConfigManager.getInstance().getIPv6Address()
            } catch (configDBException: ConfigDBException) {
                // keep the empty default
            }
        } else {
            mWifiOnCount = 0
        }
        properties.put(MetricsProperties.Key.WIFI_CONNECTED, isWlanConnected)
        if (TextUtils.isEmpty(mSSID)) {
            mSSID = "UNKNOWN"
        }
        properties.put(MetricsProperties.Key.WIFI_SSID, mSSID)
        if (TextUtils.isEmpty(mBSSID)) {
            mBSSID = "UNKNOWN"
        }
        properties.put(MetricsProperties.Key.WIFI_BSSID, mBSSID)
        properties.put(MetricsProperties.Key.WIFI_ON_COUNT, mWifiOnCount)
        if (TextUtils.isEmpty(mExternalIpAddress)) {
            mExternalIpAddress = "UNKNOWN"
        }
        properties.put(MetricsProperties.Key.EXTERNAL_IP_ADDRESS, mExternalIpAddress)
        if (TextUtils.isEmpty(mIPv6Address)) {
            mIPv6Address = "UNKNOWN"
        }
        properties.put(MetricsProperties.Key.IPV6_ADDRESS, mIPv6Address)

        // TextUtils.isEmpty treats null and "" alike, so both give "UNKNOWN".
        if (TextUtils.isEmpty(sessionID)) {
            properties.put(
                MetricsProperties.Key.REMOTE_NETWORK_SESSION_ID,
                "UNKNOWN"
            )
        } else {
            properties.put(MetricsProperties.Key.REMOTE_NETWORK_SESSION_ID, sessionID)
        }

        // Both lists come from allDevices, not just the allowed devices. Devices whose type is
        // neither WAN_DEVICE nor WIFI_DEVICE go into neither list.
        val wans: MutableList<String?> = ArrayList<String?>()
        val wifis: MutableList<String?> = ArrayList<String?>()
        val screenDevices = DeviceManager.getInstance().allDevices
        for (screenDevice in screenDevices) {
            // String.format prints a null field as "null", so a device with id "a1" and no
            // friendly name gives "id::a1--fn::null--man::..." followed by the remaining fields.
            val screenDeviceInfo = String.format(
                "id::%s--fn::%s--man::%s--modname::%s--modnum::%s--snum::%s",
                screenDevice.deviceId,
                screenDevice.friendlyName,
                screenDevice.manufacturer,
                screenDevice.modelName,
                screenDevice.modelNumber,
                screenDevice.serialNumber
            )
            val discoveryType = screenDevice.deviceType
            if (discoveryType == DeviceType.WAN_DEVICE) {
                wans.add(screenDeviceInfo)
            } else if (discoveryType == DeviceType.WIFI_DEVICE) {
                wifis.add(screenDeviceInfo)
            }
        }
        properties.put(MetricsProperties.Key.WANS, wans)
        properties.put(MetricsProperties.Key.WIFIS, wifis)
    }
}
