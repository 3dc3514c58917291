/*
 * Inflates the binge layout and binds the activity-scoped player view model to it and to each
 * included section, so all parts read one shared state. Navigation arguments are parsed lazily and
 * reach the view model only when it is first created.
 */
package com.norrivan.presentation.player.movie

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.FragmentBingeBinding
import com.norrivan.presentation.player.BingeFragmentArgs
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

class BingeFragment : Fragment() {

    private val args: BingeFragmentArgs by lazy {
        // With no arguments set, an empty Bundle is parsed instead of a null one.
        BingeFragmentArgs.deserializeArgs(arguments ?: Bundle())
    }

    // The view model is shared with the hosting activity. args reach the view model only if this
    // creates it; an instance already in the activity's store is reused unchanged.
    private val viewModel: MoviePlayerContract.ViewModel by activityViewModel<MoviePlayerViewModel> {
        parametersOf(args)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Detaching then attaching destroys and recreates this fragment's view, so onCreateView
        // inflates the layout again for the new configuration.
        activity?.supportFragmentManager?.beginTransaction()?.detach(this)?.attach(this)?.commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = DataBindingUtil.inflate<FragmentBingeBinding>(inflater, R.layout.fragment_binge, container, false)
        binding.viewModel = viewModel
        // Each included section has its own binding, so the view model is set on each one
        // separately.
        binding.episodeDetails.viewModel = viewModel
        binding.buttons.viewModel = viewModel
        binding.image.viewModel = viewModel
        binding.timer.viewModel = viewModel
        return binding.root
    }
}
