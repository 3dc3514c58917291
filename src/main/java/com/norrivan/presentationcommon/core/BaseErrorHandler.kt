/*
 * Routes failures from any caller onto a coroutine scope and then sorts them: cancellations are
 * dropped, API errors are logged with their HTTP details and may show a toast, and everything else
 * is logged as a warning. Every log goes both to logcat and to the injected DatadogLogger, so each
 * failure appears in both places. Subclasses can override handle to change the sorting and keep
 * onError's dispatch.
 */
package com.norrivan.presentationcommon.core

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.NetworkError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Logs every failure and shows the server's message of an API error as a toast. Handling runs on
 * the given scope, so callers on any thread can report errors.
 */
open class BaseErrorHandler(
    private val context: Context,
    private val datadogLogger: DatadogLogger,
    private val scope: CoroutineScope
) : ErrorHandler {

    override fun onError(error: Throwable) {
        // If the scope is already cancelled, the launched block does not run, so the error is
        // neither logged nor shown.
        scope.launch { handle(error) }
    }

    /**
     * Cancellation is normal behaviour and is ignored; API errors are shown, anything else is
     * logged.
     */
    open fun handle(throwable: Throwable) {
        when (throwable) {
            is CancellationException -> Unit
            is ApiError -> handleApiError(throwable)
            else -> log(throwable)
        }
    }

    override fun log(error: Throwable) {
        // A throwable without a message is logged under its simple class name, for example
        // IOException.
        Log.e(TAG, error.message ?: error.javaClass.simpleName, error)
        datadogLogger.logWarn(throwable = error)
    }

    override fun logErrorWithDetails(error: ApiError) {
        val details = "code=${error.httpResponseCode} url=${error.httpRequestUrl} " +
            "body=${error.httpRequestBody} messages=${error.messages}"
        Log.e(TAG, details, error)
        datadogLogger.logError(details, error)
    }

    override fun handleApiError(error: ApiError) {
        logErrorWithDetails(error)
        // A network error carries no server message; there is nothing to show for it.
        if (error is NetworkError) return
        // The first non-blank message wins: for messages ["", "Card declined"] the toast reads
        // "Card declined". An empty or all-blank list shows nothing.
        val message = error.messages.firstOrNull { it.isNotBlank() } ?: return
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    private companion object {
        const val TAG = "ErrorHandler"
    }
}
