package com.norrivan.presentationcommon.core

import android.app.Activity
import android.app.Application

/**
 * Activity lifecycle callbacks that also keep track of the started activities.
 */
interface ActivityLifecycle : Application.ActivityLifecycleCallbacks {
    /**
     * The activity most recently resumed and not yet paused or destroyed, if any.
     */
    fun getCurrentActivity(): Activity?

    /**
     * The live activities, oldest first.
     */
    fun getActivityStack(): List<Activity>
}
