/*
 * Shows a paged grid of movies for one genre, with the view model and both adapters supplied by
 * Koin. onCreate reads an optional genre from the activity intent, observes the genre list to fill
 * the bottom sheet and the title, and forwards that genre to the view model once. onViewCreated
 * sizes both grids, attaches the adapters and, while the view is STARTED, feeds the view model's
 * paging data into the adapter and the adapter's refresh state back into isLoading. Picking a new
 * genre empties the list before the view model loads it, and tapping a movie opens its details.
 */
package com.norrivan.presentation.movies

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.recyclerview.widget.GridLayoutManager
import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.FragmentMoviesBinding
import com.norrivan.presentationcommon.DetailsType
import com.norrivan.presentation.genres.GenreChangedListener
import com.norrivan.presentation.genres.GenreItem
import com.norrivan.presentation.genres.GenresBottomSheet
import com.norrivan.presentation.splash.SplashContract
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class MoviesFragment : Fragment(), GenreChangedListener {

    /**
     * Lazy so the intent is read on first use, which happens when the viewModel delegate builds
     * its parameters. Null when the extra is missing, is not a ScreenWithPayLoad, or its payload
     * is not a String.
     */
    private val preselectedGenre: String? by lazy { buildPreselectedGenre() }

    private var fragmentBinding: FragmentMoviesBinding? = null
    /**
     * Throws if read before onCreateView has inflated the binding.
     */
    private val binding get() = fragmentBinding!!

    internal val viewModel: MoviesContract.ViewModel by viewModel<MoviesViewModel> { parametersOf(preselectedGenre) }

    /**
     * The unchecked cast needs the fragment to be attached when the sheet is first built, on a
     * genres emission or a menu tap.
     */
    private val genresDialog by lazy { GenresBottomSheet(context as Context, this) }

    internal val moviesAdapter: MoviesAdapter by inject()
    private val moviesSkeletonAdapter: MoviesSkeletonAdapter by inject()

    /**
     * Two managers are needed because one LayoutManager can serve only one RecyclerView. Both
     * start at the phone span, and setGridLayoutManager corrects them.
     */
    private val gridLayoutManager by lazy { GridLayoutManager(context, PHONE_SPAN_COUNT) }
    private val skeletonGridLayoutManager by lazy { GridLayoutManager(context, PHONE_SPAN_COUNT) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.findViewById<TextView>(R.id.item_title)?.text = ""

        // Needed for onCreateOptionsMenu to be called, which adds the genres menu item.
        setHasOptionsMenu(true)
        listenToEvents()
        // A genre the launch intent carries is picked as soon as the genres are known. The view
        // model keeps its selection when the fragment is made again, so it is sent only once.
        if (savedInstanceState == null) {
            preselectedGenre?.let { (viewModel as MoviesViewModel).setAction(MoviesContract.MoviesAction.DeeplinkReceived(it)) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.media_action_bar, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = run {
        // The binding is inflated only once and its root is returned on later calls, so a
        // recreated view reuses the same hierarchy. lifecycleOwner is set on every call, to the
        // lifecycle of the view being created.
        if (fragmentBinding == null) {
            fragmentBinding = FragmentMoviesBinding.inflate(inflater, container, false)
            binding.viewModel = viewModel
        }
        binding.lifecycleOwner = viewLifecycleOwner

        binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle()

        val orientation = context?.resources?.configuration?.orientation
        setGridLayoutManager(orientation)

        setupRecycleView()
        setupSkeletonRecycleView()

        startCollectingStates()

        // Keeps the layout transitions of movies_layout from animating its ancestors. The !!
        // throws if the inflated layout has no view with that id.
        view.findViewById<ViewGroup>(R.id.movies_layout)!!.layoutTransition.setAnimateParentHierarchy(
            false
        )
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including a return from the details screen.
        viewModel.sendScreenEvent()
    }

    override fun onOptionsItemSelected(item: MenuItem) = run {
        if (item.itemId == R.id.genres_menu_item) {
            genresDialog.show()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Launched in the view's scope because submitData suspends. Picking the genre that is already
     * current does nothing, so the list is not reloaded.
     */
    override fun onSelectionChanged(item: GenreItem) {
        viewLifecycleOwner.lifecycleScope.launch {
            if (viewModel.currentGenreShortName != item.shortName) {
                // Clear the current list before loading the newly selected genre
                moviesAdapter.submitData(PagingData.empty())
                viewModel.onGenreSelected(item)
            }
        }
    }

    /**
     * Reached only when the activity handles the change itself, so the spans are recomputed
     * without rebuilding the view.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setGridLayoutManager(newConfig.orientation)
    }

    private fun listenToEvents() {
        // Tied to the fragment's lifecycle rather than the view's, so the observer survives view
        // recreation. setTitle covers a view that is rebuilt after the genres have already
        // arrived.
        viewModel.genres.observe(this) { genres ->
            genresDialog.populate(genres)
            genres.firstOrNull { it.selected }?.also {
                activity?.findViewById<TextView>(R.id.itemTitle)?.text = it.title
            }
        }
    }

    private fun startCollectingStates() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors are cancelled when the view drops below STARTED and restarted when
            // it returns. collectLatest drops an unfinished submitData when newer paging data
            // arrives.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.movies.collectLatest { movies ->
                        moviesAdapter.submitData(movies)
                    }
                }

                launch {
                    // Only the source refresh counts, so loading a further page while scrolling
                    // leaves isLoading false.
                    moviesAdapter.loadStateFlow.collectLatest { loadStates ->
                        viewModel.isLoading.set(loadStates.source.refresh is LoadState.Loading)
                    }
                }
            }
        }
    }

    private fun setupRecycleView() {
        moviesAdapter.setOnItemClickListener { item: MovieItem, position: Int ->
            onItemClickListener(item, position)
        }
        binding.movies.adapter = moviesAdapter
    }

    private fun setupSkeletonRecycleView() {
        binding.moviesSkeleton.adapter = moviesSkeletonAdapter
    }

    /**
     * Phones always get 2 columns. Tablets get 4 in landscape and 3 otherwise, which includes a
     * null orientation. Without a context, isPhone falls back to false and the tablet spans apply.
     */
    private fun setGridLayoutManager(orientation: Int?) {
        val isPhone = context?.resources?.getBoolean(R.bool.isPhone) ?: false

        val spanCount = if (isPhone) {
            PHONE_SPAN_COUNT
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            TABLET_LANDSCAPE_SPAN_COUNT
        } else {
            TABLET_PORTRAIT_SPAN_COUNT
        }

        gridLayoutManager.spanCount = spanCount
        skeletonGridLayoutManager.spanCount = spanCount

        binding.movies.layoutManager = gridLayoutManager
        binding.moviesSkeleton.layoutManager = skeletonGridLayoutManager
    }

    internal fun onItemClickListener(
        item: MovieItem,
        position: Int
    ) = run {
        // The analytics event is sent before navigating, with the tapped position and id. The
        // destination receives the movie id under "id" and DetailsType.MOVIE under "type".
        viewModel.sendSelectContentEvent(position, item.id)

        findNavController().navigate(
            R.id.movie_details_dest,
            Bundle().apply {
                putString("id", item.id)
                putSerializable("type", DetailsType.MOVIE)
            }
        )

        Unit
    }

    private fun buildPreselectedGenre() =
        (activity?.intent?.getSerializableExtra("screenWithPayLoad") as? SplashContract.ScreenWithPayLoad<*>)?.payload as? String

    private fun setTitle() {
        viewModel.genres.value?.firstOrNull { it.selected }?.also {
            activity?.findViewById<TextView>(R.id.itemTitle)?.text = it.title
        }
    }

    companion object {
        private const val PHONE_SPAN_COUNT = 2
        private const val TABLET_LANDSCAPE_SPAN_COUNT = 4
        private const val TABLET_PORTRAIT_SPAN_COUNT = 3
    }
}
