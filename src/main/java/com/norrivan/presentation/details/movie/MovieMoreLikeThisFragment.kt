/*
 * Lists similar titles through the shared base fragment and mirrors the movie title into the host
 * activity's title view. It resolves the same activity-scoped movie view model as the details tab,
 * with args read from the activity's intent.
 */
package com.norrivan.presentation.details.movie

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.norrivan.presentation.R
import com.norrivan.presentation.details.BaseMoreLikeThisFragment
import com.norrivan.presentation.details.BaseMovieDetailsViewModel
import com.norrivan.presentation.details.DetailsContract
import com.norrivan.presentation.core.getDeviceType
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

class MovieMoreLikeThisFragment: BaseMoreLikeThisFragment() {

    private val args: MovieDetailsActivityArgs by lazy {
        // Falls back to an empty Bundle when there is no activity or intent extras.
        MovieDetailsActivityArgs.fromBundle(activity?.intent?.extras ?: Bundle())
    }

    /**
     * Same view model type and scope as the details tab, so both fragments share one instance.
     */
    override val viewModel: DetailsContract.ViewModel by activityViewModel<BaseMovieDetailsViewModel> {
        parametersOf(args.id, args.type, getDeviceType(context as Context), this)
    }

    override fun listenToEvents() {
        super.listenToEvents()

        viewModel.movieTitle.observe(this) {
            // Skipped when detached or when the activity lacks the title view.
            activity?.findViewById<TextView>(R.id.media_title)?.text = it
        }
    }
}
