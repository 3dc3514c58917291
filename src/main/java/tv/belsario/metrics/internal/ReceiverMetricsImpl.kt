/*
 * Adds receiver-side device fields under the SCREEN_ keys to the baseProperties built by
 * BaseMetricsImpl, and reports "androidtv" as its device type. populateDefaultProperties first
 * lets the base class fill its defaults, then adds the device type and ID from configManager and
 * the manufacturer and model from Build. populateDynamicProperties adds the ad-tracking flag and
 * IDFA, looked up from AppSessionModel by that device type. Errors from put are logged, not
 * thrown.
 */
package tv.belsario.metrics.internal

import android.content.Context
import android.os.Build
import org.json.JSONException
import tv.belsario.config.api.ConfigManager
import tv.belsario.metrics.MetricsProperties.Key
import tv.belsario.utils.Logger
import tv.belsario.utils.model.session.app.AppSessionModel

class ReceiverMetricsImpl(context: Context): BaseMetricsImpl(context) {

    override fun getDeviceType(): String {
        return "androidtv"
    }

    override fun populateDefaultProperties(configManager: ConfigManager) {

        super.populateDefaultProperties(configManager)

        try {
            val baseProperties = baseProperties

            baseProperties.put(
                Key.SCREEN_DEVICE_TYPE.toString(),
                configManager.deviceType
            )

            baseProperties.put(
                Key.SCREEN_DEVICE_ID.toString(),
                configManager.deviceID
            )


            baseProperties.put(
                Key.SCREEN_DEVICE_MAKE.toString(),
                Build.MANUFACTURER
            )

            baseProperties.put(
                Key.SCREEN_DEVICE_MODEL.toString(),
                Build.MODEL
            )
        } catch (e: JSONException) {
            Logger.e("BaseMetricsImpl", "Error populating default metrics properties: ", e)
        }

    }

    override fun populateDynamicProperties() {
        super.populateDynamicProperties()

        // Both session lookups are keyed by getDeviceType(), so they read the values for
        // "androidtv".
        val limitAdTracking = AppSessionModel.getInstance().getLimitAdTracking(getDeviceType())
        val idfa = AppSessionModel.getInstance().getDeviceIDFAWithUpperCase(getDeviceType())

        try {
            val baseProperties = baseProperties

            baseProperties.put(
                Key.SCREEN_LIMIT_AD_TRACKING.toString(),
                limitAdTracking
            )

            baseProperties.put(
                Key.SCREEN_IDFA.toString(),
                idfa
            )
        } catch (e: Exception) {
            Logger.e("BaseMetricsImpl", "Error adding idfa", e)
        }

    }

}
