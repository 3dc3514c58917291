/*
 * Overlay card that lists devices for smart install and reports the user's pick to the presenter.
 * The presenter pushes device lists through the listener set in bindListeners. Each list is kept
 * in devices, but it only reaches the screen while nothing is stored yet or while the bottom sheet
 * state is 3 or 4. Otherwise the list waits until onBottomSheetStateChanged reports one of those
 * states. The header text depends on how many devices are shown and, for a single device, on its
 * appStatus. onViewCreated must find the view and attach the sheet callback before listeners are
 * bound.
 */
package tv.belsario.repackaged

import android.os.Bundle
import android.view.View
import android.widget.TextView
import tv.belsario.R
import tv.belsario.ui.presentations.views.DeviceListView
import tv.belsario.ui.presentations.views.MultiDeviceSmartInstallView
import tv.belsario.utils.Logger

/**
 * Overlay card fragment that shows a list of devices for smart install.
 */
class MultiDeviceSmartInstallCardOverlay : OverlayFragment<DiagnosticsContract.Presenter>(), DiagnosticsContract.PresenterProvider {

    companion object {
        private const val TAG = "MultiDeviceSmartInstallCardOverlayFragment"
    }

    /**
     * Null until onViewCreated finds it; while it is null, showDevices does nothing and
     * updateHeader sets no text.
     */
    private var multiDeviceSmartInstallView: MultiDeviceSmartInstallView? = null

    // Latest device list received
    private var devices: List<ScreenDevice> = emptyList()
    // Last reported bottom sheet state
    private var deviceCount: Int = 5

    private fun showDevices(showDeviceList: List<ScreenDevice>) {
        Logger.v(TAG, "Received updated devices, list = $showDeviceList")

        multiDeviceSmartInstallView?.let {
            updateHeader(showDeviceList)
            it.deviceListView?.setDevices(showDeviceList)
        }
    }

    private fun selectDevice(deviceInstance: ScreenDevice) {
        // Pass the selected device to the presenter
        getController()?.setItem(deviceInstance)
        // Report that the user selected a device
        reportDismissEvent("USER_SELECTED_DEVICE")
    }

    /**
     * Example: with two devices already stored and deviceCount at 5, a new list is only stored,
     * and a later onBottomSheetStateChanged(3) shows it. The first list received is shown, since
     * devices starts empty.
     */
    private fun onDevicesUpdated(showDeviceList: List<ScreenDevice>) {
        // Only refresh the shown list when nothing is shown yet or the sheet is in state 3 or 4
        if (devices.isEmpty() || deviceCount == 3 || deviceCount == 4) {
            showDevices(showDeviceList)
        }
        // Stored even when not shown, so onBottomSheetStateChanged and reportDismissEvent always
        // work from the latest list.
        devices = showDeviceList
    }

    private val deviceClickListener: DeviceListView.DeviceClickListener =
            DeviceListView.DeviceClickListener { device ->
                selectDevice(device)
            }

    /**
     * Updates the Header text with the given currently visible list of devices.
     */
    private fun updateHeader(showDeviceList: List<ScreenDevice>) {
        val config = ConfigFacade.getInstance()
        var titleText: String?
        var subTitleText: CharSequence

        // A single device gets its own text. No appStatus uses the multi-device strings, an
        // installed app uses the smart-install strings, and anything else uses the guided strings.
        // Both texts are then passed through enrichForDevice when a context exists. Zero or
        // several devices use the multi-device strings.
        if (showDeviceList.size == 1) {
            val device = showDeviceList[0]
            val riv = device.appStatus
            titleText = if (riv == null) {
                subTitleText = config.getMultiDeviceSmartInstallSubtitle()
                config.getMultiDeviceSmartInstallTitle().toString()
            } else if (riv.isInstalled()) {
                subTitleText = config.getSmartInstallSubtitle()
                config.getSmartInstallTitle()
            } else {
                subTitleText = config.getGuidedSmartInstallSubtitle()
                config.getGuidedSmartInstallTitle()
            }

            context?.let { ctx ->
                val enricher = UiConfigTextEnricher(ctx)
                titleText = enricher.enrichForDevice(titleText, device)
                subTitleText = enricher.enrichForDevice(subTitleText.toString(), device)
            }
        } else {
            titleText = config.getMultiDeviceSmartInstallTitle().toString()
            subTitleText = config.getMultiDeviceSmartInstallSubtitle()
        }
        multiDeviceSmartInstallView?.headerStackView?.apply {
            titleTextView.text = titleText
            subTitleTextView.setText(subTitleText, TextView.BufferType.SPANNABLE)
        }
    }

    private fun bindListeners() {
        multiDeviceSmartInstallView?.deviceListView?.setOnDeviceClickListener(deviceClickListener)

        // Receive updated device lists
        getController()?.setListener { list ->
            onDevicesUpdated(list)
        }
    }

    override fun onBottomSheetStateChanged(newState: Int) {
        deviceCount = newState

        // Show the latest device list once the sheet reaches state 3 or 4
        if (newState == 3 || newState == 4) {
            showDevices(devices.toMutableList())
        }
    }

    /**
     * Logs the stored list, which may be newer than the list currently on screen.
     */
    override fun reportDismissEvent(userAction: String) {
        MetricsLogger.logCardDismissed(getScreenName(), userAction, devices)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logs the presenter's current item as a one-element list, or an empty list when there is
        // no controller.
        val presenter = getController()
        if (presenter != null) {
            MetricsLogger.logMultiDeviceSmartInstallCardShown(listOf(presenter.getItem()))
        } else {
            MetricsLogger.logMultiDeviceSmartInstallCardShown(emptyList<ScreenDevice>())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inflate this card fragment
        setOverlayContentView(R.layout.vzb_fragment_multi_device_smart_install)
        multiDeviceSmartInstallView = view.findViewById(R.id.vzb_multi_device_smart_install_view)
        // When attachBottomSheetCallback returns false, deviceCount is forced to 3, so
        // onDevicesUpdated shows each incoming list at once.
        if(!attachBottomSheetCallback()) {
            deviceCount = 3
        }
        // Bound after the view lookup, because the click listener is set on the found view's
        // device list.
        bindListeners()
    }

    override fun getScreenName(): String {
        return "MULTI_DEVICE_SMART_INSTALL_OVERLAY_CARD"
    }
}
