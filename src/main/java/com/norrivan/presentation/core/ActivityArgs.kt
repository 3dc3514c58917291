/*
 * Implementers describe a screen by its intent, and the launch overloads start it from an activity
 * with an options bundle, from any context, or from a fragment.
 */
package com.norrivan.presentation.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment

interface ActivityArgs {

    fun intent(context: Context): Intent

    fun options(): ActivityOptionsCompat {
        return ActivityOptionsCompat.makeBasic()
    }

    fun launch(activity: Activity) {
        activity.startActivity(intent(activity), options().toBundle())
    }

    fun launch(context: Context) {
        // setFlags replaces any flags the intent already had; NEW_TASK lets a non-activity context
        // start the screen.
        context.startActivity(
            intent(context).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            )
        )
    }

    fun launch(fragment: Fragment) {
        fragment.activity?.let {
            // Detached fragments or hosts that are not AppCompatActivity launch nothing.
            if (it is AppCompatActivity) {
                fragment.startActivity(intent(it))
            }
        }
    }
}
