/*
 * Finds the Activity behind a Context by unwrapping ContextWrapper base contexts recursively, or
 * returns null.
 */
package com.norrivan.presentationcommon

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

fun Context.getActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.getActivity()
    else -> null
}
