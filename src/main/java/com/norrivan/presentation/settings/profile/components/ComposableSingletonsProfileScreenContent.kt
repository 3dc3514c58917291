package com.norrivan.presentation.settings.profile.components

import androidx.compose.runtime.Composable

import com.norrivan.presentation.settings.profile.ProfileContract

/**
 * Holds the shared composable lambda that renders [ProfileScreenContent]
 * with a default state and a no-op action handler.
 */
@Suppress(
    "ktlint:standard:function-naming",
    "ktlint:standard:property-naming",
    "ktlint:standard:max-line-length",
)
object `ComposableSingletons$ProfileScreenContentKt` {
    /**
     * Built once in this object, so every caller shares one lambda instance.
     */
    internal val `lambda$-1768336726`: @Composable () -> Unit =
        @Composable {
            // Default state and an empty action handler: shows only the initial profile.
            ProfileScreenContent(
                ProfileContract.ProfileState(),
                {},
            )
        }
}
