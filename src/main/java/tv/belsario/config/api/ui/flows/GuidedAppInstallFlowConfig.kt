/*
 * Wraps a flow's JSON config and treats an object with no keys as absent.
 */
package tv.belsario.config.api.ui.flows

import org.json.JSONObject
import tv.belsario.utils.Maybe

class GuidedAppInstallFlowConfig(val config: JSONObject) {

    fun getGuidedAppInstall(): Maybe<JSONObject> {
        if(config.length() == 0)
            return Maybe.of(null)
        return Maybe.of(config)
    }

}
