/*
 * Works out what a cast bar shows: a connection state and one device, both published as LiveData
 * for observers. start registers this object for session state callbacks, pushes the current
 * state, picks a device, and then listens for local broadcasts with action DEVICE_CACHE_CHANGED so
 * that it picks again. stop undoes the listener and the receiver registration. getTitle and
 * getSubtitle turn a state into configured text, and for NOT_CONNECTED they depend on deviceCount
 * from the most recent device selection, so they give empty text until start has run.
 */
package tv.belsario.repackaged

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.ImageView

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.SessionStateListener
import tv.belsario.api.session.BelsarioSessionManager
import tv.belsario.config.api.ConfigDBException
import tv.belsario.config.api.ConfigManager
import tv.belsario.config.api.ScreenDeviceConfig
import tv.belsario.utils.Logger

class CastBarViewModel : ViewModel(), SessionStateListener {

    private val logTag: String
    /**
     * Kept from onStart so that stop removes this listener from the same manager; it stays null if
     * the context had none.
     */
    var sessionManager: BelsarioSessionManager? = null
    /**
     * Device count as of the last selectDeviceToShow call; getTitle and getSubtitle use it to
     * choose between single-device and multiple-device text.
     */
    var deviceCount: Int = 0

    /**
     * The mutable holders stay private and are exposed through the read-only state and device
     * properties, so only this class sets values.
     */
    private val stateData: MutableLiveData<DeviceState>
    val state: LiveData<DeviceState>

    private val deviceData: MutableLiveData<ScreenDevice>
    val device: LiveData<ScreenDevice>

    /**
     * The same instance is registered in onStart and must be passed to unregisterReceiver in stop;
     * each cache-changed broadcast reruns device selection.
     */
    private val deviceChangedReceiver: BroadcastReceiver

