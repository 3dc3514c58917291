/*
 * Returns a NetworkStatusTracker from the Koin scope of the stored component on every invoke,
 * using the stored qualifier and parameters. The lookup runs at call time rather than at
 * construction, so the scope has to be open then.
 */
package com.norrivan.presentation.player

import android.content.ComponentCallbacks
import com.norrivan.domain.di.NetworkStatusTracker
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

@Suppress("ClassName")
@OptIn(KoinInternalApi::class)
private class NetworkStatusTrackerResolver(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> NetworkStatusTracker {
    override operator fun invoke(): NetworkStatusTracker =
        callbacks.getKoinScope().get(qualifier, parameters)
}
