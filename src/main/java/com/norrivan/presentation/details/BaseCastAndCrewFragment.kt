/*
 * Base fragment that shows a view model's cast and crew as two vertical lists and opens search for
 * a person when an entry is tapped. Subclasses supply the MediaViewModel and subscribe to their
 * own events in listenToEvents, which runs once from onCreate before any view exists. Each time a
 * view is created, the binding is inflated and given the view model. Both lists are then
 * configured and bound to the cast and crew LiveData for the lifetime of that view.
 */
package com.norrivan.presentation.details

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.FragmentCastAndCrewBinding

abstract class BaseCastAndCrewFragment : Fragment() {

    abstract val viewModel: MediaViewModel
    /**
     * Reassigned on every cast emission, so only the latest adapter is kept.
     */
    private lateinit var castAdapter: PeopleAdapter
    private lateinit var crewAdapter: PeopleAdapter
    abstract fun listenToEvents()

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var fragmentBinding: FragmentCastAndCrewBinding? = null
    private val binding
        get() = fragmentBinding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listenToEvents()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Keeps an existing binding if onCreateView runs again before onDestroyView has cleared
        // it.
        if (fragmentBinding == null) {
            fragmentBinding =
                FragmentCastAndCrewBinding.inflate(inflater, container, false)
            binding.viewModel = viewModel
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCastAndCrew()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
    }

    private fun setCastAndCrew() {
        binding.castList.apply {
            setLayout(this, this@BaseCastAndCrewFragment.context as Context)
            // Each emission builds a fresh adapter, and a null list is shown as empty.
            viewModel.cast.observe(viewLifecycleOwner) { castList ->
                castAdapter =
                    PeopleAdapter(this@BaseCastAndCrewFragment.context as Context, castList ?: emptyList())
                castAdapter.setOnItemClickListener { navigateToSearch(it) }
                adapter = castAdapter
            }
        }
        binding.crewList.apply {
            setLayout(this, this@BaseCastAndCrewFragment.context as Context)
            viewModel.crew.observe(viewLifecycleOwner) { crewList ->
                crewAdapter =
                    PeopleAdapter(this@BaseCastAndCrewFragment.context as Context, crewList ?: emptyList(), 1)
                crewAdapter.setOnItemClickListener { navigateToSearch(it) }
                adapter = crewAdapter
            }
        }
    }

    private fun setLayout(recyclerView: RecyclerView, context: Context) {
        val dividerItemDecoration =
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // If the divider drawable cannot be loaded, the decoration keeps its default divider.
        ContextCompat.getDrawable(context, R.drawable.people_divider)?.run {
            dividerItemDecoration.setDrawable(this)
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.addItemDecoration(dividerItemDecoration)
    }

    /**
     * Tapping any cast or crew entry passes that person's name to the search destination under
     * "searchTerm".
     */
    internal fun navigateToSearch(personName: String) {
        val navigator = findNavController()
        val args = bundleOf("searchTerm" to personName)
        navigator.navigate(R.id.search_dest, args)
    }
}
