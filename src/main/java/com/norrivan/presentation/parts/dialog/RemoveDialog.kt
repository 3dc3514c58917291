/*
 * Shows a removal confirmation and returns an Observable that emits true for the positive button
 * or false for cancel, then completes.
 */
package com.norrivan.presentation.parts.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import com.norrivan.presentation.R
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

fun removeDialog(context: Context?, @StringRes title: Int, @StringRes message: Int, @StringRes positiveButton: Int): Observable<Boolean> {
    // The dialog is already showing when this returns. Until a button is tapped, nothing has been
    // emitted, and a subscriber that arrives after the tap receives only completion.
    val result = BehaviorSubject.create<Boolean>()
    AlertDialog.Builder(context, R.style.MessageDialog).apply {
        setTitle(context?.getString(title))
        setMessage(context?.getString(message))
        // Back presses and outside taps cannot close the dialog, so it closes only through one of
        // the two buttons, and each button emits an answer.
        setCancelable(false)
        setPositiveButton(context?.getString(positiveButton)) { dialogInterface: DialogInterface, _: Int ->
            dialogInterface.dismiss()
            result.onNext(true)
            result.onComplete()
        }
        setNegativeButton(context?.getString(R.string.dialog_cancel)) { dialogInterface: DialogInterface, _: Int ->
            dialogInterface.cancel()
            result.onNext(false)
            result.onComplete()
        }
    }.create().show()
    return result
}
