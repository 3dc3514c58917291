/*
 * Checks that EnvironmentDataStoreImpl stores the environment by its url and maps anything it does
 * not recognise back to PROD.
 */
package com.norrivan.data.dataStore

import org.robolectric.RuntimeEnvironment
import com.norrivan.domain.model.Environment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnvironmentDataStoreImplTest {

    private val store = EnvironmentDataStoreImpl(RuntimeEnvironment.getApplication())

    @Test
    fun savedEnvironmentIsReadBackAndUnknownOrMissingFallsBackToProd() = runBlocking {
        // A store with nothing saved yet reads as PROD.
        assertEquals(Environment.PROD, store.getEnvironment().first())

        store.saveEnvironment(Environment.QA2.url)
        assertEquals(Environment.QA2, store.getEnvironment().first())

        // A url that matches no Environment also reads as PROD.
        store.saveEnvironment("api.unknown")
        assertEquals(Environment.PROD, store.getEnvironment().first())
    }
}
