/*
 * Shows a movie's details as swipeable tabs, backed by a view model shared with the hosting
 * activity and built with the movie id, type, device type and this fragment as Koin parameters.
 * onCreate reads the launch action into two flags and starts observing the available tabs. The
 * first tab list seen for each view, from either the observer or the current value read in
 * onViewCreated, builds the pager adapter and the tab mediator. Selecting a tab moves the pager
 * and switches its background and the toolbar between logo and title. The selected position is
 * saved so that background and toolbar can be restored after recreation.
 */
package com.norrivan.presentation.details.movie

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norrivan.domain.model.TabType
import com.norrivan.presentation.R
import com.norrivan.presentation.core.getDeviceType
import com.norrivan.presentation.databinding.FragmentMovieDetailsBinding
import com.norrivan.presentation.details.BaseMovieDetailsViewModel
import com.norrivan.presentation.details.DetailsContract
import com.norrivan.presentation.details.MediaFragment
import com.norrivan.presentation.main.Action
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

class MovieDetailsFragment : MediaFragment() {

    /**
     * Resolved on first use from the host activity, which must implement
     * DetailsContract.MovieDetailsView or the cast throws, so it can only be read once the
     * fragment is attached.
     */
    private val args: MovieDetailsActivityArgs by lazy {
        (activity as DetailsContract.MovieDetailsView).args
    }

    /**
     * Runs when the shared view model is first built, and casts context to non-null, so it also
     * needs an attached fragment.
     */
    private val parametersProducer = {
        parametersOf(
            args.id,
            args.type,
            (context as Context).getDeviceType(),
            this
        )
    }

    // Shared with the hosting activity
    override val viewModel: DetailsContract.ViewModel by activityViewModel<BaseMovieDetailsViewModel>(parameters = parametersProducer)

    /**
     * Non-null means the pager for the current view is already wired, and setTabAdapter then does
     * nothing.
     */
    private var moviesTabAdapter: MovieDetailsStateAdapter? = null
    private lateinit var binding: FragmentMovieDetailsBinding

    /**
     * Taken from the launch action in onCreate and passed to loadDetails on resume.
     */
    private var shouldPlayMovie = false
    private var shouldAddToQueue = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both flags compare against the same action, so at most one of them is true.
        shouldPlayMovie = args.action == Action.PLAY
        shouldAddToQueue = args.action == Action.ADD_TO_MY_LIST
        listenToEvents()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Cleared so that a recreated view gets its own adapter and mediator instead of keeping
        // the one tied to the previous binding.
        moviesTabAdapter = null
        binding = FragmentMovieDetailsBinding.inflate(layoutInflater, container, false)
        binding.apply {
            viewModel = this@MovieDetailsFragment.viewModel
        }
        viewModel.setOrientation(resources.configuration.orientation)
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewCreated to reapply the matching background and toolbar.
        outState.putInt(CURRENT_TAB_POSITION, binding.movieDetailsTabLayout.selectedTabPosition)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no saved state, position 0 is used, giving the transparent background and the logo.
        setTabColorAndToolBar(savedInstanceState?.getInt(CURRENT_TAB_POSITION) ?: 0)
        // Handles a tab list emitted before this view existed. When the observer later delivers
        // the same list, the null check in setTabAdapter makes that call a no-op.
        viewModel.availableTabs.value?.let { setTabAdapter(it) }
    }

    override fun onResume() {
        super.onResume()
        viewModel.sendScreenEvent()
        viewModel.loadDetails(shouldPlayMovie, shouldAddToQueue)
        // Only the play flag is cleared, so playback is requested on the first resume alone, while
        // the add-to-list flag is sent on every resume.
        shouldPlayMovie = false
    }

    private fun listenToEvents() {
        // Observed with the fragment's own lifecycle and registered once in onCreate, so the same
        // observer serves every view this fragment creates.
        viewModel.availableTabs.observe(this) {
            setTabAdapter(it)
        }
    }

    private fun setTabAdapter(tabTypes: List<TabType>) {
        // The adapter is built only once per view, so tab lists emitted later are ignored.
        if (moviesTabAdapter == null) {
            val movieDetailsTabLayout = binding.movieDetailsTabLayout
            val movieDetailsViewPager = binding.movieDetailsViewPager
            moviesTabAdapter =
                MovieDetailsStateAdapter(childFragmentManager, lifecycle, tabTypes)
            movieDetailsViewPager.adapter = moviesTabAdapter
            TabLayoutMediator(
                movieDetailsTabLayout,
                movieDetailsViewPager
            ) { tab, position -> tab.text = moviesTabAdapter?.getPageTitle(position) }.attach()

            movieDetailsTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    setTabColorAndToolBar(tab?.position)
                    // Jumps without a smooth scroll; a null tab falls back to page 0.
                    movieDetailsViewPager.setCurrentItem(tab?.position ?: 0, false)
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }
            })
        }
    }

    private fun setTabColorAndToolBar(tabPosition: Int?) {
        val movieDetailsViewPager = binding.movieDetailsViewPager
        // Only position 0 gets the transparent background and logo. Any other value, including
        // null, takes the else branch; for example, position 2 gives the details background and
        // the title.
        if (tabPosition == 0) {
            movieDetailsViewPager.setBackgroundColor(Color.parseColor(getString(R.string.details_transparent_background)))
            showLogoInToolbar()
        } else {
            movieDetailsViewPager.setBackgroundColor(Color.parseColor(getString(R.string.details_background)))
            showTitleInToolBar()
        }
    }

    companion object {
        private const val CURRENT_TAB_POSITION = "current_tab_position"
    }

}
