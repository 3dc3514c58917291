/*
 * Checks whether a screen type's configured target app is a receiver with applets. It returns
 * false when there is no config or when reading it fails.
 */
package tv.belsario.config.api

import tv.belsario.utils.Logger

class ConfigHelper {

    companion object {

        fun isTargetAppReceiverWithApplets(screenType: String): Boolean {
            try {
                val screenDeviceConfig =
                    ConfigManager.getInstance().getScreenDeviceConfig(screenType)
                if (screenDeviceConfig != null) {
                    // True if the app id equals the fixed id, or if the type is
                    // RECEIVER_WITH_APPLETS.
                    return (screenDeviceConfig.mTargetAppId.equals("vzb0000000") || screenDeviceConfig.mTargetAppType.equals(TargetAppType.RECEIVER_WITH_APPLETS))
                }
            } catch (cnfe: ConfigDBException) {
                // The failure is logged and then falls through to false.
                Logger.e(ConfigHelper::class.java.simpleName, "Config not fetched yet? $cnfe")
            }

            return false
        }

    }
}
