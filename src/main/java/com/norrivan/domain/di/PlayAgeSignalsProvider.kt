/*
 * Fetches age-assurance data in a suspend call that may return null, which callers must handle.
 */
package com.norrivan.domain.di

import com.norrivan.domain.model.AgeAssurance

interface PlayAgeSignalsProvider {
    suspend fun get(): AgeAssurance?
}
