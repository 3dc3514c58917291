/*
 * Holds the conflict message, which may be null, and the login callback, and creates the
 * AccountConflictErrorDialog that shows them.
 */
package com.norrivan.presentation.dialog

import androidx.fragment.app.DialogFragment
import com.norrivan.presentation.core.DialogArgs

class AccountConflictErrorDialogArgs(
    val message: String?,
    val loginAction: () -> Unit
) : DialogArgs {
    override fun dialog(): DialogFragment = AccountConflictErrorDialog(this)
}
