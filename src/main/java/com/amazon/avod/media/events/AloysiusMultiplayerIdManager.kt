package com.amazon.avod.media.events

import com.google.common.base.Preconditions
import java.util.UUID
import javax.inject.Singleton

/**
 * This class manages the lifespan of the multiplayerId. The multiplayer ID lives from the time
 * that the first player enters the multiplayer experience through when all players have been
 * stopped subsequent to that.
 */
@Singleton
class AloysiusMultiplayerIdManager private constructor() {
    /**
     * Both the id and the count are read and written only inside synchronized(mutex).
     */
    private var multiplayerId: String?
    private var activeStreamCount: Int
    private val mutex = Any()

    /**
     * Increment the active stream count, generating a multiplayerId for the first stream if none exists.
     */
    fun onPlayerEnterMultiplayerExperience() {
        synchronized(mutex) {
            activeStreamCount += 1
            // An id is created only on the 0→1 transition and only if none exists. One made by
            // generateMultiplayerIdIfAbsent is kept. For example, after enter, enter, exit, exit
            // the count is 0, but the id stays until clearMultiplayerIdIfEmpty runs.
            if (activeStreamCount == 1 && multiplayerId == null) {
                multiplayerId = UUID.randomUUID().toString()
            }
        }
    }

    /**
     * Decrement the active stream count, never going below zero.
     */
    fun onPlayerExitMultiplayerExperience() {
        synchronized(mutex) {
            if (activeStreamCount > 0) {
                activeStreamCount -= 1
            }
        }
    }

    /**
     * Reset multiplayerId when all players have been stopped.
     */
    fun clearMultiplayerIdIfEmpty() {
        synchronized(mutex) {
            if (activeStreamCount == 0) {
                multiplayerId = null
            }
        }
    }

    /**
     * Generate a new multiplayerId when none is present.
     */
    fun generateMultiplayerIdIfAbsent() {
        synchronized(mutex) {
            if (multiplayerId == null) {
                multiplayerId = UUID.randomUUID().toString()
            }
        }
    }

    fun getMultiplayerId(): String {
        synchronized(mutex) {
            // Throws IllegalStateException unless an entry or generateMultiplayerIdIfAbsent has
            // produced an id.
            Preconditions.checkState(multiplayerId != null, "MultiplayerId not yet generated!")
            return multiplayerId!!
        }
    }

    companion object SingletonHolder {
        /**
         * The constructor is private, so this is the only instance.
         */
        val instance = AloysiusMultiplayerIdManager()
    }

    init {
        // No existing multiplayer on creation of manager
        multiplayerId = null
        activeStreamCount = 0
    }
}
