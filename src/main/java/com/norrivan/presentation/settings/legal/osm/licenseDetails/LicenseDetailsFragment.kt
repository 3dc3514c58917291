/*
 * Shows the details of one open source license by hosting a Compose screen inside a view-binding
 * layout. The navigation arguments supply the license and library strings that are passed straight
 * to that screen. onResume rewrites the host activity's settings title each time the fragment
 * comes back to the foreground.
 */
package com.norrivan.presentation.settings.legal.osm.licenseDetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.databinding.FragmentLicenseDetailsBinding

class LicenseDetailsFragment : Fragment() {

    private var fragmentBinding: FragmentLicenseDetailsBinding? = null
    /**
     * Throws if read before onCreateView has assigned the binding.
     */
    private val binding: FragmentLicenseDetailsBinding get() = fragmentBinding!!

    private val args: LicenseDetailsFragmentArgs by navArgs()

    override fun onResume() {
        super.onResume()
        activity?.findViewById<TextView>(R.id.settings_title)?.text = getString(R.string.settings_open_source_licenses)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        fragmentBinding = FragmentLicenseDetailsBinding.inflate(inflater, container, false)
        binding.composeLicenseDetails.setContent {
            EpixTheme {
                // The empty setTopAppBarState lambda drops any top bar changes from the screen, so
                // the title comes only from onResume.
                LicenseDetailsScreen(args.license, args.library, setTopAppBarState = {})
            }
        }
        return binding.root
    }
}
