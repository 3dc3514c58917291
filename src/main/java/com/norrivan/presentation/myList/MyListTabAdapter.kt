/*
 * Supplies the fragments and titles for the My List pager: Queue, History and, once showDownloads
 * is called, Downloads. Positions map to pages by constant, and any position other than queue or
 * downloads falls through to History, so position 1 is History. The tab count starts at two and
 * only grows to three through showDownloads, which then notifies the pager so it adds the third
 * page.
 */
package com.norrivan.presentation.myList

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.norrivan.presentation.myList.download.DownloadFragment
import com.norrivan.presentation.myList.history.HistoryFragment
import com.norrivan.presentation.myList.queue.QueueFragment

/**
 *
 * My List Tab Adapter is responsible to create particular Fragment
 * and provide fragment instance load the fragment
 * */
class MyListTabAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var tabsCount = MY_LIST_TABS_COUNT_WITHOUT_DOWNLOADS

    override fun getItem(position: Int): Fragment {
        return when (position) {
            QUEUE_POSITION -> QueueFragment()
            DOWNLOADS_POSITION -> DownloadFragment()
            else -> HistoryFragment()
        }
    }

    override fun getCount(): Int {
        return tabsCount
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            QUEUE_POSITION -> QUEUE
            DOWNLOADS_POSITION -> DOWNLOADS
            else -> HISTORY
        }
    }

    fun showDownloads() {
        tabsCount = MY_LIST_TABS_COUNT_WITH_DOWNLOADS
        notifyDataSetChanged()
    }

    companion object {
        private const val MY_LIST_TABS_COUNT_WITHOUT_DOWNLOADS = 2
        private const val MY_LIST_TABS_COUNT_WITH_DOWNLOADS = 3
        private const val QUEUE_POSITION = 0
        /**
         * Downloads sits at the last position, 2, so it is reachable only after the count rises to
         * three.
         */
        private const val DOWNLOADS_POSITION = 2
        private const val QUEUE = "Queue"
        private const val HISTORY = "History"
        private const val DOWNLOADS = "Downloads"
    }
}
