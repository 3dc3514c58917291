/*
 * Adds sender-side fields to baseProperties after BaseMetricsImpl fills its own, using the REMOTE_
 * keys and the device type "android". The defaults are a fixed "Android" type string, the device
 * ID under both IDFV and REMOTE_DEVICE_ID, and the manufacturer and model. Each dynamic refresh
 * adds the ad-tracking flag and IDFA from AppSessionModel. Errors from put are logged instead of
 * thrown.
 */
package tv.belsario.metrics.internal

import android.content.Context
import android.os.Build
import java.util.Locale
import org.json.JSONException
import tv.belsario.config.api.ConfigManager
import tv.belsario.metrics.MetricsProperties.Key
import tv.belsario.utils.Logger
import tv.belsario.utils.model.session.app.AppSessionModel

class SenderMetricsImpl(context: Context): BaseMetricsImpl(context) {

    override fun getDeviceType(): String {
        return "android"
    }

    override fun populateDefaultProperties(configManager: ConfigManager) {

        super.populateDefaultProperties(configManager)

        try {
            val baseProperties = baseProperties

            baseProperties.put(
                Key.REMOTE_DEVICE_TYPE.toString(),
                "Android"
            )

            // IDFV reads the device ID from the ConfigManager singleton, while REMOTE_DEVICE_ID
            // below reads it from the configManager argument; the two match only when that
            // argument is the singleton.
            baseProperties.put(
                Key.IDFV.toString(),
                ConfigManager.getInstance().deviceID
            )

            baseProperties.put(
                Key.REMOTE_DEVICE_ID.toString(),
                configManager.deviceID
            )

            baseProperties.put(
                Key.REMOTE_DEVICE_MAKE.toString(),
                Build.MANUFACTURER
            )

            baseProperties.put(
                Key.REMOTE_DEVICE_MODEL.toString(),
                Build.MODEL
            )
        } catch (e: JSONException) {
            Logger.e("BaseMetricsImpl", "Error populating default metrics properties: ", e)
        }

    }

    override fun populateDynamicProperties() {
        super.populateDynamicProperties()

        val limitAdTracking = AppSessionModel.getInstance().getLimitAdTracking(getDeviceType())
        // Uppercased with Locale.ROOT so the result does not depend on the device locale; under a
        // Turkish locale, for example, "i" would otherwise become a dotted capital I.
        val idfa = AppSessionModel.getInstance().getDeviceIDFA(getDeviceType()).uppercase(Locale.ROOT)

        try {
            val baseProperties = baseProperties

            baseProperties.put(
                Key.REMOTE_LIMIT_AD_TRACKING.toString(),
                limitAdTracking
            )

            baseProperties.put(
                Key.IDFA.toString(),
                idfa
            )
        } catch (e: Exception) {
            Logger.e("BaseMetricsImpl", "Error adding idfa")
        }

    }
}
