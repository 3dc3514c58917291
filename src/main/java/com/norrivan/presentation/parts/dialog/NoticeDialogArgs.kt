/*
 * Wraps NoticeArgs as DialogArgs; each dialog() call builds a new NoticeDialog carrying them.
 */
package com.norrivan.presentation.parts.dialog

import androidx.fragment.app.DialogFragment
import com.norrivan.presentation.core.DialogArgs

class NoticeDialogArgs(val noticeArgs: NoticeArgs) : DialogArgs {
    override fun dialog(): DialogFragment {
        return NoticeDialog(this)
    }
}
