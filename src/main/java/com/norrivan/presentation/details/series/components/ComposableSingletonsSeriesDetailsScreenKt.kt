/*
 * Holds fixed composable pieces for the series details screen: a toolbar button that wraps a
 * platform view, plus button labels, a title and a description for a download-only-on-Wi-Fi
 * prompt. The toolbar lambda passes the RemoteButton lambda as its IconButton content, so both are
 * used together. Each value is built once on the object and shared.
 */
package com.norrivan.presentation.details.series.components

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.viewinterop.AndroidView
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent2
import tv.belsario.api.RemoteButton

public object `ComposableSingletons$SeriesDetailsScreenKt` {
  /**
   * AndroidView runs the factory with the current Context to create the RemoteButton view, and
   * sizes it from the toolbar_icon_size dimension resource.
   */
  internal val `lambda$-1914763288`: @Composable () -> Unit = {
    AndroidView(
      factory = { context: Context -> RemoteButton(context) },
      modifier = Modifier.size(dimensionResource(R.dimen.toolbar_icon_size))
    )
  }

  /**
   * onClick is an empty lambda, so a click on the IconButton itself has no effect here.
   */
  internal val `lambda$561436683`: @Composable RowScope.() -> Unit = {
    IconButton(onClick = { }, content = `lambda$-1914763288`)
  }

  /**
   * The RowScope receiver makes this the label of a row-based button; both button labels use the
   * secondary theme color and headlineSmall.
   */
  internal val `lambda$-736821002`: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.download_only_on_wifi_proceed_button_text),
      color = MaterialTheme.colorScheme.secondary,
      style = MaterialTheme.typography.headlineSmall)
  }

  internal val `lambda$-1001468492`: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.download_only_on_wifi_add_to_queue_button_text),
      color = MaterialTheme.colorScheme.secondary,
      style = MaterialTheme.typography.headlineSmall)
  }

  /**
   * copy keeps every other attribute of displaySmall and only sets the weight back to Normal.
   */
  internal val `lambda$1506513167`: @Composable () -> Unit = {
    Text(stringResource(R.string.download_only_on_wifi_error_title),
      color = accent2,
      style = MaterialTheme.typography.displaySmall.copy(fontWeight = FontWeight.Normal))
  }

  /**
   * fillMaxWidth lets TextAlign.Center center the text across the whole width instead of inside
   * the text's own bounds; the color comes from the presentationcommon color resource, not from
   * the accent2 value the title uses.
   */
  internal val `lambda$1374189422`: @Composable () -> Unit = {
    Text(stringResource(R.string.download_only_on_wifi_error_description),
      modifier = Modifier.fillMaxWidth(),
      color = colorResource(com.norrivan.presentationcommon.R.color.accent2),
      textAlign = TextAlign.Center,
      style = MaterialTheme.typography.headlineSmall)
  }
}
