/*
 * Renders one row of a live TV channel list: a thumbnail with an optional play overlay, a channel
 * label, the title now playing and, on devices that are not phones, a rating, year and duration
 * line, followed by a divider. Taps on the whole row and taps on the thumbnail each go through
 * trackClick with the same channel metadata before they reach setAction. The row sends
 * OnItemClicked and the thumbnail sends PlayChannel. A preview composable renders one sample item
 * inside EpixTheme.
 */
package com.norrivan.presentation.liveTv.components

import com.norrivan.domain.model.CollectionItemType
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.compose.SubcomposeAsyncImage
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.MediaImage
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.core.datadogTracking.LiveTvTrackAction
import com.norrivan.presentation.liveTv.ChannelItem
import com.norrivan.presentation.liveTv.LiveTvContract.LiveTvAction
import com.norrivan.presentationcommon.components.HorizontalSpacer4dp
import com.norrivan.presentationcommon.components.VerticalSpacer4dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.dividerColor
import com.norrivan.presentationcommon.theme.ratingBackground

/**
 * Holds no state of its own, and the caller supplies the play permission flags. Playback is
 * offered when entitled is true, or when hasUser is true and ageRestricted is false. For example,
 * entitled=false, hasUser=true and ageRestricted=true gives no play icon and no thumbnail click,
 * so only the row click remains.
 */
