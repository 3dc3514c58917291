/*
 * Holds the message and log-in callback for AccountConflictErrorDialog, and creates that dialog
 * from them when asked.
 */
package com.norrivan.presentation.parts.dialog

import androidx.fragment.app.DialogFragment
import com.norrivan.presentation.core.DialogArgs

class AccountConflictErrorDialogArgs(
    val message: String?,
    val logInAction: () -> Unit
) : DialogArgs {
    override fun dialog(): DialogFragment = AccountConflictErrorDialog(this)
}
