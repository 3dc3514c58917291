package com.norrivan.presentationcommon.builders

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

fun runCoroutine(
    scope: CoroutineScope,
    block: suspend () -> Unit,
    onError: (Throwable) -> Unit
) {
    scope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            // Do nothing this is normal behaviour
        } catch (e: Throwable) {
            onError(e)
        }
    }
}

fun runCoroutinesAsync(
    scope: CoroutineScope,
    tasks: List<suspend () -> Unit>,
    onCompletion: () -> Unit,
    onError: (Throwable) -> Unit
) {
    // Cancellation is not a failure, so onError is called only for real errors, once per failing
    // task.
    val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        if (throwable is CancellationException) return@CoroutineExceptionHandler
        onError(throwable)
    }
    scope.launch {
        // Tasks are launched on the given scope so the exception handler applies to each of them
        tasks.map { task ->
            scope.launch(coroutineExceptionHandler) { task() }
        }.joinAll()
        // joinAll does not rethrow task failures, so this runs after every task has finished, even
        // if some failed.
        onCompletion()
    }
}

fun runCoroutineJob(
    scope: CoroutineScope,
    block: suspend () -> Unit,
    onError: (Throwable) -> Unit
): Job {
    // The Job lets the caller cancel; that cancellation never reaches onError.
    return scope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            // Do nothing this is normal behaviour
        } catch (e: Throwable) {
            onError(e)
        }
    }
}