@Composable
fun LiveTvItem(
    channelItem: ChannelItem,
    hasUser: Boolean,
    ageRestricted: Boolean,
    entitled: Boolean,
    setAction: (LiveTvAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on channelItem, so the nested "item_details" map is rebuilt only when an unequal
    // ChannelItem arrives. Both tracked clicks share it, so watch and item events carry identical
    // channel details.
    val channelMetaData = remember(channelItem) {
        mapOf(
            "item_details" to mapOf(
                "channel_short_name" to channelItem.shortName,
                "channel_name" to channelItem.name,
                "id" to channelItem.nowPlayingMediaId,
                "playing_title" to channelItem.nowPlayingTitle
            )
        )
    }
    // Read from the current configuration, so the layout below is chosen again after a
    // configuration change. The only use of isPhone is hiding the rating row.
    val deviceType = getDeviceType(LocalConfiguration.current)
    val isPhone = deviceType.isPhone
    val watchAction = LiveTvTrackAction.WATCH.value
    // trackClick returns a handler that reports watchAction with channelMetaData and then runs the
    // lambda. Playback is addressed by the channel's playlistId, not by the media id of the
    // current program.
    val onWatchClick = trackClick(watchAction, channelMetaData) {
        setAction(LiveTvAction.PlayChannel(channelItem.playlistId))
    }
    val itemAction = LiveTvTrackAction.ITEM.value
    Column(
        modifier = modifier.throttledClickable(
            onClick = trackClick(itemAction, channelMetaData) {
                // A row tap targets the program now playing, identified by its media id and
                // collection type, rather than the channel itself.
                setAction(LiveTvAction.OnItemClicked(channelItem.nowPlayingMediaId, channelItem.type))
            }
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The top padding uses the same dimension as the spacer above the divider, so content sits
        // evenly between rows.
        Row(
            modifier = Modifier
                .padding(top = dimensionResource(id = R.dimen.downloads_myList_item_margin))
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Playable when entitled, or for a signed-in user without age restriction
            Box(
                modifier = if (entitled || (hasUser && !ageRestricted)) {
                    // The thumbnail gets its own click handler on top of the row's. In Compose the
                    // innermost clickable consumes the tap, so tapping the image plays the channel
                    // instead of opening the item. When playback is not allowed, a bare Modifier
                    // lets taps fall through to the row handler.
                    Modifier
                        .zIndex(1f)
                        .throttledClickable(onClick = onWatchClick)
                } else Modifier,
                contentAlignment = Alignment.Center
            ) {
                //Image
                MediaImage(
                    url = channelItem.imageUrl,
                    width = dimensionResource(id = R.dimen.media_items_image_width),
                )
                //Play Button
                if (entitled || (hasUser && !ageRestricted))
                    // This repeats the condition on the Box modifier, so the play icon appears
                    // exactly when the thumbnail is tappable. Both conditions must be changed
                    // together.
                    SubcomposeAsyncImage(
                        model = R.drawable.ic_play_circle,
                        contentDescription = "Play",
                        modifier = Modifier
                            .size(dimensionResource(id = R.dimen.downloads_playButton_width))
                    )
            }
            Spacer(
                Modifier.width(
                    dimensionResource(id = R.dimen.downloads_myList_title_margins)
                )
            )
            //Texts
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                VerticalSpacer4dp()
                //Channel name
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This is a small filled circle sized by live_tv_green_dot_size, drawn before
                    // the channel label.
                    Box(
                        modifier = Modifier
                            .size(dimensionResource(id = R.dimen.live_tv_green_dot_size))
                            .background(Color(0xFF4AAC10), CircleShape)
                    )
                    HorizontalSpacer4dp()
                    // The trailing space in the template keeps the label from running into the
                    // channel name in the next Text.
                    Text(
                        text = "${stringResource(id = R.string.live_tv_channel_label)} ",
                        color = Color(0xFF6C6C6E),
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Text(
                        text = channelItem.name,
                        color = accent3,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }

                // The title is clamped to two lines with an ellipsis. Because lineHeight equals
                // fontSize at 18sp, the title block is at most about 36sp tall.
                VerticalSpacer8dp()
                //Title
                Text(
                    text = channelItem.nowPlayingTitle,
                    color = accent2,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodyLarge.copy(
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 18.sp
                    ),
                )
                // Phones skip the spacer and the whole metadata row, so their rows end after the
                // title.
                if (!isPhone) {
                    VerticalSpacer8dp()
                    //Rating
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.spacedBy(
                            dimensionResource(id = R.dimen.media_items_image_text_spacer)
                        ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Each piece is emitted only when its string is non-empty. spacedBy adds
                        // gaps only between children that are actually placed, so a missing rating
                        // leaves no leading gap.
                        if (channelItem.nowPlayingRating.isNotEmpty())
                            Text(
                                text = channelItem.nowPlayingRating,
                                modifier = Modifier
                                    .background(ratingBackground)
                                    .padding(
                                        horizontal = dimensionResource(id = R.dimen.media_items_rating_horizontal_padding),
                                        vertical = dimensionResource(id = R.dimen.media_items_rating_vertical_padding)
                                    ),
                                color = MaterialTheme.colorScheme.onPrimary,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        if (channelItem.nowPlayingReleaseYear.isNotEmpty())
                            Text(
                                text = channelItem.nowPlayingReleaseYear,
                                modifier = Modifier
                                    .padding(vertical = dimensionResource(id = R.dimen.media_items_rating_vertical_padding)),
                                color = accent3,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        // The vertical bar is tied only to the duration. With a rating and no
                        // year, the bar still sits between the rating and the duration. With no
                        // duration, no bar is drawn.
                        if (channelItem.nowPlayingDuration.isNotEmpty()) {
                            // This is a 1dp-wide separator. Because background comes after padding
                            // in the chain, the drawn line is shorter than the spacer height by
                            // twice the vertical padding.
                            Spacer(
                                modifier = Modifier
                                    .height(dimensionResource(id = R.dimen.media_items_subtitle_skeleton_height))
                                    .width(1.dp)
                                    .padding(vertical = dimensionResource(id = R.dimen.media_items_rating_vertical_padding))
                                    .background(accent3)
                            )
                            Text(
                                text = channelItem.nowPlayingDuration,
                                modifier = Modifier
                                    .padding(vertical = dimensionResource(id = R.dimen.media_items_rating_vertical_padding)),
                                color = accent3,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                }
            }
        }
        // This mirrors the row's top padding and closes each item with a full-width divider in
        // dividerColor.
        Spacer(Modifier.height(dimensionResource(id = R.dimen.downloads_myList_item_margin)))
        HorizontalDivider(modifier = Modifier.fillMaxWidth(), color = dividerColor)
    }
}

/**
 * The preview sets ageRestricted=true but entitled=true, so the play icon still shows. With an
 * empty rating and year, previews that are not phones show only the bar and "122 min".
 */
@FormFactorsPreviews
@Composable
private fun LiveTvItemPreview() {
    EpixTheme {
        LiveTvItem(
            channelItem = ChannelItem(
                imageUrl = "",
                name = "Epix Drive-In",
                shortName = "Epix*",
                playlistId = "",
                nowPlayingTitle = "All Rides To Huston",
                nowPlayingRating = "",
                nowPlayingReleaseYear = "",
                nowPlayingDuration = "122 min",
                nowPlayingMediaId = "",
                type = CollectionItemType.MOVIE,
            ),
            setAction = {},
            entitled = true,
            ageRestricted = true,
            hasUser = true,
        )
    }
}
