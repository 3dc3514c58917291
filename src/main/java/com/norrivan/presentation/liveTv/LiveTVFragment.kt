/*
 * Shows live TV channels in a vertical list and opens movie details when the view model emits a
 * non-empty id. The Koin-injected view model goes into the data-binding layout and the list
 * adapter. Both flows are collected only while the view is started. The binding and RecyclerView
 * wiring exist only between onCreateView and onDestroyView.
 */
package com.norrivan.presentation.liveTV

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.norrivan.presentation.R
import com.norrivan.presentation.core.PlayableFragment
import com.norrivan.presentation.databinding.FragmentLiveTvBinding
import com.norrivan.presentation.liveTv.LiveTvViewModel
import com.norrivan.presentationcommon.DetailsType
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class LiveTVFragment : PlayableFragment() {
    private var fragmentBinding: FragmentLiveTvBinding? = null
    override val viewModel: LiveTVContract.ViewModel by viewModel<LiveTvViewModel>()

    /**
     * Created once per fragment, so the same adapter outlives view recreation and is re-attached
     * in setupRecycleView.
     */
    private val channelsAdapter: LiveTvAdapter by lazy { LiveTvAdapter(viewModel) }
    private val layoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
    }

    /**
     * Throws if read before onCreateView or after onDestroyView, while the backing field is null.
     */
    private val binding get() = fragmentBinding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is cleared in onDestroyView, so each new view gets a freshly inflated root.
        if (fragmentBinding == null) {
            fragmentBinding = FragmentLiveTvBinding.inflate(inflater, container, false)
            binding.lifecycleOwner = viewLifecycleOwner
            binding.viewModel = viewModel
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycleView()
        startCollectingStates()
    }

    override fun onDestroyView() {
        // Must run before the binding is nulled, since the getter would throw afterwards;
        // detaching the lazily created layout manager lets that same instance attach to the next
        // view's RecyclerView.
        binding.liveTvItems.adapter = null
        binding.liveTvItems.layoutManager = null
        fragmentBinding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, not only when the view is first created.
        viewModel.sendScreenEvent()
    }

    private fun startCollectingStates() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on return; each flow
            // needs its own child coroutine because collect does not return while its flow stays
            // active.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.navigateToDetails.collect { id ->
                        if (id.isNotEmpty()) {
                            findNavController().navigate(
                                R.id.movie_details_dest,
                                bundleOf(
                                    "id" to id,
                                    "type" to DetailsType.MOVIE
                                )
                            )
                        }
                    }
                }

                launch {
                    viewModel.channels.collect { channels ->
                        channelsAdapter.submitList(channels)
                    }
                }
            }
        }
    }

    private fun setupRecycleView() {
        binding.liveTvItems.adapter = channelsAdapter
        binding.liveTvItems.layoutManager = layoutManager
    }
}
