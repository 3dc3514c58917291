/*
 * Shows the environment settings screen: inflates a data-bound layout, gives the Koin-provided
 * view model to both the layout and a RecyclerView adapter, and renders the list the view model
 * emits. onViewCreated relies on onCreateView having set the binding, because the title, the
 * adapter and the collectors all read it. While the view is at least STARTED, two coroutines
 * collect the view model's item list and its restart signal. A restart signal relaunches
 * SplashActivity in a cleared task.
 */
package com.norrivan.presentation.settings.environment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.FragmentEnvironmentBinding
import com.norrivan.presentation.splash.SplashActivity
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class EnvironmentFragment : Fragment() {
    /**
     * Set only between onCreateView and onDestroyView; reading binding outside that window throws.
     */
    private var fragmentBinding: FragmentEnvironmentBinding? = null
    private val binding get() = fragmentBinding!!

    private val viewModel: EnvironmentContract.ViewModel by viewModel<EnvironmentViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        fragmentBinding = FragmentEnvironmentBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle()
        setupEnvironmentAdapter()
        startCollectingStates()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the view hierarchy so the fragment, which can outlive its view,
        // does not keep it alive.
        fragmentBinding = null
    }

    private fun startCollectingStates() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and starts again when it returns,
            // so the flows are not collected while the screen is hidden.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // The cast depends on setupEnvironmentAdapter having installed this adapter
                    // type, which onViewCreated does before collection starts.
                    viewModel.environmentItems.collectLatest { items ->
                        (binding.environmentItems.adapter as EnvironmentCollectionAdapter)
                            .setEnvironment(items)
                    }
                }

                launch {
                    viewModel.restartApp.collectLatest {
                        startSplashActivity()
                    }
                }
            }
        }
    }

    private fun startSplashActivity() {
        Intent(context, SplashActivity::class.java).apply {
            // CLEAR_TASK with NEW_TASK removes the existing activity stack, so the splash screen
            // starts as the only activity.
            flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }.also {
            startActivity(it)
        }
    }

    private fun setupEnvironmentAdapter() {
        binding.environmentItems.apply {
            adapter =
                EnvironmentCollectionAdapter(
                    viewModel
                )
            layoutManager = LinearLayoutManager(this@EnvironmentFragment.context)
            itemAnimator = DefaultItemAnimator()
        }
    }

    private fun setTitle() {
        // The title view lives in the host activity's layout; if there is no host or no such view,
        // nothing is set.
        activity?.apply {
            findViewById<TextView>(R.id.settings_title)?.apply {
                text = this@EnvironmentFragment.getString(R.string.settings_environment)
            }
        }
    }
}
