/*
 * Shows the movie details tab: it inflates a data-bound layout, hands it a view model scoped to
 * the hosting activity, and relabels the download button as download status changes. It also
 * copies the movie title into a title view that belongs to the activity. Arguments come from the
 * host activity, so the view model and args are only usable once the fragment is attached. The
 * binding exists only between onCreateView and onDestroyView.
 */
package com.norrivan.presentation.details.movie

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import com.norrivan.presentation.R
import com.norrivan.presentation.core.getDeviceType
import com.norrivan.presentation.databinding.FragmentMovieDetailsTabBinding
import com.norrivan.presentation.details.BaseDetailsFragment
import com.norrivan.presentation.details.BaseMovieDetailsViewModel
import com.norrivan.presentation.details.DetailsContract
import com.norrivan.presentation.details.MediaViewModel
import com.norrivan.presentation.downloads.DownloadStatusType
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

class MovieDetailsTabFragment : BaseDetailsFragment() {

    /**
     * Scoped to the activity, so other fragments asking for BaseMovieDetailsViewModel get the same
     * instance, and Koin uses these parameters only when that instance is first created.
     */
    override val viewModel: DetailsContract.ViewModel by activityViewModel<BaseMovieDetailsViewModel> {
        // The cast throws if the fragment is not attached, since context is then null.
        parametersOf(args.id, args.type, getDeviceType(context as Context), this)
    }

    /**
     * Read lazily and cast, so this fragment must be hosted by a DetailsContract.MovieDetailsView.
     */
    private val args: MovieDetailsActivityArgs by lazy {
        val activity = activity as DetailsContract.MovieDetailsView
        activity.args
    }

    /**
     * Nullable so the view hierarchy can be released in onDestroyView.
     */
    private var fragmentBinding: FragmentMovieDetailsTabBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding
        get() = fragmentBinding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fragmentBinding = FragmentMovieDetailsTabBinding.inflate(
            inflater,
            container,
            false
        )
        // Gives the layout's binding expressions the view model to read from.
        binding.viewModel = viewModel

        return binding.root
    }

    override fun listenToEvents() {
        super.listenToEvents()

        viewModel.downloadStatus.observe(this, Observer {
            // A null status leaves the label unchanged, and any status not listed here gets the
            // plain download label.
            when (it) {
                null -> Unit
                DownloadStatusType.STARTING -> binding.buttonDownload.text = getString(R.string.details_download_starting)
                DownloadStatusType.IN_PROGRESS -> binding.buttonDownload.text = getString(R.string.details_downloading)
                DownloadStatusType.DOWNLOADED -> binding.buttonDownload.text = getString(R.string.details_downloaded)
                else -> binding.buttonDownload.text = getString(R.string.details_download)
            }
        })

        viewModel.movieTitle.observe(this) {
            // Safe calls skip the update when the fragment is detached or the activity has no such
            // view.
            activity?.findViewById<TextView>(R.id.media_title)?.text = it
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clearing the reference stops the fragment from holding destroyed views.
        fragmentBinding = null
    }
}
