package com.amazon.avod.content.qahook

import android.content.Intent
import com.amazon.avod.content.smoothstream.storage.CardCache
import com.amazon.avod.qahooks.QATestFeature
import com.amazon.avod.util.PlayerDLog

/**
 * Card Cache Feature is used during testing to clear the card cache before a user begins any requests.
 * These components can be enabled for every test.
 */
object QACardCacheFeature : QATestFeature {
    private const val CLEAR: String = "CLEAR"

    override fun handleIntent(intent: Intent) {
        // A missing extra counts as false, so the cache is left untouched.
        val clearCardCache: Boolean = intent.getBooleanExtra(CLEAR, false)
        PlayerDLog.logf("Received clear cardCache intent: %s, with state: %s", intent.action, clearCardCache)

        if (clearCardCache) {
            // Clearing the card cache
            val cardCache: CardCache? = CardCache.getInstance()
            // Without a CardCache instance there is nothing to delete, and the call is skipped.
            cardCache?.deleteCache()
        }
    }
}
