/*
 * Hosts a pager with queue, history and downloads tabs and chooses which one is shown based on
 * LiveData from the view model. Observers are registered in onCreate with the fragment as owner.
 * The first shouldShowDownloads emission picks the starting tab from the launching intent's deep
 * link, and later emissions restore the last selected tab. Losing connectivity forces the
 * downloads tab. Each resume refreshes the queue and history view models.
 */
package com.norrivan.presentation.myList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.norrivan.presentation.R
import com.norrivan.presentation.core.NotificationService
import com.norrivan.presentation.databinding.FragmentMyListBinding
import com.norrivan.presentation.myList.history.HistoryContract
import com.norrivan.presentation.myList.history.HistoryViewModel
import com.norrivan.presentation.myList.queue.QueueContract
import com.norrivan.presentation.myList.queue.QueueViewModel
import com.norrivan.presentation.splash.SplashContract
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class MyListFragment : Fragment() {
    /**
     * Kept across view recreation, because onCreateView inflates only while this is unset and
     * otherwise returns the same root view.
     */
    private lateinit var fragmentBinding: FragmentMyListBinding
    private val binding get() = fragmentBinding

    private val myListTabAdapter: MyListTabAdapter by lazy {
        // Built with childFragmentManager, so the tab pages belong to this fragment's own fragment
        // manager.
        MyListTabAdapter(childFragmentManager)
    }

    private val myListViewModel: MyListContract.ViewModel by viewModel<MyListViewModel>()
    /**
     * Scoped to the host activity, so this state outlives this fragment's instance.
     */
    private val queueViewModel: QueueContract.ViewModel by activityViewModel<QueueViewModel>()
    private val historyViewModel: HistoryContract.ViewModel by activityViewModel<HistoryViewModel>()
    private val notificationService by inject<NotificationService>()
    /**
     * Starts as true until the first hasInternetConnection emission arrives; setTabAdapter reads
     * it to decide whether the requested tab may be shown.
     */
    private var isConnectedToInternet = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listenToEvents()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        if (!::fragmentBinding.isInitialized) {
            fragmentBinding = FragmentMyListBinding.inflate(inflater, container, false)
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Passes the page currently shown, which is the pager's own index and not the stored
        // selectedTabPosition.
        myListViewModel.handleOnResume(binding.viewPager.currentItem)
        queueViewModel.refresh()
        historyViewModel.refresh()
    }

    /**
     * When offline the requested position is ignored: asking for 1 (history) while disconnected
     * shows page 2 (downloads).
     */
    private fun setTabAdapter(position: Int) {
        binding.viewPager.adapter = myListTabAdapter
        binding.viewPager.addOnPageChangeListener(
                TabLayout.TabLayoutOnPageChangeListener(binding.myListTabLayout)
        )
        binding.myListTabLayout.setupWithViewPager(binding.viewPager)
        binding.myListTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                myListViewModel.sendScreenEvent(tab.position)
                // Stored so that later shouldShowDownloads emissions reopen this tab through
                // setTabAdapter.
                myListViewModel.selectedTabPosition = tab.position
            }

        })

        binding.viewPager.currentItem = if (isConnectedToInternet) position else DOWNLOADS_TAB
    }

    private fun listenToEvents() {
        myListViewModel.navigateToLanding.observe(
            this,
            Observer<Boolean> {
                // Returns to the landing screen by selecting home in the activity's bottom
                // navigation; does nothing if there is no activity or no such view.
                activity?.let {
                    it.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.selectedItemId =
                        R.id.home
                }
            }
        )

        myListViewModel.shouldShowDownloads.observe(
                this,
                Observer {
                    // Downloads are only ever added here, so a false emission does not remove
                    // them.
                    if (it) myListTabAdapter.showDownloads()
                    // The deep link is read only once per view model; after that the stored
                    // selection is used.
                    if (!myListViewModel.deeplinkHandled) {
                        checkForDeeplink(it)
                    } else
                        setTabAdapter(myListViewModel.selectedTabPosition)
                }
        )

        myListViewModel.hasInternetConnection.observe(
                this,
                Observer {
                    // Stored before branching, so a later setTabAdapter call also respects the
                    // offline state.
                    isConnectedToInternet = it
                    if (isConnectedToInternet)
                        notificationService.showToast(R.string.online)
                    else
                        selectDownloadsTab()
                }
        )
    }

    private fun selectDownloadsTab() {
        binding.viewPager.currentItem = DOWNLOADS_TAB
    }

    // Picks the initial tab from the deep link the activity was started with
    private fun checkForDeeplink(hasDownloads :Boolean) {
        // Null when the fragment has no activity or the intent carries no payload extra.
        val screenWithPayLoad: SplashContract.ScreenWithPayLoad<*>? =
                activity?.intent?.getSerializableExtra("screenWithPayLoad") as SplashContract.ScreenWithPayLoad<*>?

        myListViewModel.selectedTabPosition = when (screenWithPayLoad?.screen) {
            SplashContract.DeeplinkScreen.QUEUE -> QUEUE_TAB
            SplashContract.DeeplinkScreen.HISTORY -> HISTORY_TAB
            SplashContract.DeeplinkScreen.DOWNLOADS -> {
                if (hasDownloads) DOWNLOADS_TAB
                else QUEUE_TAB
            }
            else -> QUEUE_TAB
        }
        setTabAdapter(myListViewModel.selectedTabPosition)
        // Set after the tab is applied, so later emissions skip deep-link handling.
        myListViewModel.deeplinkHandled = true
    }

    companion object {
        /**
         * Pager page indexes used when selecting a tab.
         */
        private const val DOWNLOADS_TAB = 2
        private const val HISTORY_TAB = 1
        private const val QUEUE_TAB = 0
    }
}
