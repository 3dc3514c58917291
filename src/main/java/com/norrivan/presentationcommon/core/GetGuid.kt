/*
 * Hands out one stable identifier per app install: the first call stores a fresh random UUID, and
 * every later call returns that stored string.
 */
package com.norrivan.presentationcommon.core

import android.content.Context
import java.util.UUID

/**
 * The install's device identifier: a random UUID made on first use and kept in shared preferences.
 */
class GetGuid(context: Context) {

    private val preferences = context.applicationContext
        .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Synchronization stops two concurrent first calls on one instance from storing different
     * UUIDs.
     */
    @Synchronized
    fun get(): String {
        preferences.getString(KEY_GUID, null)?.let { return it }
        val guid = UUID.randomUUID().toString()
        preferences.edit().putString(KEY_GUID, guid).apply()
        return guid
    }

    private companion object {
        const val PREFERENCES_NAME = "device_guid"
        const val KEY_GUID = "guid"
    }
}
