package com.norrivan.presentationcommon.builders

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

fun runCoroutine(
    coroutineScope: CoroutineScope,
    block: suspend () -> Unit,
    errorHandler: (Throwable) -> Unit
) {
    coroutineScope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            // Do nothing this is normal behaviour
        } catch (e: Throwable) {
            errorHandler(e)
        }
    }
}

fun runCoroutinesAsync(
    coroutineScope: CoroutineScope,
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
    coroutineScope.launch {
        // Tasks are launched on the given scope so the exception handler applies to each of them
        tasks.map { task ->
            coroutineScope.launch(coroutineExceptionHandler) { task() }
        }.joinAll()
        // joinAll does not rethrow task failures, so this runs after every task has finished, even
        // if some failed.
        onCompletion()
    }
}

fun runCoroutineJob(
    coroutineScope: CoroutineScope,
    block: suspend () -> Unit,
    errorHandler: (Throwable) -> Unit
): Job {
    // The Job lets the caller cancel; that cancellation never reaches errorHandler.
    return coroutineScope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            // Do nothing this is normal behaviour
        } catch (e: Throwable) {
            errorHandler(e)
        }
    }
}
