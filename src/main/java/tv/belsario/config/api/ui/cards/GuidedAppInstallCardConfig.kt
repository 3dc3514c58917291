/*
 * Reads guided app install card text from a JSON config. Title and label are top-level keys. The
 * image and instructions come from a sub-object keyed by device name.
 */
package tv.belsario.config.api.ui.cards

import org.json.JSONObject
import tv.belsario.config.controller.JSONReadHelper
import tv.belsario.utils.Maybe

class GuidedAppInstallCardConfig(private val config: JSONObject) {

    fun getTitle(): Maybe<String> {
        return JSONReadHelper.readString(config, "title")
    }

    fun getConfirmActionLabel(): Maybe<String> {
        return JSONReadHelper.readString(config, "confirmActionLabel")
    }


    fun getRemoteImageUrl(deviceName: String): Maybe<String> {
        // Works on the per-device object, not the top-level config.
        return JSONReadHelper.readString(getDeviceSpecificConfig(deviceName), "remoteImageURL")
    }

    fun getInstructions(deviceName: String): Maybe<JSONObject> {
        return JSONReadHelper.readJSONObject(getDeviceSpecificConfig(deviceName), "instructions")
    }

    /**
     * When no entry exists for deviceName, an empty JSONObject is used, so per-device reads run
     * against an empty object and do not fail.
     */
    private fun getDeviceSpecificConfig(deviceName: String): JSONObject {
        return JSONReadHelper.readJSONObject(config, deviceName)
            .getValueOrDefault(JSONObject())
    }
}
