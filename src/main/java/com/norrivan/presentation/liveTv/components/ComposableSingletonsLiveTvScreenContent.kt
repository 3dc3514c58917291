/*
 * Holds one composable lambda that builds a LiveTvState from four identical sample movie channels
 * and draws LiveTvScreenContent from it, with a callback that ignores every action; it reads only
 * fixed data and keeps no state.
 */
package com.norrivan.presentation.liveTv.components

import androidx.compose.runtime.Composable
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentation.liveTv.ChannelItem
import com.norrivan.presentation.liveTv.LiveTvContract

// Preview content for the live TV screen with four sample channels.
internal object ComposableSingletonsLiveTvScreenContent {
  /**
   * Repeating one entry four times shows how the screen lays out several rows without varying the
   * data.
   */
  val preview: @Composable () -> Unit = {
    val list = listOf(
      ChannelItem("", "", "MGM+", "", "The Hunted", "R", "2023", "107 min", "", CollectionItemType.MOVIE),
      ChannelItem("", "", "MGM+", "", "The Hunted", "R", "2023", "107 min", "", CollectionItemType.MOVIE),
      ChannelItem("", "", "MGM+", "", "The Hunted", "R", "2023", "107 min", "", CollectionItemType.MOVIE),
      ChannelItem("", "", "MGM+", "", "The Hunted", "R", "2023", "107 min", "", CollectionItemType.MOVIE)
    )
    LiveTvScreenContent(LiveTvContract.LiveTvState(list), {})
  }
}
