/*
 * Carries the message text and builds the dialog fragment that displays it.
 */
package com.norrivan.presentation.parts.dialog

import androidx.fragment.app.DialogFragment

import com.norrivan.presentation.core.DialogArgs

class KickOutDialogArgs(
    val message: String
) : DialogArgs {
    override fun dialog(): DialogFragment {
        return KickOutDialog(this)
    }
}
