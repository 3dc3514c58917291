package com.amazon.video.sdk.uiplayer.ui.dialog

import android.app.Dialog

/**
 * The factory that generates dialogs.
 */
interface UIPlayerDialogFactory {

    /**
     * ERROR_CODE_KEY names an entry in ErrorDialogContext.additionalInformation, which defaults to
     * null, so callers must supply a map to pass a code.
     */
    companion object {
        /**
         * The error dialog additional information key to provide error info.
         */
        const val ERROR_CODE_KEY = "DialogErrorCode"
    }

    /**
     * Create an error dialog given a custom context.
     */
    fun createErrorDialog(props: ErrorDialogContext): Dialog

    /**
     * Create the predefined network connectivity issue dialog.
     */
    fun createNetworkConnectivityIssueDialog(): Dialog
}
