/*
 * Shows an account-conflict alert with the args' message, a login button that closes the dialog
 * and then runs loginAction, and a cancel button whose empty listener still closes it, since
 * AlertDialog buttons dismiss by default.
 */
package com.norrivan.presentation.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.norrivan.presentationcommon.R

class AccountConflictErrorDialog(
    private val args: AccountConflictErrorDialogArgs
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(context as Context, R.style.MessageDialog)
            .setMessage(args.message)
            .setNegativeButton(
                resources.getString(com.norrivan.presentation.R.string.register_conflict_alert_login),
                { _, _ ->
                    this.dismiss()
                    args.loginAction.invoke()
                }
            )
            .setPositiveButton(
                resources.getString(com.norrivan.presentation.R.string.register_conflict_alert_cancel),
            ) { _, _ -> }
            .create()
            .apply { protectFromRecording(this) }
    }

    override fun onPause() {
        super.onPause()
        // Closing on every pause means the alert never survives backgrounding, and the state-loss
        // variant permits the dismissal even after the state is saved.
        dismissAllowingStateLoss()
    }

    private fun protectFromRecording(dialog: Dialog) {
        // FLAG_SECURE blocks screenshots and screen recording of this window, and the call is
        // skipped when the dialog has no window.
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE,
        )
    }
}
