/*
 * Shows a modal alert with a fixed title, the message from its args and one OK button that closes
 * it. The dialog also closes itself whenever the fragment pauses.
 */
package com.norrivan.presentation.parts.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.norrivan.presentationcommon.R

class KickOutDialog(private val args: KickOutDialogArgs) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder =
            AlertDialog.Builder(context, com.norrivan.presentationcommon.R.style.MessageDialog)
        val dialog = builder.create()
        dialog.setTitle(getString(com.norrivan.presentation.R.string.dialog_kickOut_title))
        dialog.setMessage(args.message)
        setupPositiveButton(dialog)

        return dialog
    }

    private fun setupPositiveButton(dialog: AlertDialog) {
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(com.norrivan.presentation.R.string.dialog_alert_ok)) { _, _ ->
            this.dismiss()
        }
    }

    /**
     * Pausing may come after state has been saved, so the state-loss variant of dismiss is used,
     * and the dialog does not outlast the pause.
     */
    override fun onPause() {
        super.onPause()
        dismissAllowingStateLoss()
    }
}
