/*
 * Cast-and-crew screen for a series, reusing BaseCastAndCrewFragment with the activity-scoped
 * SeriesViewModel. It takes the series id from the host activity's args and copies the series
 * title into the activity's media_title view whenever the title changes.
 */
package com.norrivan.presentation.details.series

import android.content.Context
import android.widget.TextView
import com.norrivan.presentation.R
import com.norrivan.presentation.core.getDeviceType
import com.norrivan.presentation.details.BaseCastAndCrewFragment
import com.norrivan.presentation.details.DetailsContract
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

class SeriesCastAndCrewFragment : BaseCastAndCrewFragment() {
    /**
     * Requires the host activity to implement DetailsContract.SeriesDetailsView; otherwise the
     * cast throws on first access.
     */
    private val args: SeriesDetailsActivityArgs by lazy {
        (activity as DetailsContract.SeriesDetailsView).args
    }

    override val viewModel: SeriesContract.ViewModel by activityViewModel<SeriesViewModel> {
        parametersOf(
            args.id,
            (context as Context).getDeviceType()
        )
    }

    override fun listenToEvents() {
        // The fragment itself is the lifecycle owner here, and the title is set only if the
        // activity has a media_title TextView.
        viewModel.seriesTitle.observe(this) { title ->
            activity?.findViewById<TextView>(R.id.media_title)
                ?.let { view ->
                    view.text = title
                }
        }
    }
}
