/*
 * Turns a cancelled activity result for request code 2 that carries an "error_message" extra into
 * a kick-out dialog, and returns true only when it shows that dialog.
 */
package com.norrivan.presentation.core

import android.app.Activity
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.norrivan.presentation.parts.dialog.KickOutDialogArgs

object PlaybackKickerHelper {
    fun handle(
        activity: AppCompatActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ): Boolean {
        if (requestCode == 2) {
            val kickMessage = data?.getStringExtra("error_message")
            // Both the cancelled result and a non-null message are required; any other result
            // falls through to false.
            if (resultCode == Activity.RESULT_CANCELED && kickMessage != null) {
                KickOutDialogArgs(kickMessage).show(activity)
                return true
            }
        }
        return false
    }
}
