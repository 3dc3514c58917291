/*
 * Shows the details tab of a series screen through a data-bound layout tied to a view model held
 * at activity scope. That view model is keyed by the series id from the host activity's args and
 * by the device type. Each resume sends a details-page screen event, and the series title is
 * copied into the activity's media_title view.
 */
package com.norrivan.presentation.details.series

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norrivan.domain.analytics.EventScreen
import com.norrivan.presentation.R
import com.norrivan.presentation.core.getDeviceType
import com.norrivan.presentation.databinding.FragmentSeriesDetailsTabBinding
import com.norrivan.presentation.details.BaseDetailsFragment
import com.norrivan.presentation.details.DetailsContract

import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

class SeriesDetailsTabFragment : BaseDetailsFragment() {

    private var fragmentBinding: FragmentSeriesDetailsTabBinding? = null
    /**
     * The host activity must implement DetailsContract.SeriesDetailsView, or the cast throws on
     * first access.
     */
    private val args: SeriesDetailsActivityArgs by lazy { (activity as DetailsContract.SeriesDetailsView).args }
    /**
     * The parameters apply only when the activity's store first creates this view model; later
     * lookups return that instance.
     */
    override val viewModel: SeriesContract.ViewModel by activityViewModel<SeriesViewModel> { parametersOf(args.id, getDeviceType(context as Context)) }

    /**
     * Valid only after onCreateView has set fragmentBinding; it throws while that is null.
     */
    private val binding get() = fragmentBinding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentBinding = FragmentSeriesDetailsTabBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        viewModel.sendScreenEvent(EventScreen.SHOW_DETAILS_PAGE)
    }

    override fun listenToEvents() {
        super.listenToEvents()
        // This writes into a view owned by the activity, not this fragment's layout, and does
        // nothing if either the activity or the view is missing.
        viewModel.seriesTitle.observe(this) { seriesTitle ->
            activity?.findViewById<TextView>(R.id.media_title)?.text = seriesTitle
        }
    }
}
