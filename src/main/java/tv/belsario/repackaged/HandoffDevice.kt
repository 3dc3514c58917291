/*
 * Extends ScreenDevice with the smart handoff campaign config it was picked for. eventSource reads
 * deviceController on every access, so it follows whatever controller the device holds at that
 * moment. matches lets callers find this device again among newly discovered ScreenDevice objects.
 */
package tv.belsario.repackaged

import tv.belsario.config.api.smartHandoff.SmartHandoffCampaignConfig

/**
 * A screen device selected for a smart handoff: a copy of the discovered device that also keeps
 * the campaign it was selected for. Session events go through the device's own client.
 */
class HandoffDevice(
    device: ScreenDevice,
    private val campaignConfig: SmartHandoffCampaignConfig
) : ScreenDevice(device) {

    /**
     * The client that session events are sent through; null while the device has no controller.
     */
    val eventSource: DeviceClient?
        get() = deviceController

    fun getCampaignConfig(): SmartHandoffCampaignConfig = campaignConfig

    /**
     * True when the other device is the same physical screen: same device id, or, when either id
     * is missing, same IP address.
     */
    fun matches(other: ScreenDevice): Boolean {
        val id = deviceId
        val otherId = other.deviceId
        // Example: ids "a" and "b" give false even when both IPs are equal. The IP check runs only
        // when one of the ids is null or empty.
        if (!id.isNullOrEmpty() && !otherId.isNullOrEmpty()) {
            return id == otherId
        }
        val ip = internalIp
        // A null or empty IP on this side always gives false, so two devices that both lack an IP
        // never match.
        return !ip.isNullOrEmpty() && ip == other.internalIp
    }
}
