/*
 * Shows cast and crew on a movie details screen, using the view model shared with the host
 * activity, and copies the movie title into the activity's title view whenever it changes.
 */
package com.norrivan.presentation.details.movie

import android.content.Context
import android.widget.TextView

import com.norrivan.presentation.core.getDeviceType
import com.norrivan.presentation.details.BaseCastAndCrewFragment
import com.norrivan.presentation.details.BaseMovieDetailsViewModel
import com.norrivan.presentation.details.DetailsContract

import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

class MovieCastAndCrewFragment : BaseCastAndCrewFragment() {

    /**
     * Lazy, so the host activity is read only on first use after attachment. A host that does not
     * implement MovieDetailsView fails the cast with an exception.
     */
    private val args: MovieDetailsActivityArgs by lazy {
        (activity as DetailsContract.MovieDetailsView).args
    }

    /**
     * Scoped to the activity, so this fragment shares its view model instance. The parameters only
     * take effect if that instance is first created here.
     */
    override val viewModel: DetailsContract.ViewModel by activityViewModel<BaseMovieDetailsViewModel> {
        parametersOf(args.id, args.type, (context as Context).getDeviceType(), this)
    }

    override fun listenToEvents() {
        this.viewModel.movieTitle.observe(this) {
            // The safe calls skip the update when the fragment has no activity or the layout has
            // no view with that id.
            activity?.findViewById<TextView>(com.norrivan.presentation.R.id.media_title)?.text = it
        }
    }
}
