/*
 * Supplies a DatadogLogger on demand by looking it up in the Koin scope of the stored component,
 * with the stored qualifier and parameters. Every invoke repeats the lookup, so the scope must
 * still be open when it is called.
 */
package com.norrivan.presentation.player

import android.content.ComponentCallbacks
import com.norrivan.presentationcommon.core.DatadogLogger
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

@Suppress("ClassName")
@OptIn(KoinInternalApi::class)
private class DatadogLoggerResolver(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> DatadogLogger {
    override operator fun invoke(): DatadogLogger =
        callbacks.getKoinScope().get(qualifier, parameters)
}
