/*
 * Shows the queue as a paged list with a placeholder skeleton, wired to the activity-scoped
 * QueueViewModel. The view binding is inflated once and reused if the view is created again.
 * onViewCreated sizes the skeleton, while onStart builds the real list only the first time it
 * runs. Each LiveData the view model publishes on collections replaces the previous one as the
 * adapter's source. View model events become navigation to detail screens or a remove-all
 * confirmation dialog.
 */
package com.norrivan.presentation.myList.queue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.norrivan.presentation.R
import com.norrivan.presentation.core.PlayableFragment
import com.norrivan.presentation.databinding.FragmentQueueBinding
import com.norrivan.presentationcommon.DetailsType
import com.norrivan.presentation.myList.MyListContract
import com.norrivan.presentation.myList.MyListItemAdapter
import com.norrivan.presentation.myList.MyListLayoutManager
import com.norrivan.presentation.myList.MyListSkeletonAdapter
import com.norrivan.presentation.parts.dialog.removeDialog
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class QueueFragment : PlayableFragment() {

    /**
     * Kept across view recreations and only set in onCreateView.
     */
    private var fragmentBinding: FragmentQueueBinding? = null

    /**
     * The LiveData from the latest load that currently feeds the adapter.
     */
    private var currentCollection: LiveData<*>? = null

    /**
     * Koin's activityViewModel scopes this to the host activity, so other fragments there get the
     * same instance.
     */
    override val viewModel: QueueContract.ViewModel by activityViewModel<QueueViewModel>()

    /**
     * Throws if read before onCreateView has set fragmentBinding.
     */
    private val binding: FragmentQueueBinding
        get() = fragmentBinding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reusing an existing binding returns the same root view, which keeps the list adapter and
        // layout manager already attached to it.
        if (fragmentBinding == null) {
            fragmentBinding = FragmentQueueBinding.inflate(inflater, container, false).apply {
                viewModel = this@QueueFragment.viewModel
            }
        }
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        setupQueueList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupSkeleton()
    }

    private fun setupQueueList() {
        // onStart runs on every return to the foreground. An attached layout manager means the
        // adapter and observers already exist, so this returns early instead of adding duplicates.
        if (binding.queueList.layoutManager != null) return

        val adapter = MyListItemAdapter(viewModel as MyListContract.ClickHandler)

        binding.queueList.adapter = adapter
        binding.queueList.layoutManager = MyListLayoutManager(binding.queueList.context)

        // collections emits a LiveData per load; only the latest one is observed, so its pages
        // reach the adapter.
        viewModel.collections.observe(this) {
            // Detaches the previous load's LiveData so its pages cannot overwrite the newer list
            // in the adapter.
            currentCollection?.removeObservers(this)
            currentCollection = it
            it.observe(this) {
                adapter.submitList(it)
            }
        }
    }

    private fun setupSkeleton() {
        // Uses the view model's last known list size, or 7 placeholder rows when listSize has no
        // value yet.
        val adapter = MyListSkeletonAdapter(viewModel.listSize.value ?: DEFAULT_NUMBER_OF_SKELETON_ITEMS)

        binding.queueSkeleton.apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }

    override fun listenToEvents() {
        super.listenToEvents()

        // Episode and movie IDs both open movie_details_dest and are told apart by the serialized
        // DetailsType. Series go to their own destination with only the id.
        viewModel.navigateToEpisode.observe(
                this,
                {
                    findNavController().navigate(
                            R.id.movie_details_dest,
                            Bundle().apply {
                                putString("id", it)
                                putSerializable("type", DetailsType.EPISODE)
                            }
                    )
                }
        )

        viewModel.navigateToMovie.observe(
                this,
                {
                    findNavController().navigate(
                            R.id.movie_details_dest,
                            Bundle().apply {
                                putString("id", it)
                                putSerializable("type", DetailsType.MOVIE)
                            }
                    )
                }
        )

        viewModel.navigateToSeries.observe(
                this,
                {
                    findNavController().navigate(
                            R.id.series_details_dest,
                            Bundle().apply {
                                putString("id", it)
                            }
                    )
                }
        )

        viewModel.askForConfirmationToRemoveAll.observe(
                this,
                {
                    removeDialog(
                            this@QueueFragment.context,
                            R.string.myList_remove_all_from_queue_title,
                            R.string.myList_remove_all_from_queue_message,
                            R.string.myList_remove_all
                    ).filter {
                        it
                    }.subscribe {
                        viewModel.removeAll()
                    }
                }
        )
    }

    companion object {
        /**
         * Fallback skeleton row count used when listSize is null.
         */
        const val DEFAULT_NUMBER_OF_SKELETON_ITEMS = 7
    }
}
