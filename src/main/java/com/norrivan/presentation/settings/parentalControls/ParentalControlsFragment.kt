/*
 * Hosts the Compose parental controls screen inside a view-based fragment. The binding and its
 * Compose content are created in onCreateView, released in onDestroyView, and the screen's back
 * action pops the navigation stack. On each resume the activity's shared settings title view is
 * reset to the generic settings title.
 */
package com.norrivan.presentation.settings.parentalControls

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.databinding.FragmentParentalControlsBinding

class ParentalControlsFragment : Fragment() {

    private var fragmentBinding: FragmentParentalControlsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window makes
     * checkNotNull throw IllegalStateException.
     */
    private val binding: FragmentParentalControlsBinding
        get() = checkNotNull(fragmentBinding)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates and sets the content only when no binding is alive, so a repeated onCreateView
        // reuses the existing view.
        if (fragmentBinding == null) {
            fragmentBinding = FragmentParentalControlsBinding.inflate(inflater, container, false)
            binding.fragmentParentalControlComposeView.setContent {
                EpixTheme {
                    val navController = findNavController()
                    // The top app bar callback is a no-op, so state the screen reports for it is
                    // ignored here.
                    ParentalControlsScreen(navigateBack = { navController.popBackStack() }, setTopAppBarState = {})
                }
            }
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // If there is no activity or no view with that id, the null checks leave the title
        // unchanged.
        activity?.findViewById<TextView>(R.id.settings_title)?.text = getString(R.string.settings_title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
    }

}
