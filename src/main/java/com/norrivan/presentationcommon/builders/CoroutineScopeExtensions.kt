/*
 * Forward the scope-taking coroutine builders so they read as extensions. Each passes this scope
 * and its other arguments on unchanged, so behaviour, including error handling and the returned
 * Job, is whatever the top-level functions do.
 */
package com.norrivan.presentationcommon.builders

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Receiver forms of the coroutine builders in BaseCoroutine.kt: `scope.runCoroutine(block, errorHandler)`.
 */
fun CoroutineScope.runCoroutine(
    block: suspend () -> Unit,
    errorHandler: (Throwable) -> Unit
) = runCoroutine(this, block, errorHandler)

fun CoroutineScope.runCoroutineJob(
    block: suspend () -> Unit,
    errorHandler: (Throwable) -> Unit
): Job = runCoroutineJob(this, block, errorHandler)

fun CoroutineScope.runCoroutinesAsync(
    tasks: List<suspend () -> Unit>,
    onCompletion: () -> Unit,
    onError: (Throwable) -> Unit
) = runCoroutinesAsync(this, tasks, onCompletion, onError)
