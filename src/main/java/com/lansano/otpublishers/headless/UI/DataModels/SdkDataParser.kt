package com.lansano.otpublishers.headless.UI.DataModels

import com.lansano.otpublishers.headless.UI.extensions.a

import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses SDK data from JSON and includes consent status.
 *
 * @param jsonObject JSON containing SDK data
 * @param getSdkConsentStatus Function to get consent status for an SDK ID
 * @return Parsed SDK data with consent status
 */
fun parseSdk(
    jsonObject: JSONObject,
    getSdkConsentStatus: (String) -> Int
): g {
    // "-1" is passed as the fallback id, and the consent lookup runs with whatever id results.
    val sdkId = jsonObject.a("SdkId", "-1")
    val consentStatus = getSdkConsentStatus(sdkId)

    // Codes other than 0 and 1 become NoToggle through fromCode.
    return g(
        sdkId,
        jsonObject.a("Name"),
        jsonObject.a("Description"),
        ConsentStatus.fromCode(consentStatus)
    )
}

/**
 * Parses a list of SDKs from JSON array.
 *
 * @param jsonArray Array of SDK JSON objects
 * @param getSdkConsentStatus Function to get consent status for an SDK ID
 * @return List of parsed SDK data with consent status
 */
fun parseSdkList(
    jsonArray: JSONArray?,
    getSdkConsentStatus: (String) -> Int
): List<g> {
    // A null array gives an empty list; getJSONObject throws if an entry is not an object.
    return jsonArray?.let { array ->
        (0 until array.length()).map { i ->
            parseSdk(array.getJSONObject(i), getSdkConsentStatus)
        }
    } ?: emptyList()
}
