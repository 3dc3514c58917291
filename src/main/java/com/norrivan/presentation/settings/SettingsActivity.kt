/*
 * Shows the settings navigation graph inside a secured screen and keeps the toolbar in step with
 * the current destination. onCreate sets the content view first, then setupToolbar binds the
 * toolbar to the NavController, inflates its menu and registers this activity as a destination
 * listener. onDestinationChanged then shows or hides the close item and the whole toolbar. A RUM
 * view for settings is started on every resume and stopped only when the activity is destroyed.
 */
package com.norrivan.presentation.settings

import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.datadog.android.rum.GlobalRumMonitor
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.databinding.ActivitySettingsBinding
import com.norrivan.presentation.parts.securedScreen.SecuredScreenActivity
import com.norrivan.presentation.support.LayoutUtils

class SettingsActivity : SecuredScreenActivity(), NavController.OnDestinationChangedListener {
    companion object {
        const val SHOULD_TAKE_USER_TO_STARTUP = "shouldTakeUserToStartup"
    }

    /**
     * Lazy because the nav host fragment exists only after setContentView; its first use is in
     * setupToolbar, which runs after that call.
     */
    private val navController by lazy {
        findNavController(R.id.nav_settings_host_fragment)
    }

    private lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutUtils.resetOrientation(this)

        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
    }

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?,
    ) {
        // The close item is visible only on the settings root destination.
        binding.settingsToolbar.menu.findItem(R.id.settings_close).isVisible =
            destination.id == R.id.fragment_settings_dest
        // The toolbar is hidden on the profile destination and shown everywhere else.
        binding.settingsToolbar.visibility =
            if (destination.id == R.id.profile_dest) View.GONE else View.VISIBLE
    }

    private fun setupToolbar() = with(binding) {
        settingsToolbar.setupWithNavController(navController)
        settingsToolbar.inflateMenu(R.menu.settings_action_bar)
        settingsToolbar.setOnMenuItemClickListener {
            // Items other than close are still reported as handled, with no action.
            return@setOnMenuItemClickListener when (it?.itemId) {
                R.id.settings_close -> {
                    finish()
                    true
                }
                else -> true
            }
        }

        // Registered after inflateMenu because NavController calls the listener at once with the
        // current destination, and findItem(R.id.settings_close) must already find the item.
        navController.addOnDestinationChangedListener(this@SettingsActivity)
    }

    override fun onResume() {
        super.onResume()
        // The same value serves as view key and name, and stopView in onDestroy uses that key.
        GlobalRumMonitor.get().startView(TrackView.SETTINGS.value, TrackView.SETTINGS.value)
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalRumMonitor.get()
            .stopView(TrackView.SETTINGS.value)
    }
}
