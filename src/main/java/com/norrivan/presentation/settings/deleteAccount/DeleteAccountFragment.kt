/*
 * Shows the delete-account flow, a Compose navigation graph, inside a view-based fragment.
 * onCreateView inflates the layout, puts the theme and a NavHost of its own, starting at
 * DeleteAccountRoute, into the ComposeView, and watches that host's back stack. Once the stack
 * empties, the fragment pops itself from the outer navigation controller. onResume sets the
 * activity's settings title each time the fragment comes back into view.
 */
package com.norrivan.presentation.settings.deleteAccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.fragment.app.Fragment
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.navigation.fragment.findNavController
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.databinding.FragmentDeleteAccountBinding

class DeleteAccountFragment : Fragment() {
    /**
     * This is null until onCreateView inflates the layout, and the getter throws
     * IllegalStateException if it is read before then.
     */
    private var fragmentBinding: FragmentDeleteAccountBinding? = null
    private val binding get() = checkNotNull(fragmentBinding)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = super.onCreateView(inflater, container, savedInstanceState).also {
        fragmentBinding = FragmentDeleteAccountBinding.inflate(
            inflater,
            container,
            false
        )
        binding.deleteAccountCompose.setContent {
            EpixTheme {
                val navController = rememberNavController()
                NavHost(navController, startDestination = DeleteAccountRoute) {
                    // The empty lambda drops the flow's top-app-bar updates, because this host has
                    // no such bar to drive.
                    deleteAccountNavigation(navController, setTopAppBarState = {})
                }
                // "Back" from the flow's first screen empties this host's stack (NavHost sets it in
                // composition, before this line): the fragment goes too, back to Legal.
                val stack by navController.currentBackStack.collectAsState()
                // The effect is keyed on the Boolean, so it reruns only when emptiness flips. The
                // inner check stops the first run, with false, from popping.
                LaunchedEffect(stack.isEmpty()) { if (stack.isEmpty()) findNavController().popBackStack() }
            }
        }
    }.run { binding.root }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the title comes back after the user returns from another
        // screen. If the activity has no such view, ?. skips the update.
        requireActivity().findViewById<TextView>(R.id.settings_title)?.text = getString(R.string.settings_legal)
    }
}
