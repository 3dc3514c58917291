/*
 * Builds the explicit intent that opens `StartupActivity` from a given context.
 */
package com.norrivan.presentation.startup

import android.content.Context
import android.content.Intent

import com.norrivan.presentation.core.ActivityArgs

class StartupActivityArguments : ActivityArgs {
    override fun intent(context: Context) = Intent(context, StartupActivity::class.java)
}
