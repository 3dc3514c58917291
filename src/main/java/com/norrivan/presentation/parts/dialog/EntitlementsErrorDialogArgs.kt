/*
 * Holds the message and optional more-info URL for EntitlementsErrorDialog, and creates that
 * dialog from them when asked.
 */
package com.norrivan.presentation.parts.dialog

import androidx.fragment.app.DialogFragment
import com.norrivan.presentation.core.DialogArgs

class EntitlementsErrorDialogArgs(
    val message: String,
    val moreInfoUrl: String?
) : DialogArgs {
    override fun dialog(): DialogFragment = EntitlementsErrorDialog(this)
}
