package tv.belsario.api.session

import tv.belsario.repackaged.HandoffDevice

/**
 * Object representing a active handoff session.
 */
class BelsarioHandoffSession internal constructor(device: HandoffDevice) {
    /**
     * The screen of this handoff session.
     */
    val belsarioScreen = BelsarioScreen(device)

    /**
     * Returns an manager to handle events on a handoff session.
     */
    val eventManager = BelsarioEventManager(device.eventSource)

    /**
     * Campaign info is resolved once, from the device's campaign config, when the session is
     * created.
     */
    val campaignInfo = BelsarioHandoffCampaignInfo(device.getCampaignConfig())

    /**
     * Tears down the event manager of this session.
     */
    internal fun tearDown() {
        // The manager calls this when its state leaves Connected.
        eventManager.tearDown()
    }
}
