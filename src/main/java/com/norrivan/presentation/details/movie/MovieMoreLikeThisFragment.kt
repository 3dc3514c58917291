package com.norrivan.presentation.details.movie

import android.content.Context
import android.os.Bundle
import com.norrivan.presentation.databinding.MediaToolbarContentBinding
import com.norrivan.presentation.details.BaseMoreLikeThisFragment
import com.norrivan.presentation.details.BaseMovieDetailsViewModel
import com.norrivan.presentation.details.DetailsContract
import com.norrivan.presentation.core.getDeviceType
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

class MovieMoreLikeThisFragment: BaseMoreLikeThisFragment() {

    private val args: MovieDetailsActivityArgs by lazy {
        // Missing activity or extras fall back to an empty Bundle instead of casting the host.
        MovieDetailsActivityArgs.fromBundle(activity?.intent?.extras ?: Bundle())
    }

    override val viewModel: DetailsContract.ViewModel by activityViewModel<BaseMovieDetailsViewModel> {
        parametersOf(args.id, args.type, getDeviceType(context as Context), this)
    }

    private lateinit var mediaToolbarBinding: MediaToolbarContentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated once without a parent; must happen before the title observer writes to it.
        mediaToolbarBinding = MediaToolbarContentBinding.inflate(layoutInflater)
    }

    override fun listenToEvents() {
        super.listenToEvents()

        viewModel.movieTitle.observe(this) {
            mediaToolbarBinding.mediaTitle.text = it
        }
    }
}
