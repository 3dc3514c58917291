/*
 * Creates players for a SyeContext. When a player is created with an Activity, it also keeps that
 * context's per-Activity player list current: the player is added at creation and removed when it
 * tears down.
 */
package com.amazon.sye

import android.app.Activity
import android.content.Context
import com.amazon.sye.player.ISyePlayer
import com.amazon.sye.player.SyePlayerConfig
import com.amazon.sye.player.playerListeners.OnTeardown
import playback.DefaultSyePlayer
import playback.NewSyePlayer

class SyeFactory(internal val syeContext: SyeContext){
    companion object {
        private fun removePlayer(factory: SyeFactory, context: Context, it: ISyePlayer) {
            val association = factory.syeContext.syePlayerAssociation
            val activity = context as Activity
            // Locks on the association itself, the same monitor its synchronized addPlayer uses;
            // if the Activity has no entry, nothing happens.
            synchronized(association) {
                association.playersByActivity[activity]?.remove(
                    it
                )
            }
        }
    }

    @Synchronized
    fun createPlayer(
        syeSystem: SyeSystem,
        config: SyePlayerConfig,
        context: Context
    ): ISyePlayer {
        // config.newPlayer selects NewSyePlayer; otherwise a DefaultSyePlayer is built with the
        // same arguments.
        val it: ISyePlayer = if (config.newPlayer)
            NewSyePlayer(this.syeContext, syeSystem, config, context) else DefaultSyePlayer(
            this.syeContext,
            syeSystem,
            config,
            context
        )

        // Players built from a non-Activity context are never tracked or removed here.
        if (context is Activity) {
            // The teardown listener is attached before the player is recorded, so teardown removes
            // this exact player from its Activity's list.
            it.onTeardownDelegate.plusAssign(OnTeardown { removePlayer(this, context, it) })
            syeContext.syePlayerAssociation.addPlayer(context, it)
        }
        return it
    }
}
