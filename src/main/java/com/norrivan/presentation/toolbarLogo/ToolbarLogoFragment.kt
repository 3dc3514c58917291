/*
 * Shows a toolbar logo bound to the view model, refreshes the view model's data on each resume,
 * and opens tapped logo URLs in another app. The binding exists from onCreateView to
 * onDestroyView, and click events are collected only while the view is at least STARTED.
 */
package com.norrivan.presentation.toolbarLogo

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.norrivan.presentation.databinding.FragmentToolbarLogoBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class ToolbarLogoFragment : Fragment() {
    private var fragmentBinding: FragmentToolbarLogoBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so use it only while the view
     * exists.
     */
    private val binding get() = fragmentBinding!!

    internal val viewModel : ToolbarLogoContract.ViewModel by viewModel<ToolbarLogoViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        startCollectingStates()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (fragmentBinding == null) {
            fragmentBinding = FragmentToolbarLogoBinding.inflate(
                inflater,
                container,
                false,
            )

            binding.viewModel = viewModel
            // Bound StateFlows update the layout only while the view lifecycle is alive.
            binding.lifecycleOwner = viewLifecycleOwner
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen refreshes the data.
        viewModel.populate()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
    }

    private fun startCollectingStates() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so no activity is launched
            // while the screen is hidden.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // Empty URLs are skipped, so an empty emission opens nothing.
                    viewModel.logoClicked.collectLatest { tappedUrl ->
                        if (tappedUrl.isNotEmpty()) {
                            // If no installed app can handle the URL, the resulting exception is
                            // ignored.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(tappedUrl))
                            try {
                                requireActivity().startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                // No app available to open the URL; nothing to navigate to.
                            }
                        }
                    }
                }
            }
        }
    }
}
