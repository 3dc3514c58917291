/*
 * Draws a rounded card for one downloaded series, with its poster, title and episode count, and
 * the whole card is clickable. The card stores nothing itself. It checks the poster path against
 * the file system and tells the parent through removeSeries when the file is missing. isPhone only
 * picks the gap between the poster and the text.
 */
package com.norrivan.presentation.myList.download.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norrivan.presentation.R
import com.norrivan.presentation.components.MediaImage
import com.norrivan.presentationcommon.components.HorizontalSpacer16dp
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.noRippleEffectClickable
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.clanOt
import java.io.File

/**
 * One row for a downloaded series, however many of its episodes are stored. A tap opens the
 * series' episodes. With no poster file stored yet (an empty path or a file that is gone),
 * removeSeries is called once for that path, which the downloads screen uses to fetch the poster
 * again.
 */
@Composable
fun SeriesDownloadItemCard(
    seriesTitle: String,
    seriesPoster: String,
    episodesCount: Int,
    navigateToSeries: () -> Unit,
    removeSeries: () -> Unit,
    isPhone: Boolean,
    modifier: Modifier = Modifier
) {
    // The effect is keyed on seriesPoster, so the check runs on first composition and again only
    // when the path changes, not on every recomposition. If the parent keeps the same missing
    // path, removeSeries is not called a second time.
    LaunchedEffect(seriesPoster) {
        if (seriesPoster.isEmpty() || !File(seriesPoster).exists()) removeSeries()
    }
    // Modifier order matters here. The outer 16dp padding is a margin outside the rounded
    // background, the clickable covers the whole background, and the inner 8dp padding sits inside
    // it.
    Row(
        modifier = modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .background(background2, RoundedCornerShape(8.dp))
            .noRippleEffectClickable(onClick = navigateToSeries)
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The poster is drawn at a fixed width taken from resources; 1.3333334f is 4 / 3 written
        // as a float.
        MediaImage(
            url = seriesPoster,
            width = dimensionResource(R.dimen.download_item_image_width),
            aspectRatio = 1.3333334f
        )
        // The gap between poster and text is 8dp on phones and 16dp otherwise.
        if (isPhone) HorizontalSpacer8dp() else HorizontalSpacer16dp()
        Column {
            // A long title wraps to at most two lines and then ends in an ellipsis.
            Text(
                text = seriesTitle,
                color = accent2,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = clanOt,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // Only a count of exactly 1 takes the singular, so 0 reads "0 Episodes"; the text is
            // built in code, not from string resources.
            VerticalSpacer8dp()
            // One episode reads "1 Episode"; any other count uses the plural.
            Text(
                text = if (episodesCount == 1) "1 Episode" else "$episodesCount Episodes",
                color = accent3,
                fontSize = 14.sp,
                fontFamily = clanOt
            )
        }
    }
}
