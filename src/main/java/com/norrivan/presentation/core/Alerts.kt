/*
 * Builds alert-type dialog arguments that describe a throwable, using the exception's class name
 * as the title and its full stack trace as the message.
 */
package com.norrivan.presentation.core

import android.content.Context
import com.norrivan.presentation.core.ui.EpixDialogFragment
import com.norrivan.presentation.support.ICallback
import com.norrivan.presentationcommon.R

object Alerts {

    fun alertError(context: Context, e: Throwable) {

        // Error alert only for debug builds.
        val isDebugBuild = context.resources.getBoolean(R.bool.isDebugBuild)
        // Nothing happens unless the isDebugBuild resource is true, so this method shows no stack
        // traces to users of other builds.
        if (isDebugBuild) {
            showInfoAlert(
                title = e::class.java.simpleName,
                message = e.stackTraceToString(),
                onComplete = null
            )
        }
    }

    private fun showInfoAlert(
        title: String,
        message: String,
        onComplete: ICallback?,
    ) {
        EpixDialogFragment.DialogArgs(
            EpixDialogFragment.DialogType.ALERT,
            title,
            message,
        ).onComplete = onComplete
    }

}
