/*
 * Accepts a whole Offer but reads back only a nullable String flow, not the full Offer.
 */
package com.norrivan.data.dataStore

import kotlinx.coroutines.flow.Flow

interface OfferDataStore {
    suspend fun saveOffer(offer: Offer)

    suspend fun getOffer(): Flow<String?>
}
