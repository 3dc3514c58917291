/*
 * Wires the player screen's event and state flows to UI actions. Each launch starts a child
 * coroutine in the receiver scope that collects one flow from the activity's view model, the
 * player container's view model or the control node's view model, and reacts by calling back into
 * the activity. Because launch does not suspend, the function returns once every collector is
 * started, and they then run concurrently for the life of the scope. collectLatest cancels a
 * still-running handler when a newer value arrives. The activity's binding, args and view model
 * must be ready before these coroutines run.
 */
package com.norrivan.presentation.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.collectStates(activity: PlayerActivity) {
    launch {
        activity.viewModel.playerReadyState.collectLatest { state ->
            if (state == PlayerReadyState.Configure) {
                activity.initializeOverlayPlayer(
                    playContent = activity.args.playContent,
                    drmConfig = activity.viewModel.getDrmConfig(activity.args.playContent),
                )
            }
        }
    }
    launch {
        activity.binding.overlay.playerContainer.viewModel.onError.collectLatest { configuration ->
            activity.handlePlaybackError(configuration)
        }
    }
    launch {
        activity.binding.overlay.playerContainer.viewModel.onPlaybackStarted.collectLatest {
            // The play is tracked with the content from args, not with a value carried by the
            // event.
            activity.viewModel.trackPlay(activity.args.playContent)
        }
    }
    launch {
        activity.binding.overlay.playerContainer.viewModel.onPlaying.collectLatest {
            // Posting queues the hide on the overlay view's message queue instead of running it
            // directly inside the collector.
            activity.binding.overlay.root.post {
                activity.binding.overlay.root.hide()
            }
        }
    }
    launch {
        activity.binding.overlay.playerContainer.viewModel.onWillTransitionToPlayState.collectLatest { playState ->
            if (activity.isTablet()) {
                activity.binding.overlay.node.setVisibility(isVisible = playState == PlayState.Pause)
            } else {
                activity.updatePlayerOrientationAndSystemUi(playState)
            }
        }
    }
    launch {
        activity.binding.overlay.node.viewModel.isNodeLocked.collectLatest { isLocked ->
            activity.binding.overlay.root.lockNode(isLocked)
            activity.binding.overlay.playerContainer.viewModel.lockPlayer(isLocked)
        }
    }
    launch {
        activity.binding.overlay.node.viewModel.audioOptions.collectLatest { audioOptions ->
            activity.binding.overlay.playerContainer.viewModel.applyAudioSubtitleOptions(
                audioTrackLanguage = audioOptions.map { it.id }
            )
        }
    }
    launch {
        activity.viewModel.isSubtitlesEnabled.collectLatest { isEnabled ->
            activity.isSubtitlesEnabled = isEnabled
        }
    }
    launch {
        activity.viewModel.navigateBack.collectLatest {
            activity.finish()
        }
    }
    launch {
        activity.viewModel.playNext.collectLatest { nextPlayContent ->
            activity.onBackPressedCallback.remove()
            activity.playContent(
                playContent = nextPlayContent,
                collectionItem = null,
                isAutoplay = true,
                startPosition = 0L
            )
        }
    }
    launch {
        activity.viewModel.showMessageDialog.collectLatest { args ->
            PlayerMessageDialogFragment(
                args = args,
                actionListener = object : PlayerMessageDialogFragment.ActionListener {
                    override fun onPositiveButtonClick() {
                        activity.viewModel.onMessageDialogPositiveButtonClick()
                    }

                    override fun onNegativeButtonClick() {
                        activity.viewModel.onMessageDialogNegativeButtonClick()
                    }
                }
            ).show(activity.supportFragmentManager)
        }
    }
    launch {
        activity.viewModel.showUserListDialog.collectLatest { args ->
            PlayerUserListDialogFragment(
                args = args,
                actionListener = object : PlayerUserListDialogFragment.ActionListener {
                    override fun onUserSelected(user: User) {
                        activity.viewModel.onUserListDialogItemSelected(user)
                    }
                }
            ).show(activity.supportFragmentManager)
        }
    }
    launch {
        activity.viewModel.showEditUserDialog.collectLatest { user ->
            PlayerEditUserDialogFragment(
                user = user,
                actionListener = object : PlayerEditUserDialogFragment.ActionListener {
                    override fun onPositiveButtonClick(name: String, password: String) {
                        activity.viewModel.onEditUserDialogPositiveButtonClick(name, password)
                    }
                }
            ).show(activity.supportFragmentManager)
        }
    }
    launch {
        activity.viewModel.showShareHeader.collectLatest { showShareHeader ->
            activity.showHeaderBarWithBackButton(isShareVisible = showShareHeader)
        }
    }
    launch {
        activity.viewModel.onTransitionToNodeState.collectLatest { state ->
            when (state) {
                NodeState.Default -> activity.binding.overlay.root.show()
                NodeState.Hide -> activity.binding.overlay.root.hide()
                // None leaves the overlay as it is.
                NodeState.None -> return@collectLatest
            }
        }
    }
}
