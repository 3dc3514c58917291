/*
 * Shows the home screen as a paged list of collections and turns taps on its items into playback
 * or navigation. When the fragment is created, it reads a deeplink payload from the launching
 * intent. When the view is created, it starts collecting two view-model flows and then wires the
 * RecyclerView. Paging data and refresh signals both feed the injected homeCollectionsAdapter,
 * which also reports clicks back to collectionItemClickListener. That listener records analytics
 * first and then either asks the view model to play or routes by item type.
 */
package com.norrivan.presentation.home

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.paging.PagingData
import androidx.recyclerview.widget.DefaultItemAnimator
import com.norrivan.domain.model.CollectionItemAction
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentation.R
import com.norrivan.presentation.core.PlayableFragment
import com.norrivan.presentation.core.loading.CollectionLoadStateAdapter
import com.norrivan.presentation.core.loading.withLoadStateRefreshAndFooter
import com.norrivan.presentation.databinding.FragmentHomeBinding
import com.norrivan.presentationcommon.DetailsType
import com.norrivan.presentation.player.TrailerPlayerActivityArgs
import com.norrivan.presentation.player.toPlayContent
import com.norrivan.presentation.splash.SplashContract
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.belsario.api.BelsarioContext

class HomeFragment : PlayableFragment() {

    override val viewModel: HomeContract.ViewModel by viewModel<HomeViewModel>()

    //region collections

    internal val homeCollectionsAdapter: HomeCollectionsAdapter by inject()

    private val collectionsLayoutManager: HomeCollectionsLayoutManager by inject()

    //endregion

    //region android overrides

    private var fragmentBinding: FragmentHomeBinding? = null
    /**
     * Throws if read before onCreateView has set fragmentBinding, so only view-time code may use
     * it.
     */
    private val binding get() = fragmentBinding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, before any view exists, so a deeplink can start extras
        // playback even before the list loads.
        checkForDeeplink()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflation happens only when no binding is held yet; a later onCreateView returns the
        // same root view.
        if (fragmentBinding == null) {
            fragmentBinding = FragmentHomeBinding.inflate(inflater, container, false).apply {
                this.viewModel = this@HomeFragment.viewModel
                // Ties data-binding observation to the view's lifecycle rather than the
                // fragment's.
                lifecycleOwner = viewLifecycleOwner
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startCollectingStates()
        setupCollectionRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        viewModel.sendScreenEvent()
        viewModel.onResume()
        // Show the cast smart help a second later, if the screen is still visible
        Handler().postDelayed({
            // Besides the visibility intent, isVisible is false once the fragment is detached,
            // which keeps requireContext from throwing after the delay.
            if (isVisible) {
                BelsarioContext.getInstance().smartHelp(requireContext())
            }
        }, 1000L)
    }

    private fun setupCollectionRecyclerView() {
        binding.homeCollections.apply {
            // The RecyclerView holds the wrapped adapter built from the two skeleton load-state
            // adapters, while paging data is still submitted to homeCollectionsAdapter directly.
            adapter = homeCollectionsAdapter.withLoadStateRefreshAndFooter(
                CollectionLoadStateAdapter(R.layout.home_skeleton),
                CollectionLoadStateAdapter(R.layout.home_skeleton_item)
            )
            layoutManager = collectionsLayoutManager
            itemAnimator = DefaultItemAnimator()
        }
        // The adapter calls this for each tapped item with its position and the owning
        // collection's short name.
        homeCollectionsAdapter.setOnItemClickListener(::collectionItemClickListener)
    }

    //endregion

    //region private functions

    private fun checkForDeeplink() {
        // The safe cast yields null for a missing extra or a value of another type, and in either
        // case nothing happens.
        val deeplinkPayload = activity?.intent?.getSerializableExtra("screenWithPayLoad")
                as? SplashContract.ScreenWithPayLoad<*>
        deeplinkPayload?.let { payload ->
            if (payload.screen == SplashContract.DeeplinkScreen.EXTRA) {
                // A non-String payload reaches the view model as null.
                viewModel.playExtras(payload.payload as? String)
            }
        }
    }

    private fun startCollectingStates() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors are cancelled when the view drops below STARTED and are relaunched
            // when it returns, so the adapter never receives data while stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // collectLatest cancels a still-suspended submitData when a newer PagingData
                    // arrives.
                    viewModel.homeCollections.collectLatest { pagingData ->
                        homeCollectionsAdapter.submitData(pagingData)
                    }
                }
                launch {
                    // Every emission runs a full refresh, and a new emission abandons any refresh
                    // still in progress.
                    viewModel.startRefreshing.collectLatest { refreshCollections() }
                }
            }
        }
    }

    /**
     * The order matters: the shown list is cleared with empty paging data first, so stale items
     * disappear before the adapter and the view model reload.
     */
    internal suspend fun refreshCollections() {
        homeCollectionsAdapter.submitData(PagingData.empty())
        homeCollectionsAdapter.refresh()
        viewModel.refreshCollections()
    }

    /**
     * This function handles what to do after clicking on an item in the home collection.
     * It tracks select content analytics, then it either forwards events to the View Model
     * so it can handle playing, or it navigates to other screens.
     */
    internal fun collectionItemClickListener(homeCollectionItem: HomeCollectionItem, position: Int, collectionShortName: String) {
        // The tracking id comes from the play-content form of the item, so analytics use the same
        // id that playback would.
        val trackingId = homeCollectionItem.collectionItem.toPlayContent().trackingId
        viewModel.sendSelectContentEvent(homeCollectionItem, position, trackingId, collectionShortName)

        // Items whose action matches PLAY's value are played whatever their type, and the type
        // switch below is skipped.
        if (homeCollectionItem.collectionItem.action == CollectionItemAction.PLAY.value)
            viewModel.play(homeCollectionItem.collectionItem.playlistId, "")
        else {
            when (homeCollectionItem.type) {
                CollectionItemType.SERIES -> {
                    findNavController().navigate(
                        R.id.series_details_dest,
                        Bundle().apply { putString("id", homeCollectionItem.id) }
                    )
                }
                CollectionItemType.VIDEO -> {
                    TrailerPlayerActivityArgs(homeCollectionItem.collectionItem.toPlayContent())
                        .launch(activity as Activity)
                }
                CollectionItemType.MOVIE -> {
                    findNavController().navigate(
                        R.id.movie_details_dest,
                        Bundle().apply {
                            putString("id", homeCollectionItem.id)
                            putSerializable("type", DetailsType.MOVIE)
                        }
                    )
                }
                // Episodes share the movie details destination and are told apart only by the
                // DetailsType passed as "type".
                CollectionItemType.EPISODE -> {
                    findNavController().navigate(
                        R.id.movie_details_dest,
                        Bundle().apply {
                            putString("id", homeCollectionItem.id)
                            putSerializable("type", DetailsType.EPISODE)
                        }
                    )
                }
                // Nested collections open their own screen keyed only by id, and any other type
                // does nothing.
                CollectionItemType.COLLECTION -> {
                    findNavController().navigate(
                        R.id.collection,
                        Bundle().apply { putString("id", homeCollectionItem.id) }
                    )
                }
                else -> { }
            }
        }
    }

    //endregion
}
