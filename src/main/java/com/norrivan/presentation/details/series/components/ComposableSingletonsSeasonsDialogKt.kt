/*
 * Holds the fixed composable pieces that the seasons dialog reuses: a close icon tinted with
 * accent2, two identical 64dp list spacers and a preview of SeasonsDialog with sample data. Each
 * piece is a val on an object, so it is built once and the same lambda instance is handed out on
 * every use. The preview passes null and false for SeasonsDialog's third and sixth arguments and
 * empty callbacks, so picking a season or dismissing does nothing.
 */
package com.norrivan.presentation.details.series.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.stringResource
import coil.compose.AsyncImage
import com.norrivan.domain.model.series.Season
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.VerticalSpacer64dp
import com.norrivan.presentationcommon.theme.accent2
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

public object `ComposableSingletons$SeasonsDialogKt` {
  /**
   * AsyncImage takes a drawable resource id as its model instead of a URL; the string resource
   * gives screen readers a label, and the tint recolors the drawable with accent2.
   */
  internal val `lambda$-918849943`: @Composable () -> Unit = {
    AsyncImage(
      model = R.drawable.ic_close,
      contentDescription = stringResource(R.string.close_content_description),
      colorFilter = ColorFilter.tint(accent2)
    )
  }

  /**
   * The LazyItemScope receiver makes this the content of one lazy-list item: a 64dp gap.
   */
  internal val `lambda$-1697884815`: @Composable LazyItemScope.() -> Unit = {
    VerticalSpacer64dp()
  }

  /**
   * Same 64dp gap as the lambda above, kept as a separate value.
   */
  internal val `lambda$1340604762`: @Composable LazyItemScope.() -> Unit = {
    VerticalSpacer64dp()
  }

  // Preview content: four sample seasons with season "3" selected.
  internal val `lambda$-1831345595`: @Composable () -> Unit = {
    val seasons: ImmutableList<Season> = listOf(Season("1", "Season 1", 1),
      Season("2", "Season 2", 2), Season("3", "Season 3", 3), Season("4", "Season 4", 4)
      ).toImmutableList()
    val onSeasonSelected: (String, Int) -> Unit = { _, _ ->
    }
    val onDismiss: () -> Unit = {
    }
    SeasonsDialog(seasons, "3", null, onSeasonSelected, onDismiss, false)
  }
}
