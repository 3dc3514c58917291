package com.norrivan.presentation.components

import android.app.Activity
import android.content.pm.ActivityInfo

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import com.norrivan.presentation.components.theme.PhoneMaxWidth

// Phones keep their current orientation; wider screens follow the sensor.
@Composable
fun SetRequestedOrientation(activity: Activity?, width: Dp) {
    // A width exactly equal to PhoneMaxWidth follows the sensor. A null activity makes either
    // branch do nothing.
    if (width < PhoneMaxWidth) {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    } else {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }
}
