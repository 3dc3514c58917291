/*
 * Maps a fixed list of tab types onto ViewPager2 pages, giving each position a title and a new
 * fragment. The item count is the list size. Any type not handled falls back to an empty title and
 * the details tab fragment.
 */
package com.norrivan.presentation.details.movie

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.norrivan.domain.model.TabType

class MovieDetailsStateAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle, private val availableTabs: List<TabType>) :
    FragmentStateAdapter(
        fragmentManager, lifecycle
    ) {

    /**
     * A new instance is created for that tab type on every request.
     */
    private val movieDetailsFragment get() = MovieDetailsTabFragment()
    private val movieCastAndCrewFragment get() = MovieCastAndCrewFragment()
    private val moreLikeThisFragment get() = MovieMoreLikeThisFragment()

    /**
     * Positions outside availableTabs make the index throw. Each title is that TabType's value,
     * and an unlisted type gets an empty string.
     */
    fun getPageTitle(position: Int): String {
        val tabType = availableTabs[position]
        return when (tabType) {
            TabType.DETAILS -> TabType.DETAILS.value
            TabType.CAST_AND_CREW -> TabType.CAST_AND_CREW.value
            TabType.MORE_LIKE_THIS -> TabType.MORE_LIKE_THIS.value
            else -> ""
        }
    }

    /**
     * Each call builds a new fragment through the getters above; for example, with [DETAILS,
     * MORE_LIKE_THIS], position 1 returns a MovieMoreLikeThisFragment.
     */
    override fun createFragment(position: Int): Fragment {
        val tabType = availableTabs[position]
        return when (tabType) {
            TabType.DETAILS -> movieDetailsFragment
            TabType.CAST_AND_CREW -> movieCastAndCrewFragment
            TabType.MORE_LIKE_THIS -> moreLikeThisFragment
            else -> movieDetailsFragment
        }
    }

    override fun getItemCount() = availableTabs.size

}
