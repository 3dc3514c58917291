/*
 * Base fragment for screens that start playback: subclasses supply a PlayContract.ViewModel, and
 * onCreate subscribes to its one-shot events. These events launch the smart player, the trailer
 * activity, the entitlement and notice dialogs, an external URL or the startup activity. When
 * login is needed, the fragment copies the view model's playlistId and continuationContext and
 * starts the startup activity. If that activity returns user_logged_in as true, the fragment calls
 * play again with the copied values, and notice dialog actions come back through onAction as new
 * play requests.
 */
package com.norrivan.presentation.core

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.presentation.R
import com.norrivan.presentation.parts.dialog.EntitlementsErrorDialogArgs
import com.norrivan.presentation.parts.dialog.NoticeArgs
import com.norrivan.presentation.parts.dialog.NoticeDialogArgs
import com.norrivan.presentation.parts.dialog.NoticeDialogListener
import com.norrivan.presentation.player.TrailerPlayerActivityArgs
import com.norrivan.presentation.startup.StartupActivity
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

abstract class PlayableFragment : Fragment(), NoticeDialogListener {
    /**
     * Read during onCreate; if it is still null then, no observers are attached.
     */
    abstract val viewModel: PlayContract.ViewModel?

    private var continuationContext = ""
    /**
     * Only playlistId is saved to instance state, so continuationContext is empty again after
     * recreation.
     */
    private var playlistId = ""

    companion object {
        private const val PLAYLIST_ID = "playlist_id"
    }

    /**
     * Created as a field initializer because activity result launchers must be registered before
     * the fragment is started.
     */
    private val getUserStatus =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result.data?.run {
                val userAuthenticated = getBooleanExtra("user_logged_in", false)
                // An empty playlistId, for example after a restore without a saved value, means
                // nothing is replayed.
                if (userAuthenticated && playlistId.isNotEmpty()) {
                    viewModel?.play(playlistId, continuationContext)
                }
            }
        }

    /**
     * Launcher for screens that return a serialized PlayFlowAction. A missing result or extra
     * passes null, which handlePlayFlowAction ignores.
     */
    val getPlayFlowAction =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            viewModel?.handlePlayFlowAction(
                result.data?.getSerializableExtra("play_flow_action") as PlayFlowAction?,
                currentContext = ""
            )
        }

    /**
     * Koin resolves this lazily on the first play event, with a parameter derived from the
     * attached context.
     */
    private val smartPlayerAdapter: SmartPlayAdapter by inject {
        parametersOf(
            getDeviceType(
                context as Context
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listenToEvents()
    }

    open override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(PLAYLIST_ID, playlistId)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // A null bundle clears playlistId.
        playlistId = savedInstanceState?.getString(PLAYLIST_ID).orEmpty()
    }

    override fun onAction(id: String, continuationContext: String) {
        // The notice action id is passed on as the playlist id.
        viewModel?.play(id, continuationContext)
    }

    /**
     * The observers use the fragment itself as lifecycle owner, and an override that skips super
     * loses all of them.
     */
    protected open fun listenToEvents() {
        viewModel?.navigateToPlay?.observe(this) {
            smartPlayerAdapter.invokeSmartPlay(activity as Activity, it)
        }
        viewModel?.navigateToTrailerPlayer?.observe(this) {
            it?.run {
                TrailerPlayerActivityArgs(this).launch(activity as Activity)
            }
        }
        viewModel?.showEntitlementsError?.observe(this) {
            it?.run {
                // Falls back to the generic playback error text when the notice is empty.
                val notice = if (notice.isEmpty()) {
                    getString(R.string.error_playbackError)
                } else {
                    notice
                }
                EntitlementsErrorDialogArgs(notice, moreInfoUrl).show(requireActivity())
            }
        }
        viewModel?.openUrl?.observe(this) {
            try {
                startActivity(Intent("android.intent.action.VIEW", Uri.parse(it)))
            } catch (e: ActivityNotFoundException) {
                // No app available to open the URL; nothing to navigate to.
            }
        }
        viewModel?.showNotice?.observe(this) {
            it?.run {
                val args = NoticeArgs(titleId, title, description, actions)
                NoticeDialogArgs(args).show(requireActivity())
            }
        }
        viewModel?.navigateToStartup?.observe(this) {
            // Copied here so the getUserStatus callback can repeat the same request after login.
            continuationContext = viewModel?.continuationContext.orEmpty()
            playlistId = viewModel?.playlistId.orEmpty()
            getUserStatus.launch(
                Intent(
                    context,
                    StartupActivity::class.java
                )
            )
        }
    }
}
