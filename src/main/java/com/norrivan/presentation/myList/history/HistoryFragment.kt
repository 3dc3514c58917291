/*
 * Runs the history list screen. It inflates its binding once and shows a skeleton list sized from
 * the view model. It then fills the real list from the view model's LiveData, which emits LiveData
 * of lists. It turns view model events into navigation to episode or movie details and a
 * remove-all dialog that needs confirming. The view model is scoped to the activity, so it
 * outlives this fragment's view.
 */
package com.norrivan.presentation.myList.history

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.norrivan.presentation.R
import com.norrivan.presentation.core.PlayableFragment
import com.norrivan.presentation.databinding.FragmentHistoryBinding
import com.norrivan.presentationcommon.DetailsType
import com.norrivan.presentation.myList.MyListContract
import com.norrivan.presentation.myList.MyListItemAdapter
import com.norrivan.presentation.myList.MyListLayoutManager
import com.norrivan.presentation.myList.MyListSkeletonAdapter
import com.norrivan.presentation.parts.dialog.removeDialog

import org.koin.androidx.viewmodel.ext.android.activityViewModel

class HistoryFragment : PlayableFragment() {
    companion object {
        /**
         * Skeleton row count used when the view model has no list size yet.
         */
        const val DEFAULT_NUMBER_OF_SKELETON_ITEMS = 7
    }

    override val viewModel: HistoryContract.ViewModel by activityViewModel<HistoryViewModel>()

    /**
     * Kept across view recreation, so onCreateView reuses the same binding and its views instead
     * of inflating again.
     */
    private var fBinding: FragmentHistoryBinding? = null
    private val binding get() = fBinding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (fBinding == null) {
            fBinding = FragmentHistoryBinding.inflate(inflater, container, false)
            binding.viewModel = viewModel
        }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        setupRecycleView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSkeleton()
    }

    override fun listenToEvents() {
        super.listenToEvents()
        // Both routes open the same details destination; only the type in the bundle tells episode
        // from movie.
        viewModel.navigateToEpisode.observe(this) { episodeId ->
            findNavController().navigate(
                R.id.movie_details_dest,
                bundleOf("id" to episodeId, "type" to DetailsType.EPISODE)
            )
        }

        viewModel.navigateToMovie.observe(this) { movieId ->
            findNavController().navigate(
                R.id.movie_details_dest,
                bundleOf("id" to movieId, "type" to DetailsType.MOVIE)
            )
        }

        // Only a confirming answer from the dialog passes the filter, so cancelling leaves the
        // history untouched.
        viewModel.askForConfirmationToRemoveAll.observe(this) {
            removeDialog(
                context,
                R.string.myList_remove_all_from_history_title,
                R.string.myList_remove_all_from_history_message,
                R.string.myList_remove_all
            ).filter { it }
                .subscribe { viewModel.removeAll() }
        }
    }

    private fun setupRecycleView() {
        // onStart runs on every start, and a set layout manager marks the list as already wired,
        // so adapter and observers are added only once per binding.
        if (binding.historyList.layoutManager != null) {
            return
        }
        // The view model must also implement ClickHandler, or this cast throws.
        val clickHandler = viewModel as MyListContract.ClickHandler
        val adapter = MyListItemAdapter(clickHandler)
        binding.historyList.adapter = adapter
        binding.historyList.layoutManager = MyListLayoutManager(context as Context)
        var previous: LiveData<*>? = null
        viewModel.collections.observe(this) {
            // Each new inner LiveData replaces the previous one, so only the latest source feeds
            // the adapter, and stale lists are not submitted over newer ones.
            previous?.removeObservers(this)
            previous = it
            it.observe(this) { list ->
                adapter.submitList(list)
            }
        }
    }

    private fun setupSkeleton() {
        // Reads the current list size once rather than observing it, so later size changes do not
        // resize the skeleton.
        viewModel.listSize.apply {
            binding.myListSkeleton.layoutManager = LinearLayoutManager(binding.myListSkeleton.context)
            binding.myListSkeleton.adapter =
                MyListSkeletonAdapter(value ?: DEFAULT_NUMBER_OF_SKELETON_ITEMS)
        }
    }
}
