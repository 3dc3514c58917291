/*
 * Wraps the change-personal-info content in a ready-made composable that uses a
 * default-constructed state and an action handler that ignores every action.
 */
package com.norrivan.presentation.settings.profile.personalInfo.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.norrivan.presentation.settings.profile.personalInfo.ChangePersonalInfoContract

internal object ComposableSingletonsChangePersonalInfoScreenContentKt {
  /**
   * Renders the content with a default state and a no-op action handler.
   */
  @JvmField
  val previewContent: @Composable () -> Unit = {
    val state = ChangePersonalInfoContract.ChangePersonalInfoState()
    val onAction = remember<(ChangePersonalInfoContract.ChangePersonalInfoAction) -> Unit> {
      {
      }
    }
    ChangePersonalInfoScreenContent(
      state = state,
      onAction = onAction,
    )
  }
}
