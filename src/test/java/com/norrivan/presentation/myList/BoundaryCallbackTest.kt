/*
 * Drives BoundaryCallback with a request that fails while offline and then succeeds, checking that
 * a failed first page turns the loader off and is asked for again.
 */
package com.norrivan.presentation.myList

import com.norrivan.domain.interactor.HasTotalCount
import com.norrivan.domain.model.ApiError
import com.norrivan.presentation.core.CollectionFactoryTuple
import com.norrivan.presentationcommon.core.ErrorHandler
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Test

class BoundaryCallbackTest {

    /**
     * Swallows every error, so only the loader subject and the recorded pages show what happened.
     */
    private val errorHandler = object : ErrorHandler {
        override fun onError(error: Throwable) {}
        override fun log(error: Throwable) {}
        override fun logErrorWithDetails(error: ApiError) {}
        override fun handleApiError(error: ApiError) {}
    }

    @Test
    fun failedPageClearsTheLoaderAndIsRequestedAgain() {
        val requestedPages = mutableListOf<Int>()
        var offline = true
        val loader = BehaviorSubject.create<Boolean>()
        val callback = BoundaryCallback<String, HasTotalCount>(
            getCollection = object : HasTotalCount {
                // The "queue" key matches the key in the CollectionFactoryTuple that the request
                // returns.
                override val totalCount = mutableMapOf("queue" to 1)
            },
            pageSize = 16,
            request = { page, _ ->
                requestedPages += page
                if (offline) Observable.error(IOException("offline"))
                else Observable.just(CollectionFactoryTuple(listOf("title"), "queue"))
            },
            onItemsFetched = {},
            subscriptions = CompositeDisposable(),
            loaderSubject = loader,
            errorHandler = errorHandler
        )

        callback.onZeroItemsLoaded()
        assertEquals(false, loader.value)

        offline = false
        callback.onZeroItemsLoaded()
        // Both calls ask for page 0: the failure did not advance the page, so the retry requests
        // the same one.
        assertEquals(listOf(0, 0), requestedPages)
    }
}
