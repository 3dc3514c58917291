package com.amazon.avod.media.events

import amazon.android.config.ConfigBase
import amazon.android.config.ConfigType
import amazon.android.config.ConfigurationValue
import android.content.Intent
import com.amazon.avod.core.Framework
import com.amazon.avod.media.events.MediaEventQueue.PersistentMediaEvent
import com.amazon.avod.qahooks.QATestFeature
import com.amazon.avod.util.PlayerDLog
import java.util.concurrent.ConcurrentHashMap

/**
 * Simple class which stores a cache of raw Aloysius event data objects in memory for the lifetime
 * of this process instance, grouped by app instance ID. It gives convenient access to persistent
 * media events for debugging purposes.
 *
 * WARNING: this class holds raw, unmasked event data and is meant for debugging only. It should
 * not be used as a runtime method to intercept playback events for decoration or interception
 * purposes.
 *
 * @see MediaEventQueue
 */
object AloysiusEventHolder : MediaEventQueueListener, QATestFeature {
    private const val PREFIX = "AloysiusEventHolder"
    const val INTENT_ACTION = "com.amazon.avod.ALOYSIUS_EVENTS"

    /**
     * Only the map is concurrent. Each per-ID list is a plain ArrayList, so the map makes finding
     * or inserting a list thread-safe, but not adding to a list.
     */
    private val mEventsByAppInstanceId: ConcurrentHashMap<String, MutableList<PersistentMediaEvent>> by lazy {
        ConcurrentHashMap<String, MutableList<PersistentMediaEvent>>()
    }

    override fun newEvent(event: PersistentMediaEvent) {
        // While caching is off, events are dropped rather than held back. Turning caching on later
        // does not recover them.
        if (!Config.shouldCacheAloysiusEventsInMemory()) {
            return
        }

        val appInstanceId = event.appInstanceId
        val existing = mEventsByAppInstanceId[appInstanceId]
        (existing ?: ArrayList<PersistentMediaEvent>().let {
            val old = mEventsByAppInstanceId.putIfAbsent(appInstanceId, it)

            if (old != null) {
                // Someone else inserted a new list into the concurrent map. We use that list
                // instead of ours, so that the event isn't added to a list which isn't the one
                // in the concurrent map.
                old
            } else {
                it
            }
        }).add(event)
    }

    override fun handleIntent(intent: Intent?) {
        // A null intent or a missing extra falls through to the else branch and logs "Unknown
        // action: null".
        when (val action = intent?.getStringExtra(ACTION_KEY)) {
            ENABLE_CACHE -> {
                PlayerDLog.logf("$PREFIX: Enabling caching of aloysius events")
                Config.setCacheAloysiusEventsInMemory(true)
            }
            DISABLE_CACHE -> {
                PlayerDLog.logf("$PREFIX: Disabling caching of aloysius events")
                Config.setCacheAloysiusEventsInMemory(false)
            }
            CLEAR_CACHE -> {
                PlayerDLog.logf("$PREFIX: Clearing all aloysius events from cache")
                clearCache()
            }
            else -> PlayerDLog.warnf("$PREFIX: Unknown action: $action")
        }
    }

    /**
     * Clear the currently cached events from this service
     */
    fun clearCache() {
        mEventsByAppInstanceId.clear()
    }

    /**
     * Get the currently retained events at the time of invocation. This does not get updated when
     * more events are added.
     *
     * @return [Map] containing of [PersistentMediaEvent] instances grouped by app instance ID.
     */
    fun getEvents(): Map<String, List<PersistentMediaEvent>> {
        // Each list is copied before sorting, so the result is a snapshot. For example, sequences
        // 3, 1, 2 come back as 1, 2, 3. Events added after this call do not appear in the result.
        return mEventsByAppInstanceId.mapValues { entry -> entry.value.toList().sortedBy { it.sequence } }.toMap()
    }

    object Config : ConfigBase(null) {
        private val mCacheAloysiusEventsInMemory: ConfigurationValue<Boolean> =
                newBooleanConfigValue("cacheAloysiusEventsInMemory", false, ConfigType.DEBUG_OVERRIDES)

        /**
         * If this build enables debug configs and this config has been enabled by the QA test menu.
         *
         * @return Whether Aloysius events should be cached in memory.
         */
        fun shouldCacheAloysiusEventsInMemory(): Boolean {
            // Both conditions must hold. On builds without debug configuration, the stored value
            // is ignored, so enabling caching through the intent has no effect.
            return Framework.isDebugConfigurationEnabled() && mCacheAloysiusEventsInMemory.value
        }

        fun setCacheAloysiusEventsInMemory(value: Boolean) {
            mCacheAloysiusEventsInMemory.updateValue(value)
        }
    }

    // Intent action keys
    private const val ACTION_KEY = "action"
    /**
     * Unlike QATriggerDrmLicenseRequestDelay, actions here are compared exactly, so case matters.
     */
    private const val ENABLE_CACHE = "enable"
    private const val DISABLE_CACHE = "disable"
    private const val CLEAR_CACHE = "clear"
}
