/*
 * Hosts the subscribe bar and binds its layout to the view model through data binding. It opens
 * the startup screen whenever the view model emits a navigation event. The binding is created in
 * onCreateView and cleared in onDestroyView. Button visibility is refreshed on every resume.
 */
package com.norrivan.presentation.subscribeBar

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.norrivan.presentation.databinding.FragmentSubscribeBarBinding
import com.norrivan.presentation.startup.StartupActivity
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class SubscribeBarFragment : Fragment() {
    private var fragmentBinding: FragmentSubscribeBarBinding? = null

    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = fragmentBinding!!
    private val viewModel: SubscribeBarContract.ViewModel by viewModel<SubscribeBarViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The null check avoids re-inflating while a binding still exists; setting lifecycleOwner
        // lets the layout observe the view model's StateFlows.
        if (fragmentBinding == null) {
            fragmentBinding = FragmentSubscribeBarBinding.inflate(inflater, container, false)

            binding.lifecycleOwner = viewLifecycleOwner
            binding.viewModel = viewModel
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startCollectingStates()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so button visibility reflects the current session each time the
        // fragment returns to the foreground.
        viewModel.populate()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
    }

    private fun startCollectingStates() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collecting from CREATED keeps the navigation listener active while the view exists,
            // not only while it is visible.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                launch {
                    viewModel.navigateToStartup.collectLatest {
                        activity?.startActivity(
                            Intent(context, StartupActivity::class.java)
                        )
                    }
                }
            }
        }
    }
}
