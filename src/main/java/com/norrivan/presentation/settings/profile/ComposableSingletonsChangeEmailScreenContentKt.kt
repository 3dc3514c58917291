/*
 * Keeps one composable lambda that renders ChangeEmailScreenContent with a default ProfileState
 * and an empty lambda.
 */
package com.norrivan.presentation.settings.profile

import androidx.compose.runtime.Composable

internal object `ComposableSingletons$ChangeEmailScreenContentKt` {
  internal val lambda_1: @Composable () -> Unit = {
    ChangeEmailScreenContent(ProfileContract.ProfileState(), { })
  }
}
