/*
 * Stores one Offer as JSON under a single preferences key and reads back its identifier, but only
 * while the offer is at most one day old. saveOffer overwrites any earlier offer. getOffer reads
 * the current stored value once and wraps the result in a one-value flow, so later saves are not
 * observed. A missing, empty or expired entry gives null.
 */
package com.norrivan.data.dataStore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class OfferDataStoreImpl (
    val context: Context
) : OfferDataStore {
    companion object {
        private val Context.offerDataStore: DataStore<Preferences> by preferencesDataStore(
            name = "offerDataStore"
        )

        private val OFFER_KEY = stringPreferencesKey("offer")
    }

    override suspend fun saveOffer(offer: Offer) {
        withContext(Dispatchers.IO) {
            context.offerDataStore.edit { it[OFFER_KEY] = Gson().toJson(offer) }
        }
    }

    override suspend fun getOffer(): Flow<String?> {
        // firstOrNull takes only the snapshot present now, not later updates.
        val jsonOfferStored = context.offerDataStore.data.map { it[OFFER_KEY] }.firstOrNull()
        if (jsonOfferStored?.isNotEmpty() == true) {
            val offer = Gson().fromJson(jsonOfferStored, Offer::class.java)
            val durationDiff = (System.currentTimeMillis() - offer.currentTimeInMillis)
            // A value saved 25 hours ago differs by 90,000,000 ms, which is above 86,400,000, so
            // the result is null.
            if(durationDiff <= 1.days.inWholeMilliseconds) {
               return flowOf(offer.identifier)
            } else {
                return flowOf(null)
            }
        }
        return flowOf(null)
    }
}
