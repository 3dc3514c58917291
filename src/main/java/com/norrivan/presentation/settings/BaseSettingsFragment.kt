/*
 * Builds a settings screen base that inflates the settings layout and binds the shared view model
 * to the list, its header and its footer. onViewCreated adds the header and footer before the
 * event observers run, so both are in place before any adapter is set. After that, a deeplink
 * check runs once. Each view-model navigation event is turned into a nav-controller navigation.
 * onResume clears the activity title and asks the view model to repopulate and report the screen.
 * The binding is valid only between onCreateView and onDestroyView.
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
import androidx.lifecycle.asLiveData
import androidx.navigation.fragment.findNavController
import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.FragmentSettingsBinding
import com.norrivan.presentation.databinding.SettingsFooterBinding
import com.norrivan.presentation.databinding.SettingsHeaderBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class BaseSettingsFragment : Fragment() {

  protected val viewModel: SettingsContract.ViewModel by viewModel<SettingsViewModel>()

  /**
   * Held on the fragment instance rather than the view, so a recreated view does not repeat the
   * deeplink navigation.
   */
  private var deeplinkHandled = false

  private var fragmentBinding: FragmentSettingsBinding? = null

  /**
   * Throws if read before onCreateView or after onDestroyView, because fragmentBinding is null
   * outside that window.
   */
  private val binding get() = fragmentBinding!!

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    super.onCreateView(inflater, container, savedInstanceState)
    fragmentBinding = FragmentSettingsBinding.inflate(inflater, container, false).also {
      // Gives the layout's data-binding expressions access to the view model.
      it.viewModel = viewModel
    }
    setHasOptionsMenu(true)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupSettingsItemsFooter()
    setupSettingsItemsHeader()
    listenToEvents()
    if (!deeplinkHandled) checkForDeeplink()
  }

  override fun onResume() {
    super.onResume()
    // Clears the title that the help navigation sets, so coming back to this screen shows no
    // leftover title.
    activity?.findViewById<TextView>(R.id.settings_title)?.text = ""
    viewModel.populate()
    viewModel.sendScreenEvent()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    fragmentBinding = null
  }

  open fun listenToEvents() {
    // Each emission builds a new adapter from the whole list and replaces the old one instead of
    // updating it in place.
    viewModel.settings.asLiveData().observe(viewLifecycleOwner) { list ->
      binding.settingsItems.adapter = SettingsCollectionAdapter(context as Context, list)
    }
    viewModel.navigateToActivateDevice.observe(viewLifecycleOwner) {
      findNavController().navigate(R.id.activate_device)
    }
    viewModel.navigateToProfile.observe(viewLifecycleOwner) {
      findNavController().navigate(R.id.profile_dest)
    }
    viewModel.navigateToParentalControls.observe(viewLifecycleOwner) {
      findNavController().navigate(R.id.parent_controls_dest)
    }
    viewModel.navigateToStartup.observe(viewLifecycleOwner) {
      findNavController().navigate(R.id.startup_dest)
    }
    viewModel.navigateToLegal.observe(viewLifecycleOwner) { urls ->
      findNavController().navigate(SettingsFragmentDirections.toLegalDest(urls.terms, urls.copyright, urls.privacy))
    }
    viewModel.navigateToHelp.observe(viewLifecycleOwner) {
      // The title is set before navigating and is cleared again in onResume when this screen
      // returns.
      activity?.findViewById<TextView>(R.id.settings_title)?.text = getString(R.string.settings_help)
      findNavController().navigate(SettingsFragmentDirections.toFaqDest())
    }
    viewModel.navigateToEnvironment.observe(viewLifecycleOwner) {
      findNavController().navigate(SettingsFragmentDirections.toEnvironmentDest())
    }
    viewModel.navigateToOfflineViewing.observe(viewLifecycleOwner) {
      findNavController().navigate(SettingsFragmentDirections.toOfflineWatchingDest())
    }
  }

  private fun setupSettingsItemsFooter() {
    // Inflated with a null parent and without attaching, so the list alone takes ownership of the
    // view through addFooterView.
    val footer: SettingsFooterBinding = DataBindingUtil.inflate<SettingsFooterBinding>(
      layoutInflater, R.layout.settings_footer, null, false
    ).apply {
      viewModel = this@BaseSettingsFragment.viewModel
    }
    binding.settingsItems.addFooterView(footer.root)
  }

  private fun setupSettingsItemsHeader() {
    val header: SettingsHeaderBinding = DataBindingUtil.inflate<SettingsHeaderBinding>(
      layoutInflater, R.layout.settings_header, null, false
    ).apply {
      viewModel = this@BaseSettingsFragment.viewModel
    }
    binding.settingsItems.addHeaderView(header.root)
  }

  // Opens the screen requested by the launching intent's "screen" extra, only once per fragment
  private fun checkForDeeplink() {
    // The extra is compared with string resources. A null or unmatched value navigates nowhere,
    // yet the flag below is still set.
    when (activity?.intent?.getStringExtra("screen")) {
      getString(R.string.navigate_to_help) -> {
        activity?.findViewById<TextView>(R.id.settings_title)?.text = getString(R.string.settings_help)
        findNavController().navigate(SettingsFragmentDirections.toFaqDest())
      }

      getString(R.string.navigate_to_activate_device) -> findNavController().navigate(R.id.activate_device)
    }
    deeplinkHandled = true
  }
}
