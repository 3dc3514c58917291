/*
 * Hosts the profile settings flow as Compose navigation inside a fragment's view. The binding's
 * compose view starts at ProfileRoute and shows the screens that profileNavigation registers. When
 * that inner graph navigates to SettingsRoute, no screen is drawn; the fragment pops itself off
 * the outer fragment back stack instead.
 */
package com.norrivan.presentation.settings.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.fragment.app.Fragment
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.fragment.findNavController
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.databinding.FragmentProfileBinding
import com.norrivan.presentation.settings.components.SettingsRoute
import com.norrivan.presentation.settings.profile.components.ProfileRoute
import com.norrivan.presentation.settings.profile.components.profileNavigation

class ProfileFragment : Fragment() {
    private var fragmentBinding: FragmentProfileBinding? = null
    /**
     * Non-null accessor that is valid only between onCreateView and onDestroyView and throws
     * outside that window.
     */
    private val binding get() = fragmentBinding!!
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates and sets the compose content only when no binding exists; onDestroyView clears
        // it, so a recreated view gets a fresh one.
        if (fragmentBinding == null) {
            fragmentBinding = FragmentProfileBinding.inflate(inflater, container, false)
            binding.profileCompose.setContent {
                EpixTheme {
                    val navController = rememberNavController()
                    NavHost(navController, startDestination = ProfileRoute) {
                        // The top app bar callback is empty, so app bar updates from these screens
                        // are ignored here.
                        profileNavigation(navController = navController, setTopAppbarState = {})
                        // The email and password changes land on Settings: here the settings list
                        // under this fragment.
                        composable<SettingsRoute> { LaunchedEffect(Unit) { findNavController().popBackStack() } }
                    }
                }
            }
        }
        return binding.root
    }
    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
    }
}
