/*
 * Contracts for the detail screens: the views expose their navigation args, and the view model
 * extends MediaViewModel with loading, download and queue state plus the actions the screens call.
 */
package com.norrivan.presentation.details

import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData

import com.norrivan.domain.model.MovieDetails
import com.norrivan.presentation.details.movie.MovieDetailsActivityArgs
import com.norrivan.presentation.details.series.SeriesDetailsActivityArgs
import com.norrivan.presentation.downloads.DownloadStatusType

interface DetailsContract {

    interface MovieDetailsView {
        val args: MovieDetailsActivityArgs
    }

    interface SeriesDetailsView {
        val args: SeriesDetailsActivityArgs
    }

    /**
     * Mixes data binding ObservableFields with LiveData for the title and the download status.
     */
    interface ViewModel : MediaViewModel {
        val isDetailsLoading: ObservableField<Boolean>
        val movieDetails: ObservableField<MovieDetails?>
        val movieTitle: LiveData<String>
        val durationMinutes: ObservableField<Int?>
        val downloadStatus: LiveData<DownloadStatusType>
        val downloadVisible: ObservableField<Boolean>
        fun sendScreenEvent()
        fun onAddToQueueClicked()
        fun onRemoveFromQueueClicked()
        fun onDownloadClicked()
        /**
         * Callers that pass only shouldStartPlay get shouldAddToQueue as false.
         */
        fun loadDetails(shouldStartPlay: Boolean, shouldAddToQueue: Boolean = false)
        fun onPlayClicked()
    }

}
