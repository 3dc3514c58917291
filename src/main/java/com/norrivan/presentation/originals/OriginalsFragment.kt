/*
 * Shows a paged grid of originals filtered by genre, with a bottom sheet for choosing the genre. A
 * genre carried by the activity's launch intent is passed to the view model as a Koin parameter
 * and is also sent once as a deeplink action. While the view is at least STARTED, the view model's
 * paging flow feeds the adapter, and the adapter's refresh state drives the view model's loading
 * flag. Genre lists from the view model fill the sheet and set the activity title. A pick from the
 * sheet clears the grid and asks the view model for the new genre, and a tapped item starts
 * playback, opens details or launches the trailer player.
 */
package com.norrivan.presentation.originals

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.recyclerview.widget.GridLayoutManager
import com.norrivan.domain.model.CollectionItemAction
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.DeviceType
import com.norrivan.presentation.R
import com.norrivan.presentation.core.PlayableFragment
import com.norrivan.presentation.core.getDeviceType
import com.norrivan.presentation.databinding.FragmentOriginalsBinding
import com.norrivan.presentationcommon.DetailsType
import com.norrivan.presentation.genres.GenreChangedListener
import com.norrivan.presentation.genres.GenreItem
import com.norrivan.presentation.genres.GenresBottomSheet
import com.norrivan.presentation.player.TrailerPlayerActivityArgs
import com.norrivan.presentation.player.toPlayContent
import com.norrivan.presentation.splash.SplashContract
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class OriginalsFragment : PlayableFragment(), GenreChangedListener
{
    // Read once from the hosting activity's intent and null when no genre is carried.
    private val preselectedGenre: String? by lazy { buildPreselectedGenre() }
    // Built on first use with this fragment as its listener, so picks come back through
    // onSelectionChanged.
    private val genresDialog: GenresBottomSheet by lazy { GenresBottomSheet(context as Context, this) }

    internal val originalsAdapter: OriginalsAdapter by inject()
    // Inflated only when null, so a recreated view reuses the same binding and root.
    private var fragmentBinding: FragmentOriginalsBinding? = null
    
    // Tablets get two columns, phones and TVs one. setSpanSizeLookup only acts in the two-column
    // case.
    private val gridLayoutManager: GridLayoutManager by lazy {
        GridLayoutManager(context, when(getDeviceType(this@OriginalsFragment.context as Context)) {
            DeviceType.TABLET -> 2
            DeviceType.PHONE, DeviceType.TV -> 1
        } )
    }

    // Throws if used before onCreateView has set fragmentBinding.
    private val binding get() = fragmentBinding!!
    // The first use of viewModel evaluates preselectedGenre, which reads the activity intent.
    override val viewModel: OriginalsContract.ViewModel by viewModel<OriginalsViewModel> { parametersOf(preselectedGenre) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Blanks the activity title until the genres observer writes the selected genre's title.
        activity?.findViewById<TextView>(R.id.itemTitle)?.text = ""
        setHasOptionsMenu(true)
        // A genre the launch intent carries is picked as soon as the genres are known. The view
        // model keeps its selection when the fragment is made again, so it is sent only once.
        if (savedInstanceState == null) {
            preselectedGenre?.let { (viewModel as OriginalsViewModel).setAction(OriginalsContract.OriginalsAction.DeeplinkReceived(it)) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (fragmentBinding == null) {
            fragmentBinding = FragmentOriginalsBinding.inflate(inflater, container, false)
            // Gives the layout's binding expressions access to the view model.
            binding.viewModel = viewModel
        }
        return (binding.root)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycleView()
        startCollectingStates()
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, including each return to this screen.
        viewModel.sendScreenEvent()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) = inflater.inflate(R.menu.media_action_bar, menu).also {
        super.onCreateOptionsMenu(menu, inflater)
    }

    // Picking the genre already shown does nothing. Otherwise the grid is emptied first so old
    // items do not stay visible while the new genre loads, and submitData is a suspend call, hence
    // the coroutine.
    override fun onSelectionChanged(item: GenreItem) {
        lifecycleScope.launch {
            if (viewModel.currentGenreShortName != item.shortName) {
                originalsAdapter.submitData(PagingData.empty() )
                viewModel.onGenreSelected(item)
            }
        }
    }

    // Only the genres item is handled here; any other item goes to the default handling.
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if(item.itemId == R.id.genres_menu_item) {
            genresDialog.show()
            true
        }
        else super.onOptionsItemSelected(item)

    override fun listenToEvents() {
        super.listenToEvents()
        // Each new list refreshes the sheet, and the first selected item's title becomes the
        // activity title. With no selected item the title stays as it is.
        viewModel.genres.observe(this ) {
            genresDialog.populate(it)

            it.firstOrNull { item -> item.selected }?.run {
                activity?.findViewById<TextView>(R.id.itemTitle)?.run {
                    text = title
                }
            }
        }
        // The span rule depends on the total count, so it is rebuilt whenever the count changes.
        viewModel.totalItemCount.observe(this ) { setSpanSizeLookup(it)
        }
    }

    private fun startCollectingStates() =
        viewLifecycleOwner.lifecycleScope.launch() {
            // Both collectors stop when the view drops below STARTED and restart when it returns.
            // collectLatest abandons work on a stale value once a newer one arrives.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {

                launch {
                    viewModel.originals.collectLatest {
                        originalsAdapter.submitData(it)
                    }
                }

                launch {
                    originalsAdapter.loadStateFlow.collectLatest {
                            // Only the source refresh state is checked, so loading further pages
                            // does not toggle the flag.
                            viewModel.isLoading.set(it.source.refresh is LoadState.Loading)
                    }
                }
            }
        }

    // Null when there is no activity or extra, the extra is not a ScreenWithPayLoad, or its
    // payload is not a String.
    private fun buildPreselectedGenre() = (activity?.intent?.getSerializableExtra("screenWithPayLoad") as? SplashContract.ScreenWithPayLoad<*>)?.payload as? String

    private fun setupRecycleView() =
        originalsAdapter.run {

            setOnItemClickListener(::onItemClickListener)

            binding.originals.run {
                adapter = originalsAdapter
                layoutManager = gridLayoutManager

                // Uses 0 until the count LiveData has a value, after which the observer in
                // listenToEvents replaces the rule.
                setSpanSizeLookup(viewModel.totalItemCount.value ?: 0)
            }
        }

    // In two-column mode position 0 spans both columns. With 6 items, positions 1 to 4 fill two
    // rows and position 5 is left alone, so an even count also widens the last item. With 5 items,
    // positions 1 to 4 pair off and nothing is widened.
    private fun setSpanSizeLookup(totalItemCount: Int) {
        if (gridLayoutManager.spanCount == 2) {
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int = when {
                    position == 0 -> 2
                    totalItemCount % 2 == 0 && position == totalItemCount - 1 -> 2
                    else -> 1
                }
            }
        }
    }

    // The selection event is sent before any playback or navigation.
    internal fun onItemClickListener(item: OriginalsItem, position: Int) {
        viewModel.sendSelectContentEvent(item, position)

        // A PLAY action starts the playlist whatever the item's type, passing an empty string as
        // the second argument.
        if(item.collectionItem?.action == CollectionItemAction.PLAY.value) {
            viewModel.play(item.collectionItem!!.playlistId, "")
        }
        else {
            // Movies and episodes share one details destination, told apart by the type argument.
            // A video without a collection item does nothing, and neither does any other type.
            when (item.type) {
                CollectionItemType.SERIES -> findNavController().navigate(
                        R.id.series_details_dest,
                        bundleOf("id" to item.id)
                )
                CollectionItemType.MOVIE -> findNavController().navigate(
                        R.id.movie_details_dest,
                        bundleOf("id" to item.id, "type" to DetailsType.MOVIE)
                )
                CollectionItemType.EPISODE -> findNavController().navigate(
                        R.id.movie_details_dest,
                        bundleOf("id" to item.id, "type" to DetailsType.EPISODE)
                )
                CollectionItemType.VIDEO -> item.collectionItem?.let {
                    TrailerPlayerActivityArgs(it.toPlayContent()).launch(activity as Activity)
                }
                else -> {}
            }
        }
    }
}
