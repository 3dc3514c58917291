/*
 * Exposes two server-configured settings for event persistence: whether in-memory storage is
 * enabled, which defaults to true, and which event type names may use it.
 */
package com.amazon.avod.events

import amazon.android.config.ConfigurationValue
import amazon.android.config.ServerConfigBase

/**
 * Server config for events persistence
 */
object EventPersistenceConfig : ServerConfigBase() {

    private val mShouldUseInMemoryStorage: ConfigurationValue<Boolean> = newBooleanConfigValue("shouldUseInMemoryStorage", true)
    /**
     * The default string is split on commas, giving a two-entry set.
     */
    private val mInMemoryDBEventTypeAllowList: ConfigurationValue<Set<String>> = newStringSetConfigValue("inMemoryEventDBTypeAllowlist", "PLAYBACK_INSIGHTS,PLAYBACK_INSIGHTS_BATCH", ",")

    fun shouldUseInMemoryStorage() : Boolean {
        return mShouldUseInMemoryStorage.getValue()
    }

    fun getInMemoryEventTypeAllowlisted() : Set<String> {
        return mInMemoryDBEventTypeAllowList.getValue()
    }
}
