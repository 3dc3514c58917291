/*
 * Reads a campaign id and auth flag from a campaign config through the shared campaign manager
 * instance.
 */
package tv.belsario.api.session

import tv.belsario.config.api.smartHandoff.SmartHandoffCampaignConfig
import tv.belsario.repackaged.SmartHandoffCampaignManager

class BelsarioHandoffCampaignInfo(config: SmartHandoffCampaignConfig) {
    val campaignId: String?
    val isAuthEnabled: Boolean

    /**
     * Both values are computed once here, so later config changes are not reflected.
     */
    init {
        val campaignManager = SmartHandoffCampaignManager.Companion.getInstance()
        campaignId = campaignManager.getCampaignId(config)
        isAuthEnabled = campaignManager.isAuthEnabled(config)
    }
}
