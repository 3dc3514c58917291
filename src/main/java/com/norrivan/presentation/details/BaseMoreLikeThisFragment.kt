/*
 * Base fragment that shows recommendations from a MediaViewModel and handles taps on them. The
 * binding is inflated once per view and given the view model. listenToEvents then subscribes to
 * the recommendation list and to the navigation event for the lifetime of that view. A tapped
 * movie, series or episode first triggers a select-content event with its position, then navigates
 * to the movie or series details destination with its id and DetailsType.
 */
package com.norrivan.presentation.details

import com.norrivan.presentationcommon.DetailsType
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.FragmentMoreLikeThisBinding

abstract class BaseMoreLikeThisFragment : Fragment() {

    abstract val viewModel: MediaViewModel
    /**
     * Set in onCreateView and cleared in onDestroyView; reading binding outside that window
     * throws.
     */
    private var fragmentBinding: FragmentMoreLikeThisBinding? = null
    private val binding
        get() = fragmentBinding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (fragmentBinding == null) {
            fragmentBinding =
                FragmentMoreLikeThisBinding.inflate(inflater, container, false)
            binding.viewModel = viewModel
        }
        // Runs on every view creation, so the observers are registered again against each new view
        // lifecycle owner.
        listenToEvents()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
    }

    /**
     * Open so subclasses can add observers; an override should call super to keep the
     * recommendation list and the navigation working.
     */
    protected open fun listenToEvents() {
        // Each emission replaces the adapter with one built for the new list.
        viewModel.recommendationItems.observe(viewLifecycleOwner) { recommendationItems ->
            binding.moreLikeThisList.adapter =
                MoreLikeThisAdapter(context as Context, recommendationItems)
        }
        viewModel.navigateToDetails.observe(viewLifecycleOwner) { tuple: DetailsViewModel.MoreLikeThisTuple ->
            val collectionItem = tuple.collectionItem
            val position = tuple.position
            // Movies and episodes share the movie details destination and differ only in the type
            // argument; any other item type is ignored.
            when (collectionItem.type) {
                CollectionItemType.MOVIE -> {
                    viewModel.sendSelectContentEvent(
                        collectionItem.id,
                        position,
                        DetailsType.MOVIE,
                        collectionItem
                    )
                    startMovieDetailsActivity(collectionItem.id, DetailsType.MOVIE)
                }
                CollectionItemType.SERIES -> {
                    viewModel.sendSelectContentEvent(
                        collectionItem.id,
                        position,
                        DetailsType.SERIES,
                        collectionItem
                    )
                    startSeriesDetailsActivity(collectionItem.id)
                }
                CollectionItemType.EPISODE -> {
                    viewModel.sendSelectContentEvent(
                        collectionItem.id,
                        position,
                        DetailsType.EPISODE,
                        collectionItem
                    )
                    startMovieDetailsActivity(collectionItem.id, DetailsType.EPISODE)
                }
                else -> Unit
            }
        }
    }

    /**
     * Passes the item's id and DetailsType under the keys "id" and "type".
     */
    private fun startMovieDetailsActivity(id: String, type: DetailsType) {
        val navigator = findNavController()
        val args = Bundle().apply {
            putString("id", id)
            putSerializable("type", type)
        }
        navigator.navigate(R.id.movie_details_dest, args)
    }

    private fun startSeriesDetailsActivity(seriesId: String) {
        val navigator = findNavController()
        val args = Bundle().apply {
            putString("id", seriesId)
            putSerializable("type", DetailsType.SERIES)
            // Series always open with season number 0.
            putInt("season_number", 0)
        }
        navigator.navigate(R.id.series_details_dest, args)
    }
}
