/*
 * Draws one clickable recommendation row: a poster image on the left and, on the right, a title
 * with metadata underneath. The metadata can include a rating badge, a release year, a year range
 * and a duration. The whole row sits inside a flat, transparent ThrottledClickButton whose click
 * clears focus and then reports the item with its list position. Optional play and remove controls
 * have their own handlers, which receive only the item. Each metadata entry is skipped when its
 * field is empty or zero.
 */
package com.norrivan.presentation.components.recommendationList

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.Images
import com.norrivan.domain.model.RecommendationItem
import com.norrivan.presentation.R
import com.norrivan.presentation.components.MediaImage
import com.norrivan.presentation.components.PlayIcon
import com.norrivan.presentation.components.RatingCard
import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent3

/**
 * The caller passes the position, which is handed back unchanged with the item in onItemClicked.
 * The two flags decide whether the remove icon and the play overlay are composed. When a flag is
 * false, its callback is never wired.
 */
@Composable
fun RecommendationItemCard(
    recommendationItem: RecommendationItem,
    position: Int,
    onItemClicked: (item: RecommendationItem, position: Int) -> Unit,
    modifier: Modifier = Modifier,
    canBeRemoved: Boolean = false,
    onRemoveClicked: (RecommendationItem) -> Unit = {},
    canBePlayed: Boolean = false,
    onPlayClicked: (RecommendationItem) -> Unit = {},
) {
    // Read here during composition because a CompositionLocal cannot be read inside the
    // non-composable onClick lambda below.
    val focusManager = LocalFocusManager.current

    // Zero elevation, RectangleShape and a transparent container make the button render as a plain
    // row, while the entire card stays one click target. Focus is cleared with force = true before
    // the callback, so whatever held focus gives it up even if it would otherwise refuse.
    ThrottledClickButton(
        onClick = {
            focusManager.clearFocus(force = true)
            onItemClicked(recommendationItem, position)
        },
        modifier = modifier,
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
        ),
        shape = RectangleShape,
        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
        contentPadding = PaddingValues(
            horizontal = dimensionResource(R.dimen.media_items_list_horizontal_padding),
            vertical = dimensionResource(R.dimen.media_items_list_vertical_padding),
        ),
    ) {
        Row {
            // wrapContentSize makes this Box take the image's size, so a child using
            // matchParentSize covers exactly the poster.
            Box(modifier = Modifier.wrapContentSize()) {
                // Uses the medium 16:9 poster URL, at a width taken from a dimension resource.
                MediaImage(
                    recommendationItem.images.poster.image16By9.medium,
                    dimensionResource(R.dimen.media_items_image_width),
                )
                // The overlay has its own click handler stacked above the button, so presses on
                // the poster go to onPlayClicked instead of the row click.
                if (canBePlayed) {
                    // Play overlay covering the image
                    Box(
                        modifier = Modifier
                            .throttledClickable { onPlayClicked(recommendationItem) }
                            .matchParentSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        PlayIcon()
                    }
                }
            }
            Spacer(modifier = Modifier.width(dimensionResource(R.dimen.media_items_image_text_spacer)))
            // fillMaxWidth takes all the width left after the poster and spacer, so the title's
            // ellipsis is measured against that remainder.
            Column(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                ) {
                    // With the icon present, the Row measures the unweighted icon first and splits
                    // the remaining width 90/10 between title and spacer. For example, 300dp left
                    // gives the title 270dp and the gap 30dp. Without the icon, the title takes
                    // all of it.
                    Text(
                        text = recommendationItem.title,
                        modifier = Modifier
                            .weight(if (canBeRemoved) 0.9f else 1f)
                            .fillMaxWidth(),
                        color = MaterialTheme.colorScheme.onPrimary,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontSize = dimensionResource(R.dimen.more_like_this_item_title_text_size).value.sp,
                            lineHeight = dimensionResource(R.dimen.more_like_this_item_title_line_height).value.sp,
                        ),
                    )
                    // The spacer and icon are composed only together, matching the 0.9 weight
                    // chosen for the title above.
                    if (canBeRemoved) {
                        Spacer(modifier = Modifier.weight(0.1f))
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = stringResource(R.string.remove_item_content_description),
                            modifier = Modifier
                                .wrapContentSize()
                                .throttledClickable { onRemoveClicked(recommendationItem) },
                            tint = accent3,
                        )
                    }
                }
                VerticalSpacer8dp()
                // spacedBy puts the same gap between whichever entries are present, so a skipped
                // entry leaves no empty slot.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(
                        dimensionResource(R.dimen.media_items_image_text_spacer)
                    ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // An empty rating string means no badge at all.
                    if (recommendationItem.rating.isNotEmpty()) {
                        RatingCard(recommendationItem.rating)
                    }
                    // Zero is treated as "no release year". A non-zero year can appear alongside
                    // the years range. The preview sets both, so it shows 2023 and "2020 - 2024".
                    if (recommendationItem.releaseYear != 0) {
                        Text(
                            text = recommendationItem.releaseYear.toString(),
                            modifier = Modifier.padding(
                                vertical = dimensionResource(R.dimen.media_items_rating_vertical_padding)
                            ),
                            color = accent3,
                            style = MaterialTheme.typography.headlineSmall.copy(
                                fontSize = dimensionResource(R.dimen.more_like_this_item_year_text_size).value.sp,
                                lineHeight = dimensionResource(R.dimen.more_like_this_item_year_line_height).value.sp,
                            ),
                        )
                    }
                    // The year range is shown as given, with no formatting, whenever it is
                    // non-empty.
                    if (recommendationItem.years.isNotEmpty()) {
                        Text(
                            text = recommendationItem.years,
                            modifier = Modifier.padding(
                                vertical = dimensionResource(R.dimen.media_items_rating_vertical_padding)
                            ),
                            color = accent3,
                            style = MaterialTheme.typography.headlineSmall.copy(
                                fontSize = dimensionResource(R.dimen.more_like_this_item_year_text_size).value.sp,
                                lineHeight = dimensionResource(R.dimen.more_like_this_item_year_line_height).value.sp,
                            ),
                        )
                    }
                    // The divider is drawn whenever the duration is non-zero, even if no entry
                    // precedes it. Because padding comes before background, the drawn bar is
                    // shorter than the line height by twice the vertical padding.
                    if (recommendationItem.duration != 0) {
                        // Vertical divider before the duration
                        Spacer(
                            modifier = Modifier
                                .height(MaterialTheme.typography.headlineSmall.lineHeight.value.dp)
                                .width(1.dp)
                                .padding(
                                    vertical = dimensionResource(R.dimen.media_items_rating_vertical_padding)
                                )
                                .background(accent3),
                        )
                        // Joins the number and the localized suffix with a space. For example,
                        // duration 65 gives "65 " followed by the suffix. It is limited to one
                        // line so a long suffix ellipsizes instead of wrapping the row.
                        Text(
                            text = "${recommendationItem.duration} ${stringResource(R.string.duration_suffix)}",
                            modifier = Modifier.padding(
                                vertical = dimensionResource(R.dimen.media_items_rating_vertical_padding)
                            ),
                            color = accent3,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.headlineSmall.copy(
                                fontSize = dimensionResource(R.dimen.more_like_this_item_year_text_size).value.sp,
                                lineHeight = dimensionResource(R.dimen.more_like_this_item_year_line_height).value.sp,
                            ),
                        )
                    }
                }
            }
        }
    }
}

/**
 * canBeRemoved keeps its default of false, so the close icon is not shown here. Images()
 * supplies the poster.
 */
@Preview
@Composable
private fun RecommendationItemCardPreview() {
    // Non-zero releaseYear and duration plus non-empty rating and years make every metadata entry
    // visible in the preview.
    val recommendationItem =
        RecommendationItem(
            id = "1",
            title = "ABC",
            images = Images(),
            rating = "TV-MA",
            releaseYear = 2023,
            years = "2020 - 2024",
            duration = 65,
            type = CollectionItemType.MOVIE,
            playlistId = "1",
        )
    EpixTheme {
        // canBePlayed = true composes the play overlay on the poster. The click lambda ignores
        // both arguments.
        RecommendationItemCard(
            recommendationItem = recommendationItem,
            position = 1,
            onItemClicked = { _, _ -> Unit },
            canBePlayed = true,
        )
    }
}
