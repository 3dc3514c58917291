/*
 * Checks that cancel instructions the view model has loaded reach an observer attached later, as
 * after a rotation. The interactor answers at once with one instruction set. Trampoline schedulers
 * let the load complete on the test thread. Two lifecycle owners, already STARTED, observe the
 * same LiveData one after the other. Each must receive exactly one list whose titles are "On the
 * web".
 */
package com.norrivan.presentation.subscriptions.cancelInstructions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.norrivan.domain.ApiResult
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.analytics.Event
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.Result
import com.norrivan.domainnow.CancelInstructions
import com.norrivan.domainnow.Instructions
import com.norrivan.domainnow.interactor.GetCancelInstructionsInteractor
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.core.ErrorHandler
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CancelInstructionsViewModelTest {

    /** A fragment's lifecycle, started. */
    private class StartedOwner : LifecycleOwner {
        /**
         * LiveData delivers only to owners at least STARTED, and an active owner gets the current
         * value as soon as it starts observing.
         */
        override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.STARTED }
    }

    @Test
    fun aFragmentRecreatedOverTheRetainedViewModelGetsTheInstructions() {
        // A single instruction, so each observer should see one paragraph list with the title "On
        // the web".
        val instructions = CancelInstructions(listOf(Instructions("On the web", "Open your account page.")))
        val viewModel = CancelInstructionsViewModel(
            object : GetCancelInstructionsInteractor {
                // just() emits the success and completes, so the value is set before construction
                // returns.
                override fun execute(params: Unit): Observable<Result<CancelInstructions>> = Observable.just(Result.Success(instructions))
                override suspend fun executeCoroutine(params: Unit): Result<CancelInstructions> = Result.Success(instructions)
            },
            object : SchedulerProvider {
                override val postExecutionScheduler = Schedulers.trampoline()
                override val executionScheduler = Schedulers.trampoline()
            },
            object : TrackEvent {
                override fun enqueue(event: Event) {}
                override suspend fun invoke(params: Event): ApiResult<Unit> = ApiResult.Success(Unit)
            },
            object : ErrorHandler {
                override fun onError(error: Throwable) {}
                override fun log(error: Throwable) {}
                override fun logErrorWithDetails(error: ApiError) {}
                override fun handleApiError(error: ApiError) {}
            }
        )
        // Collects every emission; single() below fails on zero or on more than one.
        val first = mutableListOf<List<InstructionParagraph>>()
        viewModel.instructions.observe(StartedOwner()) { first += it }
        // The device rotates: a new fragment observes the same view model.
        val afterRotation = mutableListOf<List<InstructionParagraph>>()
        // Registered after the value is set, so this observer can only get it as the current
        // value, on registration.
        viewModel.instructions.observe(StartedOwner()) { afterRotation += it }

        // Maps each paragraph to its instructions' title to compare the lists by title.
        assertEquals(listOf("On the web"), first.single().map { it.instructions.title })
        assertEquals(listOf("On the web"), afterRotation.single().map { it.instructions.title })
    }
}
