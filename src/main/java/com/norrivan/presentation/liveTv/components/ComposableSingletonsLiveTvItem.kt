/*
 * Holds one composable lambda that draws a single LiveTvItem for a fixed sample movie channel,
 * with a no-op action callback, as preview content.
 */
package com.norrivan.presentation.liveTv.components

import androidx.compose.runtime.Composable
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentation.liveTv.ChannelItem

// Preview content for a single live TV item.
internal object ComposableSingletonsLiveTvItem {
  val preview: @Composable () -> Unit = {
    LiveTvItem(
      ChannelItem("", "", "MGM+", "", "The Hunted", "R", "2023", "107 min", "", CollectionItemType.MOVIE),
      true,
      false,
      true,
      {}
    )
  }
}
