/*
 * Records players per Activity. The WeakHashMap keys let an Activity's entry drop once the
 * Activity is collected, and addPlayer and SyeFactory's removal both lock this object.
 */
package com.amazon.sye

import android.app.Activity
import com.amazon.sye.player.ISyePlayer
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

class SyePlayerAssociation {
    internal val playersByActivity = WeakHashMap<Activity, CopyOnWriteArrayList<ISyePlayer>>()

    @Synchronized
    fun addPlayer(activity: Activity, syePlayer: ISyePlayer) {
        val players = playersByActivity.getOrPut(activity) {
            // The list is created on the first player for an Activity; readers iterating it see a
            // snapshot while players are added or removed.
            CopyOnWriteArrayList()
        }
        players.add(syePlayer)
    }
}
