/*
 * Holds one consumption ID behind synchronized accessors, creating a random UUID only when none is
 * stored, and separately records which actions were logged for each ID so callers can check before
 * logging again.
 */
package com.amazon.avod.playback.session

import com.amazon.avod.util.PlayerDLog
import java.util.UUID

open class ConsumptionIdProvider {
    private var _consumptionId: String? = null
    private val eventMap : MutableMap<String, MutableSet<String>> = mutableMapOf()

    constructor()

    constructor(id: String) {
        PlayerDLog.devf("ConsumptionId set in constructor %s", id)
        _consumptionId = id
    }

    /**
     * @return the current ConsumptionId without creating a new one
     */
    @Synchronized
    open fun getConsumptionId(): String? {
        PlayerDLog.devf("Current ConsumptionId %s", _consumptionId)
        return _consumptionId
    }

    @Synchronized
    open fun setConsumptionId(cid: String?) {
        PlayerDLog.devf("Update (set) ConsumptionId to %s", cid)
        _consumptionId = cid
    }

    /**
     * If there is currently no ConsumptionId, generate a new random one and store it.
     */
    @Synchronized
    fun generateIfNull() {
        // An existing ID is kept, so repeated calls return the same value until setConsumptionId
        // replaces or clears it.
        if (_consumptionId == null) {
            _consumptionId = UUID.randomUUID().toString()
            PlayerDLog.devf("Generated ConsumptionId %s", _consumptionId)
        }
    }

    open fun hasLoggedEventForId(id: String?, action: String) : Boolean {
        // A null or unseen id finds no set, so the answer is false.
        return eventMap[id]?.contains(action) ?: false
    }

    open fun eventLoggedForId(id: String?, action: String) {
        // Null ids are dropped, and the set ignores an action recorded twice.
        if (id != null) {
            if (eventMap[id] != null) {
                eventMap[id]!!.add(action)
            } else {
                eventMap[id] = mutableSetOf(action)
            }
        }
    }
}
