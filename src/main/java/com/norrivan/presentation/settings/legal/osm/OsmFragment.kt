/*
 * Shows the list of open-source library licences in a Compose view hosted inside a view-binding
 * layout. The bundled osm.json asset is read into a string, and that string is handed to the Koin
 * view model as a byte stream. The screen renders the view model's state and sends actions back to
 * it. When a licence is chosen, it navigates to the licence details screen with the licence and
 * library name. On each resume it resets the activity's settings title.
 */
package com.norrivan.presentation.settings.legal.osm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.databinding.FragmentOsmBinding
import com.norrivan.presentationcommon.core.DatadogLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import androidx.compose.runtime.getValue

class OsmFragment : Fragment() {

    /**
     * Set in onCreateView; the binding getter below throws through !! if it is read while this is
     * still null, so it is only used after inflation.
     */
    private var fragmentBinding: FragmentOsmBinding? = null
    private val binding: FragmentOsmBinding get() = fragmentBinding!!
    /**
     * Koin creates the view model lazily, so this parameter block runs only on first access; a
     * null asset read becomes an empty byte stream rather than null.
     */
    private val viewModel: OsmViewModel by viewModel {
        parametersOf(getJSONFromAsset().orEmpty().byteInputStream())
    }
    private val datadogLogger: DatadogLogger by inject()

    companion object {
        private const val OSM_FILE_NAME = "osm.json"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The asset is read once, in onCreate, before any view exists: the view model is created
        // here from it. A failed read leaves the view model without libraries.
        viewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        fragmentBinding = FragmentOsmBinding.inflate(inflater, container, false)

        binding.composeOsm.setContent {
            EpixTheme {
                // Collection pauses while the lifecycle is below STARTED, so state updates are not
                // drawn while the fragment is stopped.
                val uiState by viewModel.uiState.collectAsStateWithLifecycle()
                // The effect is passed through as is and is not collected here; OsmScreen reacts
                // to it.
                val effect = viewModel.effect
                OsmScreen(
                    state = uiState,
                    effect = effect,
                    setAction = { viewModel.setAction(it) },
                    navigateToLicenseDetails = { license, name ->
                        findNavController().navigate(
                            OsmFragmentDirections.actionOsmDestToLicenseDetailsDest(
                                license,
                                name,
                            ),
                        )
                    },
                )
            }
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // findViewById returns null when the host activity has no settings_title view, and the
        // null check skips that case.
        with(requireActivity().findViewById<TextView>(R.id.settings_title)) {
            if (this != null) {
                text = getString(R.string.settings_title)
            }
        }
    }

    /**
     * Reads the whole asset into memory; on IOException it reports the error to Crashlytics and
     * Datadog, then returns null.
     */
    private fun getJSONFromAsset(): String? {
        return try {
            val stream = requireActivity().assets.open(OSM_FILE_NAME)
            // The buffer is sized from available() and filled by a single read call.
            val size = stream.available()
            val buffer = ByteArray(size)
            stream.read(buffer)
            stream.close()
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            String(buffer)
        } catch (t: IOException) {
            FirebaseCrashlytics.getInstance().recordException(t)
            datadogLogger.logWarn(throwable = t)
            null
        }
    }
}
