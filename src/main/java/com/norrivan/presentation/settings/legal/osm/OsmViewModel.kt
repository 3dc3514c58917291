/*
 * Reads a JSON document from the injected stream once, at construction, and turns each component
 * into a Library in the state; license clicks become a navigation effect. Loading runs on the IO
 * dispatcher inside runCoroutine. The second lambda passed to runCoroutine reports the throwable
 * it receives to Crashlytics and Datadog. Components missing a field, or with an empty license id,
 * are left out of the list.
 */
package com.norrivan.presentation.settings.legal.osm

import android.util.Base64
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.norrivan.presentation.settings.legal.osm.OsmContract.Library
import com.norrivan.presentation.settings.legal.osm.OsmContract.OsmAction
import com.norrivan.presentation.settings.legal.osm.OsmContract.OsmEffect
import com.norrivan.presentation.settings.legal.osm.OsmContract.OsmEffect.NavigateToLicenseDetails
import com.norrivan.presentation.settings.legal.osm.OsmContract.OsmState
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.DatadogLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import kotlin.text.Charsets

class OsmViewModel(
    private val librariesInputStream: InputStream,
    private val datadogLogger: DatadogLogger
) :
    BaseViewModel<OsmAction, OsmState, OsmEffect>() {

        init {
            setLibraries()
    }

    override fun setInitialState(): OsmState {
        return OsmState()
    }

    override fun handleViewAction(action: OsmAction) {
        when (action) {
            is OsmAction.LicenseClicked -> setEffect {
                NavigateToLicenseDetails(
                    action.library
                )
            }
        }
    }

    private fun setLibraries() {
        runCoroutine(scope = viewModelScope, {
            withContext(Dispatchers.IO) {
                val buffer: ByteArray = ByteArray(librariesInputStream.available())
                librariesInputStream.read(buffer)
                // The stream is closed here, so it serves only this single load and setLibraries
                // cannot usefully run again.
                librariesInputStream.close()
                val json = String(buffer, Charsets.UTF_8)
                // The document must be an object holding a components array; a JSONException here
                // is not caught by toOpenSourceLibrary, and setState is never reached.
                val libraries = JSONObject(json).getJSONArray("components")
                val openSourceLibraries = List(libraries.length()) { libraries.getJSONObject(it) }
                    .mapNotNull { it.toOpenSourceLibrary() }
                setState {
                    copy(libraries = openSourceLibraries)
                }
            }
        },
            {
                FirebaseCrashlytics.getInstance().recordException(it)
                datadogLogger.logWarn(throwable = it)
            })
    }

    /**
     * Only the first licenses entry is read. Any missing key throws JSONException, which is caught
     * and turned into null so mapNotNull drops the component. Group org.x, name core and version
     * 1.2 give the name "org.x core 1.2".
     */
    private fun JSONObject.toOpenSourceLibrary(): Library? {
        return try {
            val name = "${this.getString("group")} ${this.getString("name")} ${this.getString("version")}"
            val license = this.getJSONArray("licenses")
                .getJSONObject(0).getJSONObject("license")
            val licenseId = license.getString("id")
            val licenseText = license.getJSONObject("text")
            val licenseContent = licenseText.getString("content")
            val decodedLicenseContentBytes = Base64.decode(licenseContent, Base64.DEFAULT)
            val decodedLicenseContent = String(decodedLicenseContentBytes, Charsets.UTF_8)
            // The preview is the text before the first blank line, so a license opening with a
            // title paragraph previews as just that title.
            val licensePreview = decodedLicenseContent.split("\n\n").firstOrNull() ?: ""
            if (licenseId.isNotEmpty()) Library(
                name,
                licensePreview,
                decodedLicenseContent
            ) else null
        } catch (e: JSONException) {
            Log.d("JSONException", e.message ?: "")
            null
        }
    }
}
