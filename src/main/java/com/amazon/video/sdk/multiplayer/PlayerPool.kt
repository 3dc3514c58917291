package com.amazon.video.sdk.multiplayer

import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.player.Player

/**
 * PlayerPool class maintains a pool of player's and allows updating the players state
 * and classification.
 */
class PlayerPool {
    /**
     * Entries are keyed by playerId, so there is at most one entry per id. Updating a different
     * player with the same id replaces the earlier one.
     */
    private val players: MutableMap<String, PlayerEntry> = mutableMapOf()
    /**
     * This guards every read and write of players. The private helpers take no lock and assume the
     * caller already holds it.
     */
    private val mutex: Any = Any()

    /**
     * Updates the state and classification of a player in the player pool.
     */
    fun updatePlayer(
            player: Player,
            playerState: PlayerState,
            playerClassification: PlayerClassification,
    ) {
        // Logging happens before the lock is taken, so log order across threads can differ from
        // the order updates are applied.
        PlayerDLog.devf(
            "MultiPlayer PlayerPool updatePlayer: playerId=${player.playerId}, playerState=$playerState, classification=$playerClassification")
        synchronized(mutex) {
            when (playerState) {
                // Unloading deletes the entry instead of storing a state. An id that is not pooled
                // is a no-op.
                PlayerState.Unloading -> removePlayer(player.playerId)
                PlayerState.Blocked -> {
                    // A Blocked player is only updated if already pooled, never added. An unknown
                    // blocked player therefore never shows up in counts or lookups.
                    if (players.containsKey(player.playerId)) {
                        updatePlayerEntry(player, playerState, playerClassification)
                    }
                }
                else -> updatePlayerEntry(player, playerState, playerClassification)
            }
        }
    }

    /**
     * Retrieves a player from the player pool based on the player's id.
     */
    fun getPlayer(playerId: String): Player? {
        synchronized(mutex) { return players[playerId]?.player }
    }

    /**
     * Checks if the player pool contains a player based on the player's id.
     */
    fun containsPlayer(playerId: String): Boolean {
        synchronized(mutex) { return players.containsKey(playerId) }
    }

    /**
     * Returns a copy of all players in the player pool.
     */
    fun getAllPlayers(): List<Player> {
        // The list is built under the lock, so later pool changes do not alter it.
        synchronized(mutex) { return players.values.map { it.player } }
    }

    /**
     * Counts the number of players in the player pool with the given classification.
     */
    fun getPlayerCountByClassification(playerClassification: PlayerClassification): Int {
        synchronized(mutex) {
            // Blocked entries stay in the map, so they are still counted under their
            // classification.
            return players.values.count { it.playerClassification == playerClassification }
        }
    }

    /**
     * Returns the classification of a player within the player pool.
     */
    fun getPlayerClassification(player: Player): PlayerClassification? {
        synchronized(mutex) { return players[player.playerId]?.playerClassification }
    }

    /**
     * Removes a player from the player pool based on the player's id.
     */
    private fun removePlayer(playerId: String) {
        // The caller must hold mutex.
        players.remove(playerId)
    }

    /**
     * Updates or adds a player in the player pool.
     */
    private fun updatePlayerEntry(
            player: Player,
            playerState: PlayerState,
            playerClassification: PlayerClassification,
            ) {
        val playerEntry =
                PlayerEntry(
                        player = player,
                        state = playerState,
                        playerClassification = playerClassification
                )
        // The whole entry is replaced; the last write wins for state and classification.
        players[player.playerId] = playerEntry
    }

    /**
     * Represents a player entry in the player pool.
     */
    private data class PlayerEntry(
            val player: Player,
            val state: PlayerState,
            val playerClassification: PlayerClassification
    )
}
