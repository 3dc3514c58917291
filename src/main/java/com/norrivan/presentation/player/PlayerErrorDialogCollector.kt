/*
 * Shows a one-button error notice on the activity whenever the view model's error flag emits true;
 * false emissions show nothing.
 */
package com.norrivan.presentation.player

import androidx.appcompat.app.AppCompatActivity
import com.norrivan.domain.playFlowActions.Action
import com.norrivan.presentation.parts.dialog.NoticeArgs
import com.norrivan.presentation.parts.dialog.NoticeDialogArgs
import kotlinx.coroutines.flow.collectLatest

class PlayerErrorDialogCollector(private val activity: PlayerActivity) {
    suspend fun collect() {
        activity.viewModel.showPlayerErrorDialog.collectLatest {
            // Each true emission builds and shows a new dialog, so repeated true values show it
            // again.
            if (it) {
                // The title and message come from two different resource modules, and the single
                // action reuses the entitlements dialog's positive-button label as its text.
                NoticeDialogArgs(
                    NoticeArgs(
                        "",
                        title = activity.getString(com.norrivan.presentation.R.string.general_error_title),
                        description = activity.getString(com.norrivan.presentationcommon.R.string.general_error_message),
                        actions = listOf(
                            Action(
                                continuationContext = "",
                                text = activity.getString(
                                    com.norrivan.presentationcommon.R.string.dialog_entitlements_positive_button
                                )
                            )
                        )
                    )
                ).show(activity as AppCompatActivity)
            }
        }
    }
}
