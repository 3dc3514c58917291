/*
 * Implemented by NoticeDialog's parent fragment or activity to receive chosen actions.
 */
package com.norrivan.presentation.parts.dialog

interface NoticeDialogListener {
    fun onAction(id: String, continuationContext: String)
}
