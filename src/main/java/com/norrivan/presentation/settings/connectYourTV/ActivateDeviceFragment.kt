/*
 * Hosts the Compose ActivateDeviceScreen, wrapped in EpixTheme, inside a view-binding layout. Back
 * navigation from the screen pops the navigation back stack. On each resume the activity's
 * settings_title view is reset to the settings menu text. The binding lives from onCreateView to
 * onDestroyView, where it is cleared.
 */
package com.norrivan.presentation.settings.connectYourTV

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.databinding.FragmentActivateDeviceBinding

class ActivateDeviceFragment : Fragment(){

    private var _binding: FragmentActivateDeviceBinding? = null
    /**
     * Throws if read after onDestroyView and before the next onCreateView.
     */
    private val binding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates and sets the Compose content only when no binding is held; since onDestroyView
        // clears it, each new view gets fresh content.
        if (_binding == null) {
            _binding = FragmentActivateDeviceBinding.inflate(inflater, container, false)
            // The app bar state callback passed to the screen is a no-op here.
            binding.activateDeviceCompose.setContent {
                EpixTheme(content = {
                    ActivateDeviceScreen(navigateBack = { findNavController().popBackStack() }, setTopAppbarState = {})
                })
            }
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        val settingsTitle =
            activity?.findViewById<TextView>(R.id.settings_title) ?: return
        settingsTitle.text = getString(R.string.menu_settings)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
