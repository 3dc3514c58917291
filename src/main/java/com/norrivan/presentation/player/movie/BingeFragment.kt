package com.norrivan.presentation.player.movie

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.FragmentBingeBinding
import com.norrivan.presentation.player.BingeFragmentArgs
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.pickFactory
import org.koin.core.parameter.parametersOf

class BingeFragment : Fragment() {

    /**
     * A missing arguments bundle falls back to an empty one before deserializing.
     */
    private val args: BingeFragmentArgs by lazy {
        BingeFragmentArgs.deserializeArgs(arguments ?: Bundle())
    }

    // The view model is shared with the hosting activity
    private val koinScope = getKoinScope()
    /**
     * Lambdas defer requireActivity until first view model access, since it throws before the
     * fragment is attached.
     */
    private val ownerProducer = { ViewModelOwner.from(requireActivity(), requireActivity()) }
    private val storeOwnerProducer = { ownerProducer().storeOwner }
    /**
     * args reach the view model only if this creates it; an instance already in the activity's
     * store is reused unchanged.
     */
    private val factoryProducer = {
        val owner = ownerProducer()
        koinScope.pickFactory(ViewModelParameter(MoviePlayerViewModel::class, null, null,
                { parametersOf(args) }, owner.storeOwner, owner.stateRegistry))
    }
    private val viewModelDelegate = createViewModelLazy(MoviePlayerViewModel::class,
            { storeOwnerProducer().viewModelStore }, factoryProducer)
    private val viewModel: MoviePlayerContract.ViewModel by viewModelDelegate

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Detach and attach re-run onCreateView so the layout inflates for the new configuration.
        activity?.supportFragmentManager?.beginTransaction()?.detach(this)?.attach(this)?.commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = DataBindingUtil.inflate<FragmentBingeBinding>(inflater, R.layout.fragment_binge, container, false)
        // Each nested binding gets the same view model.
        binding.viewModel = viewModel
        binding.episodeDetails.viewModel = viewModel
        binding.buttons.viewModel = viewModel
        binding.image.viewModel = viewModel
        binding.timer.viewModel = viewModel
        return binding.root
    }
}
