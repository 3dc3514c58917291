/*
 * Shows an account-conflict message with a log-in choice and a cancel choice, taking its text and
 * callback from AccountConflictErrorDialogArgs. The dialog is dismissed whenever the fragment
 * pauses.
 */
package com.norrivan.presentation.parts.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.norrivan.presentation.R

class AccountConflictErrorDialog(private val args: AccountConflictErrorDialogArgs) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context as Context
        val builder = AlertDialog.Builder(context, R.style.MessageDialog)

        builder.setMessage(args.message)

        // Log-in sits on the negative button; the dialog is dismissed first, and only then does
        // logInAction run.
        builder.setNegativeButton(resources.getString(R.string.register_conflict_alert_login)) { _, _ ->
            dismiss()
            args.logInAction()
        }

        // Cancel needs no handler body because AlertDialog closes itself after any button press.
        builder.setPositiveButton(resources.getString(R.string.register_conflict_alert_cancel)) { _, _ ->

        }

        return builder.create()
    }

    override fun onPause() {
        super.onPause()
        this.dismissAllowingStateLoss()
    }
}
