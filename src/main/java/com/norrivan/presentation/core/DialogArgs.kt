/*
 * Lets a caller show a dialog from its arguments alone, as a fragment on the given activity.
 */
package com.norrivan.presentation.core

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * Arguments of a dialog: each implementation builds its own DialogFragment, and show() puts a new
 * one on the activity's fragment manager.
 */
interface DialogArgs {
    fun dialog(): DialogFragment

    fun show(activity: FragmentActivity) {
        val dialog = dialog()
        // Each call builds a new fragment, tagged with the dialog class's simple name.
        dialog.show(activity.supportFragmentManager, dialog.javaClass.simpleName)
    }
}
