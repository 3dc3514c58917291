/*
 * Builds a platform AlertDialog inside a fragment, styled with the shared MessageDialog theme,
 * showing the no-network title and body with a single OK button that dismisses it.
 */
package com.norrivan.presentation.parts.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.norrivan.presentationcommon.R

class NetworkErrorDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context, R.style.MessageDialog)

        val dialog = builder.create()

        dialog.setTitle(getString(R.string.error_noNetworkConnection))
        dialog.setMessage(getString(com.norrivan.presentation.R.string.error_noNetworkConnection_Body))
        setupPositiveButton(dialog)

        return dialog
    }

    override fun onPause() {
        super.onPause()
        // Dismisses whenever the fragment pauses, so the dialog never outlives going to the
        // background; the state-loss variant avoids an exception if state was already saved.
        dismissAllowingStateLoss()
    }

    private fun setupPositiveButton(dialog: AlertDialog) {
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            getString(com.norrivan.presentation.R.string.dialog_alert_ok)
        ) { _, _ -> dismiss() }
    }
}
