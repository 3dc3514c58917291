/*
 * Supplies the ViewPager2 pages for a series details screen from an ordered list of tab types.
 * Each position indexes availableTabs to choose both its title and its fragment, so the page count
 * is the list size. Every requested page is a new fragment, and only the episodes page receives
 * preselectedSeason.
 */
package com.norrivan.presentation.details.series

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.norrivan.domain.model.TabType

class SeriesDetailsStateAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val preselectedSeason: Int,
    private val availableTabs: List<TabType>
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Each tab fragment is built anew every time its tab is requested; no instance is handed
     * back twice.
     */
    private val seriesDetailsFragment get() = SeriesDetailsTabFragment()
    private val episodesFragment get() = EpisodesFragment(preselectedSeason)
    private val seriesCastAndCrewFragment get() = SeriesCastAndCrewFragment()
    private val moreLikeThisFragment get() = SeriesMoreLikeThisFragment()

    /**
     * The title is the tab type's own value. With availableTabs [DETAILS, EPISODES], position 1
     * gives EPISODES.value, and a position outside the list throws.
     */
    fun getPageTitle(position: Int) = when (availableTabs[position]) {
        TabType.DETAILS -> TabType.DETAILS.value
        TabType.EPISODES -> TabType.EPISODES.value
        TabType.CAST_AND_CREW -> TabType.CAST_AND_CREW.value
        TabType.MORE_LIKE_THIS -> TabType.MORE_LIKE_THIS.value
    }

    /**
     * This uses the same index lookup as getPageTitle, so the title and the page at one position
     * always belong to the same tab.
     */
    override fun createFragment(position: Int): Fragment = when (availableTabs[position]) {
        TabType.DETAILS -> seriesDetailsFragment
        TabType.EPISODES -> episodesFragment
        TabType.CAST_AND_CREW -> seriesCastAndCrewFragment
        TabType.MORE_LIKE_THIS -> moreLikeThisFragment
    }

    override fun getItemCount(): Int = availableTabs.size

}
