/*
 * Each choose-plan emission from the view model relaunches StartupActivity with the flag that asks
 * for plan selection.
 */
package com.norrivan.presentation.player

import android.content.Intent
import com.norrivan.presentation.startup.StartupActivity
import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlayerActivity.collectNavigateToChoosePlan() =
    viewModel.navigateToChoosePlan.collectLatest {
        val intent = Intent(this, StartupActivity::class.java).apply {
            putExtra("open_choose_plan_screen", true)
        }
        startActivity(intent)
        // Closing the player keeps Back from returning to it.
        finish()
    }
