/*
 * Immutable named event pairing a name with its JSON payload.
 */
package tv.belsario.api.session

import org.json.JSONObject

data class BelsarioEvent(val name: String, val data: JSONObject)
