/*
 * Acts as a pass-through entry point: on creation it starts SplashActivity with the incoming URI
 * and the widget flag, then finishes itself.
 */
package com.norrivan.presentation

import android.content.Intent
import android.os.Bundle
import com.norrivan.presentation.parts.securedScreen.SecuredScreenActivity
import com.norrivan.presentation.splash.SplashActivity

class DeeplinkActivity : SecuredScreenActivity() {

    companion object {
        private const val PLAYED_FROM_WIDGET = "playedFromWidget"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startSplashActivity()
    }

    private fun startSplashActivity() {
        val intent = Intent(this, SplashActivity::class.java)
        // Clearing the task leaves the splash as the only activity in a fresh task, so any
        // existing screens are discarded.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or
            Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.data = this.intent.data
        // A missing extra defaults to false, so the splash always receives an explicit boolean.
        intent.putExtra(
            PLAYED_FROM_WIDGET,
            this.intent.getBooleanExtra(PLAYED_FROM_WIDGET, false)
        )
        startActivity(intent)
        finish()
    }
}
