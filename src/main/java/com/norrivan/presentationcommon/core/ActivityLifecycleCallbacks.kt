/*
 * Tracks activities from the Application callbacks. Creation appends to a list that destruction
 * prunes, and resume and pause set and clear the current activity. The list is read and written
 * only under its own lock.
 */
package com.norrivan.presentationcommon.core

import android.app.Activity
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Keeps the created activities in creation order and the resumed one as current. Only weak
 * references are held, so no activity is leaked.
 */
class ActivityLifecycleCallbacks : ActivityLifecycle {

    private val activityStack = mutableListOf<WeakReference<Activity>>()
    private var currentActivity: WeakReference<Activity>? = null

    override fun getCurrentActivity(): Activity? = currentActivity?.get()

    override fun getActivityStack(): List<Activity> = synchronized(activityStack) {
        activityStack.mapNotNull { it.get() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        synchronized(activityStack) {
            // Entries whose activity has already been collected are pruned on each creation, so
            // the list does not grow with stale references.
            activityStack.removeAll { it.get() == null }
            activityStack.add(WeakReference(activity))
        }
    }

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // Cleared only when the paused activity is the current one, so a late pause from an older
        // activity does not wipe a newer resumed one.
        if (currentActivity?.get() === activity) currentActivity = null
    }

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) {
        synchronized(activityStack) {
            activityStack.removeAll { it.get() == null || it.get() === activity }
        }
        if (currentActivity?.get() === activity) currentActivity = null
    }
}
