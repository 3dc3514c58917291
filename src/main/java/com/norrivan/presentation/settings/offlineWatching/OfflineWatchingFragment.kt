/*
 * Hosts the offline watching Compose screen in a view-binding layout and sets the activity's
 * settings title once the view exists. The binding is inflated only when none is held.
 * onDestroyView clears it, so the next onCreateView inflates a fresh layout.
 */
package com.norrivan.presentation.settings.offlineWatching

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.databinding.FragmentOfflineWatchingBinding

class OfflineWatchingFragment : Fragment() {

    private var fragmentBinding: FragmentOfflineWatchingBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding: FragmentOfflineWatchingBinding get() = fragmentBinding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // While a binding is held, repeat calls return the same root instead of inflating again.
        if (fragmentBinding == null) {
            fragmentBinding = FragmentOfflineWatchingBinding.inflate(inflater, container, false)
            binding.offlineWatchingCompose.setContent {
                EpixTheme {
                    OfflineWatchingScreen(setTopAppBarState = {})
                }
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle()
    }

    private fun setTitle() {
        // Looks up the title view in the activity's layout. If there is no activity or no such
        // view, nothing changes.
        activity?.findViewById<TextView>(R.id.settings_title)?.text = getString(R.string.settings_title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
    }
}
