/*
 * Shows a series' details as a tab pager tied to a view model shared with the host activity,
 * configured from the activity's intent arguments. onCreate reads the season number and requested
 * action, chooses the skeleton type and starts observing the view model, and each onResume reloads
 * the series. The first list of available tabs builds the pager adapter, and the first series
 * emission starts playback when the intent asked for it. Tab selection sets the pager background
 * colour and whether the toolbar shows a logo or the title.
 */
package com.norrivan.presentation.details.series

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norrivan.domain.model.TabType
import com.norrivan.presentation.R
import com.norrivan.presentation.core.getDeviceType
import com.norrivan.presentation.databinding.FragmentSeriesDetailsBinding
import com.norrivan.presentation.details.MediaFragment
import com.norrivan.presentation.main.Action
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

internal class SeriesDetailsFragment : MediaFragment() {

    /**
     * Read lazily because the activity, and so its intent, is only reachable once the fragment is
     * attached; with no extras an empty Bundle is parsed instead.
     */
    private val args: SeriesDetailsActivityArgs by lazy {
        return@lazy activity?.intent?.extras?.let { bundle ->
            SeriesDetailsActivityArgs.fromBundle(bundle)
        } ?: SeriesDetailsActivityArgs.fromBundle(Bundle())
    }

    companion object {
        /**
         * Pager page index of the episodes tab, used when a season number is given.
         */
        const val EPISODE_INDEX = 1
        private const val CURRENT_TAB_POSITION = "current_tab_position"
    }

    private lateinit var binding: FragmentSeriesDetailsBinding
    private var seriesAdapter: SeriesDetailsStateAdapter? = null
    private var seasonNumber = 0
    private var shouldStartPlayFlow = false

    /**
     * Scoped to the activity, so the fragment shares one view model instance with its host; the
     * series id and device type are passed as creation parameters.
     */
    override val viewModel: SeriesContract.ViewModel by activityViewModel<SeriesViewModel> {
        parametersOf(args.id, getDeviceType(context!!))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        seasonNumber = args.seasonNumber
        shouldStartPlayFlow = args.action == Action.PLAY
        setLoadingType()
        listenToEvents()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSeriesDetailsBinding.inflate(layoutInflater, container, false).apply {
            viewModel = this@SeriesDetailsFragment.viewModel
        }
        viewModel.setOrientation(resources.configuration.orientation)
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the tab position is saved; onViewCreated reads it back to restore the background
        // colour and toolbar mode.
        outState.putInt(CURRENT_TAB_POSITION, binding.seriesDetailsTabLayout.selectedTabPosition)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val savedSelectedTabPosition = savedInstanceState?.getInt(CURRENT_TAB_POSITION) ?: 0
        setTabColorAndToolBar(savedSelectedTabPosition)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so postFetchingSeries may emit more than once per fragment.
        viewModel.loadSeries()
    }

    private fun setLoadingType() {
        viewModel.setLoadingType(
            if (args.seasonNumber > 0) SeriesContract.LoadType.EPISODES_SKELETON
            else SeriesContract.LoadType.DETAILS_SKELETON
        )
    }

    private fun listenToEvents() {
        viewModel.postFetchingSeries.observe(this) {
            if (shouldStartPlayFlow) {
                viewModel.startSeriesPlayFlow(it, seasonNumber)
                // Cleared after the first emission so that reloads on later resumes do not restart
                // playback.
                shouldStartPlayFlow = false
            }
        }
        viewModel.availableTabs.observe(this) {
            setTabAdapter(it)
        }
    }

    private fun setTabAdapter(tabTypes: List<TabType>) {
        // The adapter is built once; later availableTabs emissions leave the existing tabs
        // unchanged.
        if (seriesAdapter == null) {
            binding.apply {
                val tabLayout = seriesDetailsTabLayout
                val viewPager = seriesDetailsViewPager

                seriesAdapter = SeriesDetailsStateAdapter(
                    childFragmentManager,
                    lifecycle,
                    seasonNumber,
                    tabTypes
                )
                viewPager.adapter = seriesAdapter
                TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                    tab.text = seriesAdapter?.getPageTitle(position)
                }.attach()

                tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        setTabColorAndToolBar(tab?.position)
                        viewPager.setCurrentItem((tab?.position ?: 0), false)
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {}
                    override fun onTabUnselected(tab: TabLayout.Tab?) {}
                })

                if (seasonNumber > 0) {
                    // A given season opens straight on the episodes tab
                    viewPager.setCurrentItem(EPISODE_INDEX, false)
                }
            }
        }
    }

    private fun setTabColorAndToolBar(tabPosition: Int?) {
        binding.apply {
            val tabsViewPager = seriesDetailsViewPager
            // Position 0 gets a transparent backdrop and position 1, the episodes tab, a solid
            // one, both with the logo; any other position, or a null tab, shows the title instead.
            when (tabPosition) {
                0 -> {
                    tabsViewPager.setBackgroundColor(Color.parseColor(getString(R.string.details_transparent_background)))
                    showLogoInToolbar()
                }
                1 -> {
                    tabsViewPager.setBackgroundColor(Color.parseColor(getString(R.string.details_background)))
                    showLogoInToolbar()
                }
                else -> {
                    tabsViewPager.setBackgroundColor(Color.parseColor(getString(R.string.details_background)))
                    showTitleInToolBar()
                }
            }
        }
    }
}
