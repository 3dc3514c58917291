/*
 * Delegates to a device client extension and reports every metrics callback as a generic failure
 * event for the wrapped client's device.
 */
package tv.belsario.repackaged

import tv.belsario.metrics.MetricsEvent
import tv.belsario.metrics.MetricsProperties

class FailureReportingDeviceClient (deviceClientExtension: DeviceClient, val deviceClient: DeviceClient) :
    DeviceClientDelegate(deviceClientExtension), MetricsCallback
{
    // Registers this object for updates only when the client implements UpdateListener.
    init
    {
        (deviceClient as? UpdateListener)?.onUpdate(this)
    }


    override fun onMetrics(properties: MetricsProperties) {
        MetricsLogger.logScreenEvent(MetricsEvent.GENERIC_FAILURE, properties, deviceClient.device)
    }
}
