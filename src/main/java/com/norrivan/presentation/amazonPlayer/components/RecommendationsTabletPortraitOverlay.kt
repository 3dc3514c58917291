/*
 * Draws the tablet-portrait recommendation overlay: a header, the title as an image or as text,
 * then a play button with an optional countdown and a watch-credits button. Unlike the other
 * versions, the column is centred vertically at the start edge of the enclosing Box rather than
 * pinned to its bottom. State stays with the caller, which passes in the item, the countdown and
 * both click callbacks, and the composable only reflects them.
 */
package com.norrivan.presentation.amazonPlayer.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.clanOt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import com.norrivan.presentationcommon.components.HorizontalSpacer24dp
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background1
import com.norrivan.presentationcommon.theme.background2

/**
 * This row-scoped lambda can be used as a button content slot; it shows the
 * watch_credits_button_text string in accent2.
 */
internal val watchCreditsButtonTabletPortraitContent: @Composable (RowScope.() -> Unit) = {
    Text(
        text = stringResource(R.string.watch_credits_button_text),
        color = accent2,
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = clanOt,
        lineHeight = 24.sp
    )
}

/**
 * The BoxScope receiver is needed for the align call on the column, so this must be placed inside
 * a Box.
 */
@Composable
fun BoxScope.RecommendationsTabletPortraitOverlay(
  collectionItem: CollectionItem,
  timer: Int?,
  onPlayClicked: () -> Unit,
  onWatchCreditsClicked: () -> Unit,
  modifier: Modifier = Modifier
) {
  // The column is centred vertically with 48dp of bottom padding, so its content sits 24dp above
  // the Box's centre line; it is also inset 48dp from the start edge.
  Column(
    modifier = modifier
      .align(Alignment.CenterStart)
      .padding(
        start = 48.dp,
        bottom = 48.dp,
      ),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    Text(
      text = stringResource(R.string.recommendation_layer_header),
      color = accent5,
      fontSize = 12.sp,
      fontWeight = FontWeight.Medium,
      fontFamily = clanOt,
      lineHeight = 16.sp
    )
    // The condition is the reverse of the other layouts': here a non-empty title-treatment URL
    // selects the image branch.
    if(collectionItem.images.titleTreatment.image16By6.medium.isNotEmpty()) {
      // The fixed 120dp height keeps the rows below in place while the image loads; unlike the
      // landscape box, this one does not fill the width.
      Box(
        modifier = Modifier.height(120.dp),
        contentAlignment = Alignment.TopStart
      ) {
        // The image is capped at 400dp by 120dp, centred vertically in the box and drawn aligned
        // to its bottom-left.
        SubcomposeAsyncImage(
          modifier = Modifier
            .heightIn(max = 120.dp)
            .widthIn(max = 400.dp)
            .align(Alignment.CenterStart),
          model = collectionItem.images.titleTreatment.image16By6.medium,
          contentDescription = null,
          alignment = Alignment.BottomStart
        )
      }
      // With the shared spacer that follows, the image branch leaves 32dp before the buttons,
      // while the text branch leaves 16dp.
      VerticalSpacer16dp()
    }
    else{
      // The text branch puts 24dp between the header and the title; the image branch has no gap
      // there.
      VerticalSpacer24dp()
      Text(
        modifier = Modifier.width(415.dp),
        text = collectionItem.title,
        color = accent5,
        fontSize = 24.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = clanOt,
        letterSpacing = 0.5.sp,
        lineHeight = 32.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2
      )
    }
    // Both branches share this 16dp gap before the action row.
    VerticalSpacer16dp()

    Row(
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // The play button is 48dp high with an accent1b container over the default button colours,
      // and its padding is 20dp at the start and 24dp at the end.
      ThrottledClickButton(
        modifier = Modifier
          .height(48.dp),
        onClick = onPlayClicked,
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors().copy(
          containerColor = accent1b
        ),
        contentPadding = PaddingValues(
          start = 20.dp,
          end = 24.dp,
          top = 12.dp,
          bottom = 12.dp,
        ),
        content = {
          Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(id = com.norrivan.presentationcommon.R.drawable.ic_play),
            tint = background2,
            contentDescription = null
          )
          HorizontalSpacer8dp()
          timer?.let {
            // This runs only when timer is non-null. Values below 10 gain a leading zero, so 3
            // reads Play Starts In 03 and 45 reads Play Starts In 45.
            Text(
              text = "Play Starts In ${if(it <10)"0$it" else it.toString()}",
              color = background2,
              fontSize = 18.sp,
              fontWeight = FontWeight.Medium,
              fontFamily = clanOt,
              lineHeight = 24.sp
            )
          }
        }
      )

      HorizontalSpacer24dp()

      // The watch-credits button uses a background1 container with background2 text, and its label
      // comes from the watch_credits_text string.
      ThrottledClickButton(
        modifier = Modifier
          .height(48.dp),
        onClick = onWatchCreditsClicked,
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors().copy(
          containerColor = background1
        ),
        contentPadding = PaddingValues(
          horizontal = 24.dp,
          vertical = 12.dp
        ),
        content = {
          Text(
            text = stringResource(R.string.watch_credits_text),
            color = background2,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = clanOt,
            lineHeight = 24.sp
          )
        }
      )
    }
  }
}
