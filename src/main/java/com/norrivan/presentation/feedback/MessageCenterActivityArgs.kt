/*
 * Opens the Apptentive message center; the FAQ footer row calls launch on each tap.
 */
package com.norrivan.presentation.feedback

import android.content.Context

import com.apptentive.android.sdk.Apptentive

class MessageCenterActivityArgs(private val context: Context) {

    fun launch() {
        Apptentive.showMessageCenter(context)
    }
}
