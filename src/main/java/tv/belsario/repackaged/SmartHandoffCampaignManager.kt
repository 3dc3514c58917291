/*
 * A process-wide singleton that reads two values from a smart handoff campaign config, falling
 * back to a null id and disabled auth when they are unset. getInstance uses double-checked
 * locking. The volatile field lets the unsynchronized first read see a fully built instance, and
 * the second check inside the lock makes sure only one instance is ever created.
 */
package tv.belsario.repackaged

import tv.belsario.config.api.smartHandoff.SmartHandoffCampaignConfig

/**
 * Shared reader of smart handoff campaign settings.
 */
class SmartHandoffCampaignManager private constructor() {

    /**
     * The campaign's id, or null when the config has none.
     */
    fun getCampaignId(config: SmartHandoffCampaignConfig): String? {
        return config.id.getValueOrDefault(null)
    }

    /**
     * Whether the campaign's target app asks for user authentication; off unless set.
     */
    fun isAuthEnabled(config: SmartHandoffCampaignConfig): Boolean {
        return config.targetApp.enableAuth.getValueOrDefault(false)
    }

    companion object {

        @Volatile
        private var instance: SmartHandoffCampaignManager? = null

        @JvmStatic
        fun getInstance(): SmartHandoffCampaignManager {
            return instance ?: synchronized(this) {
                instance ?: SmartHandoffCampaignManager().also { instance = it }
            }
        }
    }
}
