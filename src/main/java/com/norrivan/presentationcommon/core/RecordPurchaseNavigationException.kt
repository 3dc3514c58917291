/*
 * Builds an IllegalStateException that is never thrown, naming the screen and the caller, logs it
 * as a warning and reports it to Crashlytics. Any failure inside Crashlytics is swallowed.
 */
package com.norrivan.presentationcommon.core

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Records that a purchase response named a screen the caller cannot navigate to.
 */
fun recordPurchaseNavigationException(callerName: String, screen: String) {
    val exception = IllegalStateException("Unhandled purchase navigation to $screen in $callerName")
    Log.w("PurchaseNavigation", exception.message, exception)
    runCatching { FirebaseCrashlytics.getInstance().recordException(exception) }
}
