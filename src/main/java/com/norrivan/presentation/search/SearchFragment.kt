/*
 * Runs a search screen where SearchView text of at least three characters is pushed into the view
 * model's search subject, and the view model's paged results are observed and handed to a list
 * adapter. A term passed in the host activity's intent extras is applied once, on the first resume
 * after creation. Tapping a result logs a selection event, hides the keyboard and navigates to a
 * movie, episode or series details destination. Closing the search view finishes the host activity
 * with no transition.
 */
package com.norrivan.presentation.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.FragmentSearchBinding
import com.norrivan.presentationcommon.DetailsType
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SearchFragment : Fragment(), SearchView.OnQueryTextListener {

    private var fragmentBinding: FragmentSearchBinding? = null
    /**
     * Throws if read while fragmentBinding is null; it is set only in onCreateView and never
     * cleared here.
     */
    private val binding get() = fragmentBinding!!

    private val viewModel: SearchContract.ViewModel by viewModel<SearchViewModel>()
    private val searchSkeletonAdapter: SearchSkeletonAdapter by inject()
    private val searchAdapter: SearchAdapter by inject()

    private var searchTerm: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only read here; onResume applies it once the search view exists.
        searchTerm = activity?.intent?.extras?.getString("searchTerm")

        listenToEvents()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // An existing binding is reused, so a recreated view keeps the same views, while the
        // action bar and search setup below still run every time.
        if (fragmentBinding == null) {
            fragmentBinding = FragmentSearchBinding.inflate(inflater, container, false)
            binding.viewModel = viewModel
        }

        setupActionBar()
        setupSearch()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupAdapter()
        setupSkeletonRecyclerView()
    }

    override fun onResume() {
        super.onResume()

        if (searchTerm.isNullOrBlank().not()) {
            // Submitting with true sends the text through onQueryTextChange, which starts a search
            // for three or more characters, and then through onQueryTextSubmit, which hides the
            // keyboard.
            binding.searchView.setQuery(searchTerm, true)
            // Cleared so later resumes do not re-apply the same term over the user's own query.
            searchTerm = null
        }

        viewModel.sendScreenEvent()
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        hideKeyboard()
        binding.searchView.clearFocus()
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Null text falls back to 0, which is below the minimum. For example, "ab" returns false
        // and sends nothing, while "abc" emits "abc" to the subject.
        return if ((newText?.length ?: DEFAULT_SEARCH_TERM_LENGTH) >= MINIM_SEARCH_TERM_LENGTH) {
            newText?.let { viewModel.searchSubject.onNext(it) }
            true
        } else {
            false
        }
    }

    /**
     * This is registered in onCreate with the fragment as owner, so it outlives recreated views.
     * Each set of pages emitted for a term feeds the adapter.
     */
    private fun listenToEvents() {
        // This is registered in onCreate with the fragment as owner, so it outlives recreated
        // views. Each term's pages that are emitted feed the adapter.
        viewModel.searchItems.observe(this) { searchItems ->
            searchAdapter.submitData(lifecycle, searchItems)
        }
    }

    private fun setupActionBar() {
        (activity as AppCompatActivity?)?.let {
            it.setSupportActionBar(binding.toolbar)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            it.supportActionBar?.title = ""
        }
    }

    private fun setupSearch() {
        binding.searchView.apply {
            // Removes the default width cap so the field can span the toolbar.
            maxWidth = Int.MAX_VALUE
            isIconified = false
            clearFocus()
            requestFocusFromTouch()
            setOnQueryTextListener(this@SearchFragment)
            // Closing the search field ends the whole screen instead of collapsing the view.
            setOnCloseListener {
                closeActivity()
                // Returning false leaves the SearchView's own close handling in place.
                false
            }
        }
    }

    private fun setupSkeletonRecyclerView() {
        binding.searchSkeleton.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = searchSkeletonAdapter
        }
    }

    private fun setupAdapter() {
        searchAdapter.setOnItemClickListener(::onItemClickListener)

        binding.searchItems.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = searchAdapter
        }
    }

    private fun onItemClickListener(item: SearchItem, position: Int) {
        // The event is sent before navigation, even for item types that navigate nowhere.
        viewModel.sendSelectContentEvent(position, item.id, item.type)
        navigateToDetails(item.id, item.type)
        hideKeyboard()
    }

    private fun navigateToDetails(id: String, type: CollectionItemType) {
        // Any other item type does nothing, though the click is still logged and the keyboard
        // still hidden.
        when (type) {
            CollectionItemType.MOVIE -> startMovieDetailsActivity(id, DetailsType.MOVIE)
            CollectionItemType.EPISODE -> startMovieDetailsActivity(id, DetailsType.EPISODE)
            CollectionItemType.SERIES -> startSeriesDetailsActivity(id)
            else -> {} // do nothing
        }
    }

    private fun startMovieDetailsActivity(id: String, type: DetailsType) {
        val navController = findNavController()
        val bundle = Bundle().apply {
            putString("id", id)
            putSerializable("type", type)
        }
        navController.navigate(R.id.movie_details_dest, bundle)
    }

    private fun startSeriesDetailsActivity(id: String) {
        val navController = findNavController()
        val bundle = Bundle().apply {
            putString("id", id)
            putSerializable("type", DetailsType.SERIES)
            // Series details always open with season number 0 from this screen.
            putInt("season_number", 0)
        }
        navController.navigate(R.id.series_details_dest, bundle)
    }

    private fun hideKeyboard() {
        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE)
            as InputMethodManager
        // When nothing has focus the token is null, and the call does nothing.
        inputMethodManager.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
    }

    private fun closeActivity() {
        activity?.let {
            it.finish()
            // Zero resources turn off the exit animation for the finished activity.
            it.overridePendingTransition(0, 0)
        }
    }

    companion object {
        /**
         * Used only for null text and kept below the minimum, so null never triggers a search.
         */
        private const val DEFAULT_SEARCH_TERM_LENGTH = 0
        private const val MINIM_SEARCH_TERM_LENGTH = 3
    }

}
