/*
 * Shows the "more like this" list for a series through the base fragment, wiring it to the series
 * view model shared across the activity and copying the series title into the activity's title
 * view.
 */
package com.norrivan.presentation.details.series

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import com.norrivan.presentation.R
import com.norrivan.presentation.core.getDeviceType
import com.norrivan.presentation.details.BaseMoreLikeThisFragment
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

class SeriesMoreLikeThisFragment : BaseMoreLikeThisFragment() {
    private val args: SeriesDetailsActivityArgs by lazy {
        // With no activity or no extras an empty Bundle is parsed instead.
        SeriesDetailsActivityArgs.fromBundle(activity?.intent?.extras ?: Bundle())
    }
    /**
     * Koin's activityViewModel scopes this to the activity, so it shares one SeriesViewModel with
     * the activity's other fragments.
     */
    private val seriesViewModel: SeriesViewModel by activityViewModel {
        // Throws if the fragment is not yet attached when the view model is first created.
        parametersOf(args.id, getDeviceType(context!!))
    }

    override val viewModel: SeriesContract.ViewModel get() = seriesViewModel

    override fun listenToEvents() {
        // Calling super first keeps the base fragment's observers.
        super.listenToEvents()

        viewModel.seriesTitle.observe(
            this,
            Observer {
                // The title view belongs to the activity layout; if it is absent the update is
                // skipped.
                activity
                    ?.findViewById<TextView>(R.id.media_title)
                    ?.text = it
            }
        )
    }
}
