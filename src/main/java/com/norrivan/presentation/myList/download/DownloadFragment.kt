/*
 * Hosts the downloads screen. It draws whatever the view model pushes through the View callbacks,
 * and it turns the view model's one-shot events into navigation, player launches and toasts. Event
 * observers are registered once in onCreate. The adapter and the view callback are wired in
 * onStart. onResume asks the view model to populate, so the list is requested again each time the
 * screen returns to the foreground. Delete prompts come back as Observables for the caller to
 * subscribe to.
 */
package com.norrivan.presentation.myList.download

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.norrivan.presentation.R
import com.norrivan.presentation.core.PlaybackKickerHelper
import com.norrivan.presentation.databinding.FragmentDownloadBinding
import com.norrivan.presentationcommon.DetailsType
import com.norrivan.presentation.parts.dialog.removeDialog
import com.norrivan.presentation.player.offline.OfflinePlayerActivityArgs
import io.reactivex.Observable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class DownloadFragment : Fragment(), DownloadContract.View {
    private var fragmentBinding: FragmentDownloadBinding? = null
    /**
     * Throws if read while fragmentBinding is null, that is before onCreateView has inflated it.
     */
    private val binding get() = fragmentBinding!!

    private val downloadsAdapter by inject<DownloadsAdapter>()
    private val viewModel: DownloadContract.ViewModel by viewModel<DownloadsViewModel>()

    /**
     * Resolved on first use. The cast throws if the host activity is not an AppCompatActivity.
     */
    private val appCompactActivity by lazy { activity as AppCompatActivity }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listenToEvents()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated once and reused across view recreations
        if (fragmentBinding == null) {
            fragmentBinding = FragmentDownloadBinding.inflate(inflater, container, false)
        }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // onStart always runs before onResume, so the view model has its view before populate is
        // called.
        viewModel.setViewCallback(this)
        binding.downloadsList.layoutManager = LinearLayoutManager(context)
        // The adapter is given both the view model and this view before it is attached to the
        // list.
        downloadsAdapter.setViewModel(viewModel)
        downloadsAdapter.setView(this)
        binding.downloadsList.adapter = downloadsAdapter
        binding.downloadsList.itemAnimator = DefaultItemAnimator()
    }


    override fun onResume() {
        super.onResume()
        viewModel.populate()
    }

    override fun removeDownloadItem(item: DownloadItemViewModel) {
        downloadsAdapter.removeDownloadItem(item)
    }

    override fun setDownloads(items: MutableList<DownloadItemViewModel>) {
        // The empty-state text is hidden even when items is empty. Only showEmptyState makes it
        // visible again.
        binding.emptyStateText.visibility = View.GONE
        downloadsAdapter.submitList(items)
    }

    override fun showEmptyState() {
        binding.emptyStateText.visibility = View.VISIBLE
    }

    override fun onDataSetChange() {
        // Rebinds every row, not just the ones that changed.
        downloadsAdapter.notifyDataSetChanged()
    }

    override fun askForConfirmation(deleteType: DeleteType): Observable<Boolean> {
        // Both branches pass removeDialog's Observable through unchanged. They differ only in the
        // title, prompt and button strings.
        return when (deleteType) {
            DeleteType.ALL -> {
                removeDialog(
                    context,
                    R.string.download_delete_all_title_dialog,
                    R.string.download_delete_all_prompt,
                    R.string.dialog_remove_all
                )
            }
            DeleteType.SINGLE -> {
                removeDialog(
                    context,
                    R.string.download_delete_title_dialog,
                    R.string.download_delete_single_prompt,
                    R.string.dialog_remove
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Activity results are handed to PlaybackKickerHelper together with the host activity,
        // which is why appCompactActivity is kept.
        PlaybackKickerHelper.handle(appCompactActivity, requestCode, resultCode, data)
    }



    private fun listenToEvents() {
        // The fragment itself is the lifecycle owner, not its view, so these observers stay active
        // across view recreation and are registered only once.
        viewModel.navigateToPlay.observe(this) {
            if (it != null) {
                // The play content from the event tuple is wrapped in launch arguments, and the
                // offline player is started from the host activity.
                val launcher = OfflinePlayerActivityArgs(it.playContent)
                launcher.launch(activity as Activity)
            }
        }

        viewModel.navigateToLanding.observe(this) {
            findNavController().navigate(R.id.home)
        }

        viewModel.navigateToStartup.observe(this) {
            findNavController().navigate(R.id.startup_dest)
        }

        viewModel.navigateToDetails.observe(this) {
            findNavController().navigate(
            R.id.movie_details_dest,
            Bundle().apply {
                // The Int id is stored as a String under "id", so 42 becomes "42", and it is
                // paired with the movie details type.
                putString("id", it.toString())
                putSerializable("type", DetailsType.MOVIE)
            }
            )
        }

        viewModel.showToast.observe(this) {
            // The value may be null and is then skipped. Otherwise it is used as a string resource
            // id for the toast text.
            it?.let {
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
