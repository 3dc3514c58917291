/*
 * Finishes the player activity with a cancelled result whenever the view model emits a non-empty
 * kick-out message.
 */
package com.norrivan.presentation.player

import android.content.Intent
import kotlinx.coroutines.flow.collectLatest

class KickOutCollector(private val activity: PlayerActivity) {
    suspend fun collect() {
        activity.viewModel.kickOut.collectLatest { message ->
            if (!message.isNullOrEmpty()) {
                val resultIntent = Intent().putExtra("error_message", message)
                activity.setResult(android.app.Activity.RESULT_CANCELED, resultIntent)
                activity.finish()
            }
        }
    }
}
