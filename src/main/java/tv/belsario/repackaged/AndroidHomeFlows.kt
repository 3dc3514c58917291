/*
 * Starts a home flow on Android, and only the CAST type does anything. startFlow drops the request
 * unless the SDK context is active and options.context is an Activity, then passes CAST to
 * selectDevice. selectDevice acts only when no screen device is connected and no selection is in
 * progress. It records the flow state on the last entry point manager's session. For SELECT_DEVICE
 * it pins auto-selection to the device from the options when findDevice matches it, and then it
 * launches the cast icon flow on the Activity.
 */
package tv.belsario.repackaged

import android.app.Activity
import tv.belsario.api.BelsarioContext
import tv.belsario.homeos.discovery.HomeDevice
import tv.belsario.homeos.flows.HomeFlowOptions
import tv.belsario.homeos.flows.HomeFlowState
import tv.belsario.homeos.flows.HomeFlowType
import tv.belsario.homeos.flows.HomeFlowsCommon
import tv.belsario.utils.Logger

/*
 * Android specific implementation of the HomeFlows APIs
 */

class AndroidHomeFlows : HomeFlowsCommon() {

    companion object {
        private const val LOG_TAG = "HomeFlowsAndroidImpl"
    }

    override fun startFlow(type: HomeFlowType, state: HomeFlowState, options: HomeFlowOptions) {

        if (!BelsarioContext.getInstance().isActive()) {
            Logger.i(LOG_TAG, "startFlow invoked while SDK was inactive")
            return
        }

        // A context that is not an Activity, such as an application context, yields null here and
        // ends the flow, because startCastIcon is given an Activity.
        val activity: Activity? = options.context as? Activity
        if (activity == null) {
            // context does not have a valid activity
            Logger.e(LOG_TAG, "VZBSDK: startFlow - must have valid Activity context")
            return;
        }
        when (type) {
            HomeFlowType.CAST -> selectDevice(activity, state, options)
            else -> {}
        }
    }

    private fun selectDevice(activity: Activity, state: HomeFlowState, options: HomeFlowOptions) {
        // if device is already selected or selection is in-progress, return
        if (InstanceHolder.getInstance().screenConnectedDevice == null && InstanceHolder.getInstance().isInProgress == false) {

            val apiEntryPoints = UiConfigRegistry.getLayoutHolder().getLastEntryPointManager()

            val workflowState = apiEntryPoints.session
            workflowState.setFlowState(state)

            // If no device matches, or the state is not SELECT_DEVICE, the cast icon flow still
            // starts, just without a pinned target device.
            if (state == HomeFlowState.SELECT_DEVICE) {
                // find specific device provided in the options
                findDevice(options.device)?.let {
                    // found specific device
                    workflowState.eventDispatcher.apply {
                        // set Auto selection to SpecificDevice.
                        setPolicy(DeviceAutoSelector.Policy.SpecificDeviceInstance, false)
                        // set the specific device
                        setTargetDevice(it)
                        InstanceHolder.getInstance().transitionTo(DeviceStateManager.ConnectionState.DISCONNECTED, null)
                    }
                }
            }
            // start the select device flow
            apiEntryPoints.startCastIcon(activity)
        } else {
            Logger.e(LOG_TAG, "VZBSDK: selectDevice - device is already selected.")
        }
    }

    /**
     * Matches by device id against DeviceManager's current list and returns the first hit, or null
     * for a null or unknown device.
     */
    private  fun findDevice(device: HomeDevice?) : ScreenDevice?
    {
        if (device == null)
            return null

        for (candidate in DeviceManager.getInstance().devices)
            if (candidate.deviceId == device.getDeviceId())
                return candidate

        return null
    }
}
