/*
 * Fetches GetSession from the Koin scope of the stored component each time it is invoked, using
 * the stored qualifier and parameter definition. No lookup runs until the first call, and each
 * call repeats it.
 */
package com.norrivan.presentation.player

import android.content.ComponentCallbacks
import com.norrivan.domain.useCase.GetSession
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

@Suppress("ClassName")
@OptIn(KoinInternalApi::class)
private class GetSessionResolver(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> GetSession {
    override operator fun invoke(): GetSession =
        callbacks.getKoinScope().get(qualifier, parameters)
}