    init {
        logTag = "VZBSDK_CastBarLayoutViewModel"
        stateData = MutableLiveData()
        state = stateData
        deviceData = MutableLiveData()
        device = deviceData
        deviceChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Logger.d(logTag, "deviceChangedReceiver onReceive")
                selectDeviceToShow()
            }
        }
    }

    fun start(context: Context) {
        onStart(context)
    }

    private fun onStart(context: Context) {
        Logger.d(logTag, "onStart")

        sessionManager = BelsarioContext.getInstance().sessionManager
        // The listener is added before the initial state is pushed, so the current state is shown
        // right away and later changes arrive through callbacks.
        sessionManager?.addSessionStateListener(this)
        onSessionStateChanged(
            if (sessionManager != null) sessionManager!!.sessionState else 1
        )

        // Selection runs once here because the receiver only reacts to later cache changes.
        selectDeviceToShow()

        LocalBroadcastManager.getInstance(context).registerReceiver(
            deviceChangedReceiver,
            IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED")
        )
    }

    fun stop(context: Context) {
        Logger.d(logTag, "onStop")
        if (sessionManager != null) {
            sessionManager!!.removeSessionStateListener(this)
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deviceChangedReceiver)
    }

    override fun onSessionStateChanged(newSessionState: Int) {
        Logger.d(logTag, "onSessionStateChanged")
        // Only codes 1 to 4 are mapped; any other value leaves the current state as it is.
        when (newSessionState) {
            1 -> stateData.setValue(DeviceState.NO_DEVICE_AVAILABLE)
            2 -> stateData.setValue(DeviceState.NOT_CONNECTED)
            3 -> stateData.setValue(DeviceState.CONNECTING)
            4 -> stateData.setValue(DeviceState.CONNECTED)
        }
    }

    /**
     * Picks the device with the lowest configured priority. Because the test is a strict
     * less-than, a tie keeps the earlier device: priorities 5, 2, 2 select the second device. When
     * nothing is picked, the state becomes NO_DEVICE_AVAILABLE, but the device LiveData keeps its
     * previous value.
     */
    private fun selectDeviceToShow() {
        Logger.d(logTag, "selectDeviceToBeShownOnCastBar")

        deviceCount = DeviceManager.getInstance().getDeviceCount()

        if (deviceCount > 0) {
            val devices = DeviceManager.getInstance().getDevices()
            // Starting at Int.MAX_VALUE lets the first eligible device with any smaller priority
            // win.
            var _priority = Int.MAX_VALUE
            var _selectedDevice: ScreenDevice? = null

            for (device in devices) {
                try {
                    val screenDeviceConfig: ScreenDeviceConfig?
                    screenDeviceConfig = ConfigManager.getInstance().getScreenDeviceConfig(device.deviceType.typeName)

                    if (device.deviceType.typeName == "chromecast" &&
                        ConfigFacade.getInstance().isCastBarNonChromecastDevicesOnly()
                    ) {
                        continue
                    } else {
                        val rawPriority: Int? = screenDeviceConfig?.priority
                        // A missing config or a null priority counts as 0, which ranks that device
                        // ahead of any device with a positive priority.
                        val devicePriority = rawPriority ?: 0
                        if (devicePriority < _priority) {
                            _priority = devicePriority
                            _selectedDevice = device
                        }
                    }
                } catch (e: ConfigDBException) {
                    // Only the failing device is skipped; the loop goes on with the rest.
                    Logger.e(logTag, "Config not fetched yet? $e")
                }
            }

            if (_selectedDevice != null) {
                deviceData.setValue(_selectedDevice)
                // The early return keeps a successful pick from being followed by the
                // NO_DEVICE_AVAILABLE state below.
                return
            }
        }

        stateData.setValue(DeviceState.NO_DEVICE_AVAILABLE)
    }

    fun toScaleType(i: Int): ImageView.ScaleType {
        // Codes 0, 1 and 2 have their own scale types; every other value, including negative ones,
        // gives FIT_CENTER.
        when (i) {
            0 -> return ImageView.ScaleType.CENTER
            1 -> return ImageView.ScaleType.CENTER_CROP
            2 -> return ImageView.ScaleType.CENTER_INSIDE
            else -> return ImageView.ScaleType.FIT_CENTER
        }
    }

    /**
     * NOT_CONNECTED text is filled in for the deviceInstance argument, while CONNECTING and
     * CONNECTED use InstanceHolder's selected device and ignore the argument. A state whose
     * visibility flag is off, or any other state, yields an empty string.
     */
    fun getSubtitle(state: DeviceState, deviceInstance: ScreenDevice, context: Context): String {
        val enricher = UiConfigTextEnricher(context)

        when (state) {
            DeviceState.NOT_CONNECTED -> {
                if (ConfigFacade.getInstance().isCastBarNotConnectedStateVisible()) {
                    var _text = ""
                    // A count of 1 selects the single-device text and a count above 1 the
                    // multiple-device text; 0 leaves the text empty, and that empty text is still
                    // passed to the enricher.
                    when (deviceCount) {
                        1 -> _text = ConfigFacade.getInstance().castBarNotConnectedSingleDeviceSubtitle
                        else -> if (deviceCount > 1) {
                            _text = ConfigFacade.getInstance().castBarNotConnectedMultipleDeviceSubtitle
                        }
                    }
                    return enricher.enrichForDevice(_text, deviceInstance)
                }
                return ""
            }

            DeviceState.CONNECTING -> {
                if (ConfigFacade.getInstance().isCastBarConnectingStateVisible()) {
                    val _text: String
                    val device = InstanceHolder.getInstance().selectedDevice
                    _text = ConfigFacade.getInstance().castBarConnectingSubtitle
                    return enricher.enrichForDevice(_text, device)
                }
                return ""
            }

            DeviceState.CONNECTED -> {
                if (ConfigFacade.getInstance().isCastBarConnectedStateVisible()) {
                    val _text: String
                    val device = InstanceHolder.getInstance().selectedDevice
                    _text = ConfigFacade.getInstance().castBarConnectedSubtitle
                    return enricher.enrichForDevice(_text, device)
                }
                return ""
            }

            else -> return ""
        }
    }

    /**
     * Follows the same branches as getSubtitle but reads the title keys, so changes to one usually
     * belong in the other as well.
     */
    fun getTitle(state: DeviceState, deviceInstance: ScreenDevice, context: Context): String {
        val enricher = UiConfigTextEnricher(context)

        when (state) {
            DeviceState.NOT_CONNECTED -> {
                if (ConfigFacade.getInstance().isCastBarNotConnectedStateVisible()) {
                    var _text = ""
                    when (deviceCount) {
                        1 -> _text = ConfigFacade.getInstance().castBarNotConnectedSingleDeviceTitle
                        else -> if (deviceCount > 1) {
                            _text = ConfigFacade.getInstance().castBarNotConnectedMultipleDeviceTitle
                        }
                    }
                    return enricher.enrichForDevice(_text, deviceInstance)
                }
                return ""
            }

            DeviceState.CONNECTING -> {
                if (ConfigFacade.getInstance().isCastBarConnectingStateVisible()) {
                    val device = InstanceHolder.getInstance().selectedDevice
                    val text: String = ConfigFacade.getInstance().castBarConnectingTitle
                    return enricher.enrichForDevice(text, device)
                }
                return ""
            }

            DeviceState.CONNECTED -> {
                if (ConfigFacade.getInstance().isCastBarConnectedStateVisible()) {
                    val device = InstanceHolder.getInstance().selectedDevice
                    val text: String = ConfigFacade.getInstance().castBarConnectedTitle
                    return enricher.enrichForDevice(text, device)
                }
                return ""
            }

            else -> return ""
        }
    }
}
