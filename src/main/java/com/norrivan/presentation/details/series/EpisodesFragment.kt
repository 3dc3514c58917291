/*
 * Shows a series' seasons as tabs and the chosen season's episodes as a list, driven by a view
 * model shared across the activity. onCreateView builds the binding, subscribes to the seasons and
 * selected-episodes LiveData, and installs the list adapter. When seasons arrive, the tabs are
 * rebuilt, the matching tab is selected, and the view model is told which season is current. The
 * view model then publishes that season's episodes, and the observer hands them to the adapter.
 * Tab taps by the user feed the same selectSeason call.
 */
package com.norrivan.presentation.details.series

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.norrivan.domain.model.series.Season
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.presentation.R
import com.norrivan.presentation.core.PlayableFragment
import com.norrivan.presentation.core.getDeviceType
import com.norrivan.presentation.databinding.FragmentEpisodesBinding
import com.google.android.material.tabs.TabLayout
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

class EpisodesFragment(private val preselectedSeason: Int = 0) : PlayableFragment(),
    TabLayout.OnTabSelectedListener {
    /**
     * Read lazily from the host activity's intent extras, using an empty Bundle when the intent
     * has none.
     */
    private val args: SeriesDetailsActivityArgs by lazy {
        SeriesDetailsActivityArgs.fromBundle(activity?.intent?.extras ?: Bundle())
    }

    /**
     * Activity-scoped, so every fragment in the same activity that asks for it shares one
     * SeriesViewModel built with the series id and device type.
     */
    override val viewModel: SeriesContract.ViewModel by activityViewModel<SeriesViewModel> {
        parametersOf(
            args.id,
            (context as Context).getDeviceType()
        )
    }

    /**
     * Holds the selected tab's tag as an int, or 0 when the tag doesn't parse.
     */
    private var selectedSeasonId: Int = 0

    private var fragmentBinding: FragmentEpisodesBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = fragmentBinding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fragmentBinding = FragmentEpisodesBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel
        // LiveData only delivers once the view lifecycle is started, so the adapter that
        // setBinding installs is in place before the episodes observer runs.
        setupListeners()
        setBinding()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layout = view.findViewById<ViewGroup>(R.id.episodes_layout)!!
        // Keeps layout-change animations inside episodes_layout from also animating its parent
        // containers.
        layout.layoutTransition.setAnimateParentHierarchy(false)
    }

    override fun onResume() {
        super.onResume()
        viewModel.sendScreenEvent(EventScreen.EPISODE_DETAILS_PAGE)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            // The tag must be a String or the cast throws; for example "12" yields 12 and "abc"
            // yields 0.
            selectedSeasonId = (tab.tag as String).toIntOrNull() ?: 0
            viewModel.selectSeason(tab.tag as String, tab.position)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
    }

    private fun setBinding() {
        binding.episodes.apply {
            // The list itself never scrolls vertically.
            layoutManager = object : LinearLayoutManager(this@EpisodesFragment.context) {
                override fun canScrollVertically() = false
            }
        }
        binding.episodes.adapter = EpisodesAdapter()
        binding.episodes.itemAnimator = DefaultItemAnimator()
    }

    private fun setupListeners() {
        viewModel.seasons.observe(
            viewLifecycleOwner
        ) { seasonList ->
            setupSeasonTabs(seasonList)
        }
        viewModel.selectedSeasonEpisodes.observe(
            viewLifecycleOwner
        ) { episodes -> (binding.episodes.adapter as EpisodesAdapter).setEpisodes(episodes) }
    }

    private fun setupSeasonTabs(seasonList: List<Season>) {
        // Clearing the tabs first avoids duplicate tabs when the seasons list is emitted again.
        binding.seasonTabLayout.removeAllTabs()
        binding.seasonTabLayout.addOnTabSelectedListener(this)
        seasonList.forEachIndexed { index, season ->
            val selectSeasonTab =
                viewModel.selectedSeasonTab == index || season.number == preselectedSeason
            binding.seasonTabLayout.addTab(
                binding.seasonTabLayout.newTab().setText(season.title)
                    .setTag(season.id), selectSeasonTab
            )
            if (selectSeasonTab) {
                viewModel.selectSeason(season.id, index)
            }
        }
    }
}
