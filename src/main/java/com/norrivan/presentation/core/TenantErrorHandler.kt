/*
 * Adjusts the shared error handling. Purchase errors are recorded to Crashlytics and logged as
 * Datadog warnings, and every other throwable goes to the base class handling.
 */
package com.norrivan.presentation.core

import android.content.Context
import com.norrivan.presentationcommon.core.BaseErrorHandler
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.purchase.PurchaseError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope

class TenantErrorHandler(
    context: Context,
    private val datadogLogger: DatadogLogger,
    scope: CoroutineScope
) : BaseErrorHandler(context, datadogLogger, scope) {

    override fun handle(throwable: Throwable) {
        when (throwable) {
            is PurchaseError -> {
                // Purchase errors never reach super.handle, so only these two sinks see them.
                FirebaseCrashlytics.getInstance().recordException(throwable)
                datadogLogger.logWarn(throwable = throwable)
            }

            else -> super.handle(throwable = throwable)
        }
    }
}
