/*
 * Renders a collection header either as plain text or as a clickable row with a trailing arrow,
 * depending on whether a click callback is supplied. CollectionTitle picks the variant, and both
 * variants use the same start padding, color and header style so they line up. The clickable
 * variant wraps the callback in Datadog click tracking only when an action name is given. Previews
 * render each variant inside EpixTheme.
 */
package com.norrivan.presentation.mainMediaContent.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.theme.accent5

@Composable
fun CollectionTitle(
  title: String,
  modifier: Modifier = Modifier,
  onCarrotClicked: (() -> Unit)? = null,
  datadogClickActionName: String? = null
) {
  // With no callback the title gets no clickable modifier, so it shows no ripple and exposes no
  // click action.
  if (onCarrotClicked == null) {
    MainMediaCollectionTitle(title = title, modifier = modifier)
  } else {
    MainMediaCollectionTitleWithCarrot(
      title = title,
      onCarrotClicked = onCarrotClicked,
      datadogClickActionName = datadogClickActionName,
      modifier = modifier
    )
  }
}

@Composable
internal fun MainMediaCollectionTitle(
  title: String,
  modifier: Modifier = Modifier
) {
  Text(
    text = title,
    modifier = modifier.padding(start = dimensionResource(id = R.dimen.main_media_collection_start_padding)),
    color = accent5,
    style = EpixTheme.textStyles.header3Medium
  )
}

@Composable
internal fun MainMediaCollectionTitleWithCarrot(
  title: String,
  onCarrotClicked: () -> Unit,
  datadogClickActionName: String?,
  modifier: Modifier = Modifier
) {
  // Padding is applied before clickable, so the start padding sits outside the touch and ripple
  // bounds.
  Row(
    modifier = modifier
      .padding(start = dimensionResource(id = R.dimen.main_media_collection_start_padding))
      .clickable(
        // Wrap the click in Datadog tracking only when an action name is given
        onClick = datadogClickActionName?.let {
          // trackClick supplies the replacement callback, which records the click under the given
          // name and then runs onCarrotClicked.
          trackClick(
            targetName = datadogClickActionName,
            onClick = onCarrotClicked
          )
        } ?: onCarrotClicked
      ),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
  ) {
    Text(
      text = title,
      color = accent5,
      style = EpixTheme.textStyles.header3Medium
    )
    // A null description marks the arrow as decorative. The height is set before the start
    // padding, so the spacer adds width beside the icon rather than shrinking it.
    Icon(
      painter = painterResource(id = R.drawable.ic_arrow_right),
      contentDescription = null,
      modifier = Modifier
        .height(20.dp)
        .padding(start = dimensionResource(id = R.dimen.media_items_image_text_spacer)),
      tint = accent5
    )
  }
}

@Composable
private fun MainMediaCollectionTitlePreview() {
  EpixTheme {
    MainMediaCollectionTitle(title = "Main collection title")
  }
}

@Composable
private fun MainMediaCollectionTitleWithCarrotPreview() {
  EpixTheme {
    // The third positional argument is datadogClickActionName, so the preview's click is
    // untracked.
    MainMediaCollectionTitleWithCarrot(title = "Main collection title", onCarrotClicked = {}, null)
  }
}
