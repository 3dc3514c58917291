/*
 * Picks an activity's requested orientation from the boolean resource isPhone: portrait when it is
 * true, otherwise rotation that follows the device's orientation sensor.
 */
package com.norrivan.presentation.support

import android.app.Activity
import android.content.pm.ActivityInfo
import com.norrivan.presentationcommon.R

object LayoutUtils {
    fun resetOrientation(activity: Activity) {
        if (activity.resources.getBoolean(R.bool.isPhone)) forcePortrait(
            activity
        )
        else useSensorOrientation(activity)
    }

    private fun useSensorOrientation(activity: Activity) {
        // SCREEN_ORIENTATION_SENSOR lets the sensor drive rotation in any direction.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    private fun forcePortrait(ctx: Activity) {
        ctx.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
