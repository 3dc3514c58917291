/*
 * Renders one row of a media list as a flat, transparent, rectangular throttled button: a poster
 * on the left, optionally overlaid with a play target, and to its right a title line with an
 * optional remove icon, then a metadata row. Clicking the row clears focus and reports the item
 * with its index, while play and remove taps go to their own callbacks with only the item. Each
 * metadata entry is shown only when it holds a value, so empty strings and zero numbers drop out
 * of the row.
 */
package com.norrivan.presentation.components.mediaList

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
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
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
import androidx.compose.ui.unit.dp
import com.norrivan.presentation.R
import com.norrivan.presentation.components.MediaImage
import com.norrivan.presentation.components.PlayIcon
import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.RatingCard
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent3

/**
 * The index is not used for layout; it is only passed on to onItemClicked so the caller learns the
 * row's position. canBeRemoved and canBePlayed default to false, so the extra controls and their
 * no-op default callbacks stay hidden unless a caller turns them on.
 */
@Composable
fun MediaItemCard(
    mediaItem: MediaItem,
    index: Int,
    onItemClicked: (MediaItem, Int) -> Unit,
    modifier: Modifier = Modifier,
    canBeRemoved: Boolean = false,
    onRemoveClicked: (MediaItem) -> Unit = {},
    canBePlayed: Boolean = false,
    onPlayClicked: (MediaItem) -> Unit = {}
) {
    // Read during composition so the click lambda can drop focus before the item callback runs;
    // passing true forces the clear.
    val focusManager = LocalFocusManager.current
    // Zero elevation and a transparent background keep only the button's click handling and
    // padding, so the row shows the list's own background.
    ThrottledClickButton(
        onClick = {
            focusManager.clearFocus(true)
            onItemClicked(mediaItem, index)
        },
        modifier = modifier,
        shape = RectangleShape,
        contentPadding = PaddingValues(
            horizontal = dimensionResource(R.dimen.media_items_list_horizontal_padding),
            vertical = dimensionResource(R.dimen.media_items_list_vertical_padding)
        ),
        elevation = ButtonDefaults.elevation(0.dp, 0.dp),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color.Transparent
        )
    ) {
        Row {
            // wrapContentSize sizes this box to the poster, which the play overlay's
            // matchParentSize depends on to cover exactly the image.
            Box(
                modifier = Modifier.wrapContentSize()
            ) {
                MediaImage(
                    url = mediaItem.image,
                    width = dimensionResource(R.dimen.media_items_image_width)
                )
                if (canBePlayed) {
                    // The overlay fills the poster and centres the play icon, making the whole
                    // image area the play target.
                    Box(
                        modifier = Modifier
                            .throttledClickable { onPlayClicked(mediaItem) }
                            .matchParentSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        PlayIcon()
                    }
                }
            }
            Spacer(modifier = Modifier.width(dimensionResource(R.dimen.media_items_image_text_spacer)))
            Column(modifier = Modifier.fillMaxWidth()) {
                Row(modifier = Modifier.fillMaxWidth()) {
                    // Unweighted children are measured first, then weights split the rest: with
                    // the remove icon the title gets 0.9 and a spacer 0.1 of what the icon leaves,
                    // otherwise the title takes it all.
                    Text(
                        modifier = Modifier
                            .weight(if (canBeRemoved) 0.9F else 1F)
                            .fillMaxWidth(),
                        text = mediaItem.title,
                        style = MaterialTheme.typography.h6,
                        color = MaterialTheme.colors.onPrimary,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    if (canBeRemoved) {
                        Spacer(modifier = Modifier.weight(0.1F))
                        // The icon has its own throttled click, so removing reports through
                        // onRemoveClicked rather than onItemClicked.
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = stringResource(R.string.remove_item_content_description),
                            modifier = Modifier
                                .wrapContentSize()
                                .throttledClickable { onRemoveClicked(mediaItem) },
                            tint = accent3
                        )
                    }
                }
                VerticalSpacer8dp()
                // spacedBy puts the image-to-text gap between visible children only, so skipped
                // entries leave no empty gaps.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(
                        dimensionResource(R.dimen.media_items_image_text_spacer)
                    ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // An empty rating string hides the rating card.
                    if (mediaItem.rating.isNotEmpty()) {
                        RatingCard(text = mediaItem.rating)
                    }
                    // A year of 0 counts as missing; 2019 would show as "2019".
                    if (mediaItem.releaseYear != 0) {
                        Text(
                            text = mediaItem.releaseYear.toString(),
                            modifier = Modifier.padding(vertical = dimensionResource(R.dimen.media_items_rating_vertical_padding)),
                            style = MaterialTheme.typography.subtitle2,
                            color = accent3
                        )
                    }
                    if (mediaItem.years.isNotEmpty()) {
                        Text(
                            text = mediaItem.years,
                            modifier = Modifier.padding(vertical = dimensionResource(R.dimen.media_items_rating_vertical_padding)),
                            style = MaterialTheme.typography.subtitle2,
                            color = accent3
                        )
                    }
                    // The lineHeight number in sp is reused as dp, so 20.sp gives a 20.dp line
                    // regardless of font scale; since padding comes after the fixed height, the
                    // drawn 1dp bar is that height minus twice the vertical padding.
                    if (mediaItem.duration != 0) {
                        // Thin vertical separator in front of the duration
                        Spacer(
                            modifier = Modifier
                                .height(MaterialTheme.typography.subtitle2.lineHeight.value.dp)
                                .width(1.dp)
                                .padding(vertical = dimensionResource(R.dimen.media_items_rating_vertical_padding))
                                .background(accent3)
                        )
                        // Shows the number, a space, then the localized suffix, e.g. 95 becomes
                        // "95 " plus the suffix, kept to one line with an ellipsis.
                        Text(
                            text = "${mediaItem.duration} ${stringResource(R.string.duration_suffix)}",
                            modifier = Modifier.padding(vertical = dimensionResource(R.dimen.media_items_rating_vertical_padding)),
                            style = MaterialTheme.typography.subtitle2,
                            color = accent3,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}

/**
 * Private preview entry, not called by the card itself.
 */
@FormFactorsPreviews
@Composable
private fun MediaItemPreview() {
    EpixTheme {
    }
}
