/*
 * Shows the settings screen as a list whose rows come from the view model's settings flow, with a
 * data-bound header and footer attached. Each new settings value replaces the list adapter, but
 * only while the fragment is resumed. Navigation is driven by view-model LiveData events, and each
 * event opens one destination through the navigation controller. The launching activity's "screen"
 * extra can open a sub-screen directly, and this happens only once per fragment instance. The
 * fragment also sets the activity's settings title text for some destinations and clears it on
 * resume.
 */
package com.norrivan.presentation.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.FragmentSettingsBinding
import com.norrivan.presentation.databinding.SettingsFooterBinding
import com.norrivan.presentation.databinding.SettingsHeaderBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingsFragment : Fragment() {

    /**
     * This is a plain instance field, so it keeps its value when the view is destroyed and rebuilt
     * on the same fragment instance. Returning from a sub-screen then does not repeat the deeplink
     * navigation.
     */
    private var deeplinkHandled = false
    private var fragmentBinding: FragmentSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = fragmentBinding!!
    private val viewModel: SettingsContract.ViewModel by viewModel<SettingsViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        fragmentBinding = FragmentSettingsBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The header and footer are added here, before startCollectingStates sets any adapter on
        // settingsItems.
        setupSettingsItemsFooter()
        setupSettingsItemsHeader()
        listenToEvents()
        startCollectingStates()

        if (!deeplinkHandled) {
            checkForDeeplink()
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the title that the help and manage-subscriptions handlers set before navigating
        // away, so it is blank again when this screen returns.
        activity?.findViewById<TextView>(R.id.settings_title)?.text = ""
        viewModel.sendScreenEvent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
    }

    private fun startCollectingStates() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts each time the view lifecycle reaches RESUMED and is cancelled when
            // it drops below. collectLatest drops unfinished work for an older value when a newer
            // one arrives.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.settings.collectLatest {
                    // Builds a fresh adapter for every emission instead of updating the existing
                    // one. The cast is not null-checked, but collection runs only while resumed.
                    binding.settingsItems.setAdapter(SettingsCollectionAdapter(context as Context, it))
                }
            }
        }
    }

    private fun listenToEvents() {
        viewModel.navigateToManageSubscriptions.observe(viewLifecycleOwner, Observer {
            activity?.findViewById<TextView>(R.id.settings_title)?.text = getString(R.string.settings_title)
            findNavController().navigate(SettingsFragmentDirections.toManageSubscriptionsDest())
        })
        viewModel.navigateToActivateDevice.observe(viewLifecycleOwner, Observer {
            findNavController().navigate(R.id.activate_device)
        })
        viewModel.navigateToProfile.observe(viewLifecycleOwner, Observer {
            findNavController().navigate(R.id.profile_dest)
        })
        viewModel.navigateToParentalControls.observe(viewLifecycleOwner, Observer {
            findNavController().navigate(R.id.parent_controls_dest)
        })
        viewModel.navigateToStartup.observe(viewLifecycleOwner, Observer {
            findNavController().navigate(R.id.startup_dest)
        })
        viewModel.navigateToLegal.observe(viewLifecycleOwner, Observer {
            findNavController().navigate(
                SettingsFragmentDirections.toLegalDest(it.terms, it.copyright, it.privacy)
            )
        })
        viewModel.navigateToHelp.observe(viewLifecycleOwner, Observer {
            activity?.findViewById<TextView>(R.id.settings_title)?.text = getString(R.string.settings_help)
            findNavController().navigate(SettingsFragmentDirections.toFaqDest())
        })
        viewModel.navigateToEnvironment.observe(viewLifecycleOwner, Observer {
            findNavController().navigate(SettingsFragmentDirections.toEnvironmentDest())
        })
        viewModel.navigateToOfflineViewing.observe(viewLifecycleOwner, Observer{
            findNavController().navigate(SettingsFragmentDirections.toOfflineWatchingDest())
        })
    }

    private fun setupSettingsItemsFooter() {
        // This local binding shadows the fragment's binding property, so this.binding is used to
        // reach the list.
        val binding = DataBindingUtil.inflate<SettingsFooterBinding>(
                layoutInflater, R.layout.settings_footer, null, false
        )
        binding.viewModel = viewModel
        this.binding.settingsItems.addFooterView(binding.root)
    }

    private fun setupSettingsItemsHeader() {
        val binding = DataBindingUtil.inflate<SettingsHeaderBinding>(
                layoutInflater, R.layout.settings_header, null, false
        )
        binding.viewModel = viewModel
        this.binding.settingsItems.addHeaderView(binding.root)
    }

    // Opens the sub-screen named by the launching intent's "screen" extra, once.
    private fun checkForDeeplink() {
        activity?.intent?.getStringExtra("screen")?.let {
            // Values other than the two constants are ignored without navigating.
            when (it) {
                ACTIVATE_DEVICE_SCREEN -> findNavController().navigate(R.id.activate_device)
                HELP_SCREEN -> {
                    activity?.findViewById<TextView>(R.id.settings_title)?.text = getString(R.string.settings_help)
                    findNavController().navigate(SettingsFragmentDirections.toFaqDest())
                }
            }
        }
        // The flag is set even when the extra is missing or unrecognised, so the intent is
        // examined at most once per fragment instance.
        deeplinkHandled = true
    }

    companion object {
        /**
         * These values are compared against the intent's "screen" extra in checkForDeeplink.
         */
        const val ACTIVATE_DEVICE_SCREEN = "activate_device"
        const val HELP_SCREEN = "help"
    }
}
