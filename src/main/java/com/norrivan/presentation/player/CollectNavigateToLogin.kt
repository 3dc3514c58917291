/*
 * Each login emission from the view model relaunches StartupActivity with the login-first flag,
 * while the caller stays suspended collecting.
 */
package com.norrivan.presentation.player

import android.content.Intent
import com.norrivan.presentation.startup.StartupActivity
import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlayerActivity.collectNavigateToLogin() =
    viewModel.navigateToLogin.collectLatest {
        // Go back to StartupActivity to display login screen
        val intent = Intent(this, StartupActivity::class.java).apply {
            putExtra("open_login_screen_first", true)
        }
        startActivity(intent)
        // Closing the player keeps Back from returning to it.
        finish()
    }
