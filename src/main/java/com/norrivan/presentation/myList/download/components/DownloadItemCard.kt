/*
 * Renders one row of the downloads list as a card that can be swiped left to delete and tapped to
 * expand. DownloadItemCard reads the status, progress and poster flows from a
 * DownloadItemViewModel, builds the card body, and hands it to SwipeableCard together with a
 * tracked remove callback. SwipeableCard owns the horizontal offset and the removed flag. It tells
 * the body through changeRoundedCornerShape whether the right corners should be rounded, and once
 * the card is removed it fires the delete callback and animates the card out. User intents leave
 * the file as DownloadsAction values passed to setAction.
 */
package com.norrivan.presentation.myList.download.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.MediaImage
import com.norrivan.presentation.components.RatingCard
import com.norrivan.presentation.core.datadogTracking.DownloadsTabTrackAction
import com.norrivan.presentation.details.common.DownloadStatus
import com.norrivan.presentation.details.components.ProgressIconButton
import com.norrivan.presentation.myList.download.DownloadEpisodeItemViewModel
import com.norrivan.presentation.myList.download.DownloadItemViewModel
import com.norrivan.presentation.myList.download.DownloadMovieItemViewModel
import com.norrivan.presentation.myList.download.DownloadsContract.DownloadsAction
import com.norrivan.presentationcommon.components.HorizontalSpacer16dp
import com.norrivan.presentationcommon.components.HorizontalSpacer20dp
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer14dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.noRippleEffectClickable
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.clanOt
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.alert
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.downloadsPlayCircleBackground
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

/**
 * Snaps a released swipe to one of three rest positions. The thresholds are positive distances and
 * are negated here because swipes move left into negative offsets. With deleteActionThreshold 800
 * and deleteButtonRevealThreshold 200, an offset of -900 is clamped to -800 and marks the item
 * removed. An offset of -300 settles at -(deleteButtonWidth + rightMargin), e.g. -(120 + 40) =
 * -160. An offset of -100 returns to 0. Every branch sets shouldHaveDelay to true.
 */
private fun settleSwipe(
    offsetX: MutableFloatState,
    shouldHaveDelay: MutableState<Boolean>,
    isRemoved: MutableState<Boolean>,
    deleteButtonWidth: MutableFloatState,
    deleteActionThreshold: Float,
    deleteButtonRevealThreshold: Float,
    rightMargin: Float,

    ) {
    // The deeper threshold is tested first. When deleteActionThreshold is the larger of the two
    // and the order is swapped, every delete-distance swipe would match the reveal branch instead.
    when {
        offsetX.floatValue < -deleteActionThreshold -> {
            shouldHaveDelay.value = true
            offsetX.floatValue = -deleteActionThreshold
            isRemoved.value = true
        }

        offsetX.floatValue < -deleteButtonRevealThreshold -> {
            shouldHaveDelay.value = true
            offsetX.floatValue = -(deleteButtonWidth.floatValue + rightMargin)
        }

        else -> {
            shouldHaveDelay.value = true
            offsetX.floatValue = 0f
        }
    }
}

/**
 * Composes the card for one download. position only feeds the tracking index. isPhone picks
 * tighter spacers and drops the fixed-height title box used on larger screens.
 */
@Composable
fun DownloadItemCard(
    downloadItemViewModel: DownloadItemViewModel,
    position: Int,
    setAction: (DownloadsAction) -> Unit,
    isPhone: Boolean,
    modifier: Modifier = Modifier
) {
    val id = downloadItemViewModel.downloadItemData.id
    // Expansion survives configuration changes and is toggled by tapping the card body.
    var isExpanded by rememberSaveable { mutableStateOf(false) }
    val percentageState = downloadItemViewModel.getProgressBarPercentage().collectAsState().value
    val downloadStatus = downloadItemViewModel.getDownloadStatus().collectAsState().value
    // Remembered per status and id so the lambda handed to ProgressIconButton matches the current
    // state. While DOWNLOADING a tap pauses; in any other status it resumes, and PAUSED is the
    // only other status that shows the button.
    val onPrimaryClick =
        remember(downloadStatus, setAction, id) {
            {
                if (downloadStatus == DownloadStatus.DOWNLOADING) {
                    setAction(DownloadsAction.PauseDownload(id))
                } else {
                    setAction(DownloadsAction.ResumeDownload(id))
                }
            }
        }

    val posterImage = downloadItemViewModel.getPosterFile().collectAsState().value
    val isExpiredStatus = downloadStatus == DownloadStatus.EXPIRED
    // Only the large-screen title branch updates this. It starts at 0, so the first frame gives
    // the title box its fixed 44dp height.
    var numberOfLines by remember { mutableIntStateOf(0) }

    // Episodes are prefixed with their number, e.g. episodeNumber 3 and itemTitle "Pilot" gives
    // "3. Pilot"; movies use the bare title. This when expression compiles without an else, so
    // these two branches cover every subtype of DownloadItemViewModel.
    val title = when (downloadItemViewModel) {
        is DownloadEpisodeItemViewModel -> {
            "${downloadItemViewModel.episodeNumber}. ${downloadItemViewModel.itemTitle}"
        }

        is DownloadMovieItemViewModel -> downloadItemViewModel.itemTitle
    }

    // Set when the title lays out in more than two lines. Collapsed text is capped at two lines,
    // so this only becomes true while the card is expanded and the title needs three or four
    // lines. Duration and size then leave the title column and appear in the expanded section.
    var isTwoLineText by remember { mutableStateOf(false) }
    // A REMOVABLE status dispatches RemoveItem straight from composition, without a user tap, as
    // soon as the status flow reports it.
    if (downloadStatus == DownloadStatus.REMOVABLE) {
        setAction.invoke(DownloadsAction.RemoveItem(downloadItemViewModel))
    }

    // Keyed only on the view model, so the recorded index stays the position from the first
    // composition even if the item later moves. For position 2 this yields item_details mapped to
    // the id, title and index 2.
    val trackingAttributes = remember(downloadItemViewModel) {
        mapOf(
            "item_details" to mapOf(
                "id" to downloadItemViewModel.id,
                "title" to downloadItemViewModel.itemTitle,
                "index" to position
            )
        )
    }

    // Written by SwipeableCard. false squares the right corners while the card is swiped open so
    // its edge meets the painted area behind it.
    var isRoundedCornerShape by remember { mutableStateOf(true) }

    // trackClick returns a callback that reports the ITEM action with these attributes and then
    // dispatches PlayClicked.
    val trackPlayClick = trackClick(
        targetName = DownloadsTabTrackAction.ITEM.value,
        attributes = trackingAttributes,
        onClick = { setAction(DownloadsAction.PlayClicked(downloadItemViewModel)) }
    )

    // Passed to SwipeableCard as its delete callback, so both a full swipe and a tap on the
    // uncovered area report REMOVE_SINGLE and dispatch RemoveItem.
    val trackRemoveClick = trackClick(
        targetName = DownloadsTabTrackAction.REMOVE_SINGLE.value,
        attributes = trackingAttributes,
        onClick = { setAction(DownloadsAction.RemoveItem(downloadItemViewModel)) }
    )

    SwipeableCard(
        content = {
            Column(
                modifier = modifier
                    .padding(horizontal = 16.dp)
                    .noRippleEffectClickable {
                        isExpanded = !isExpanded
                    }
                    .background(
                        background2,
                        RoundedCornerShape(
                            topStart = 8.dp,
                            topEnd = if (isRoundedCornerShape) 8.dp else 0.dp,
                            bottomEnd = if (isRoundedCornerShape) 8.dp else 0.dp,
                            bottomStart = 8.dp
                        )
                    )
                    .padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Tapping the poster plays the item unless the download has expired.
                    Box(modifier = Modifier.clickable(enabled = !isExpiredStatus, onClick = trackPlayClick)) {
                        MediaImage(
                            url = posterImage.absolutePath,
                            width = dimensionResource(R.dimen.download_item_image_width),
                            aspectRatio = 1.3333334f
                        )
                        // When the item is playable, an overlay with a play icon covers the poster
                        // and takes its taps. Its callback reports WATCH and then runs
                        // trackPlayClick, so one tap records both WATCH and ITEM before
                        // PlayClicked is dispatched.
                        if (downloadStatus == DownloadStatus.PLAYABLE) {
                            Box(
                                modifier = Modifier
                                    .throttledClickable(
                                        onClick = trackClick(
                                            targetName = DownloadsTabTrackAction.WATCH.value,
                                            attributes = trackingAttributes,
                                            onClick = trackPlayClick
                                        )
                                    )
                                    .background(downloadsPlayCircleBackground)
                                    .matchParentSize(),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_play_downloads),
                                    contentDescription = null,
                                    tint = Color.Unspecified
                                )
                            }
                        }
                    }
                    if(isPhone) HorizontalSpacer8dp() else HorizontalSpacer16dp()
                    Column {
                        // On larger screens, a title with fewer than two lines sits in a 44dp box
                        // and is vertically centered via CenterStart. With two or more lines, the
                        // box wraps the text.
                        if (!isPhone) {
                            Box(
                                modifier = Modifier
                                    .then(
                                        if (numberOfLines < 2) Modifier
                                            .height(44.dp)
                                        else Modifier
                                    ),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                Text(
                                    modifier = Modifier
                                        .fillMaxWidth(0.8f)
                                        .align(Alignment.CenterStart),
                                    text = title,
                                    color = accent2,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Normal,
                                    fontFamily = clanOt,
                                    lineHeight = 20.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = if (isExpanded) 4 else 2,
                                    onTextLayout = {
                                        isTwoLineText = it.lineCount > 2
                                        numberOfLines = it.lineCount
                                    }
                                )
                            }
                        } else {
                            // The phone branch has no fixed-height box and never updates
                            // numberOfLines.
                            Text(
                                modifier = Modifier
                                    .fillMaxWidth(0.8f),
                                text = title,
                                color = accent2,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = clanOt,
                                lineHeight = 20.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = if (isExpanded) 4 else 2,
                                onTextLayout = {
                                    isTwoLineText = it.lineCount > 2
                                }
                            )
                        }
                        VerticalSpacer8dp()
                        // Expired items show the expiry message here instead of duration and size,
                        // which then appear in the expanded section.
                        if (isExpiredStatus) {
                            Text(
                                modifier = Modifier,
                                text = stringResource(id = R.string.download_expired_message),
                                color = accent1b,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = clanOt,
                                lineHeight = 12.sp,
                            )
                        } else if (!isTwoLineText) {
                            // Duration and size stay under the title unless the expanded title
                            // needs more than two lines.
                            Row(
                                modifier = Modifier,
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "${downloadItemViewModel.durationInMinutes} min",
                                    color = accent3,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Normal,
                                    fontFamily = clanOt,
                                    lineHeight = 12.sp
                                )
                                // A size of 0 or less hides both the divider and the size. For
                                // example, durationInMinutes 95 with downloadSize 0 shows only "95
                                // min".
                                if (downloadItemViewModel.downloadSize > 0) {
                                    PipeTextDivider()
                                    Text(
                                        text = "${downloadItemViewModel.downloadSize} MB",
                                        color = accent3,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Normal,
                                        fontFamily = clanOt,
                                        lineHeight = 12.sp
                                    )
                                }
                            }
                        }
                    }

                    // Takes the remaining width so the status control and end spacer sit at the
                    // right edge.
                    Spacer(modifier = Modifier.weight(1f))

                    // Only DOWNLOADING and PAUSED show the progress button, which toggles through
                    // onPrimaryClick and draws percentageState. EXPIRED shows a learn-more icon
                    // that dispatches RenewLicenseClicked. Every other status, including PLAYABLE,
                    // shows nothing here.
                    when (downloadStatus) {
                        DownloadStatus.DOWNLOADING,
                        DownloadStatus.PAUSED,
                            -> {
                                ProgressIconButton(
                                    downloadStatus,
                                    onPrimaryClick,
                                    percentageState
                                )
                            }

                        DownloadStatus.EXPIRED -> {
                            Box(
                                modifier = Modifier.size(54.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Icon(
                                    modifier = Modifier
                                        .size(24.dp)
                                        .throttledClickable {
                                            setAction.invoke(DownloadsAction.RenewLicenseClicked(downloadItemViewModel))
                                        }
                                        .align(Alignment.Center),
                                    painter = painterResource(id = R.drawable.ic_learn_more),
                                    contentDescription = null,
                                    tint = accent2
                                )
                            }
                        }

                        else -> {}
                    }

                    if(isPhone) HorizontalSpacer8dp() else HorizontalSpacer20dp()
                }
                // The expanded section shows the synopsis, rating and release year below the main
                // row.
                AnimatedVisibility(visible = isExpanded) {
                    Column {
                        VerticalSpacer16dp()
                        Text(
                            text = downloadItemViewModel.synopsis,
                            color = accent5,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Light,
                            fontFamily = clanOt,
                            lineHeight = 20.sp
                        )
                        VerticalSpacer14dp()
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            RatingCard(downloadItemViewModel.rating, fontWeight = FontWeight.Normal)
                            HorizontalSpacer8dp()
                            Text(
                                text = downloadItemViewModel.releaseYear,
                                color = accent3,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = clanOt,
                                lineHeight = 12.sp
                            )
                            // Duration and size move here when the title row has no room for them
                            if (isTwoLineText || isExpiredStatus) {
                                PipeTextDivider()
                                Text(
                                    text = "${downloadItemViewModel.durationInMinutes} min",
                                    color = accent3,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Normal,
                                    fontFamily = clanOt,
                                    lineHeight = 12.sp
                                )
                                if (downloadItemViewModel.downloadSize > 0) {
                                    PipeTextDivider()
                                    Text(
                                        text = "${downloadItemViewModel.downloadSize} MB",
                                        color = accent3,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Normal,
                                        fontFamily = clanOt,
                                        lineHeight = 12.sp
                                    )
                                }
                            }
                        }
                        VerticalSpacer14dp()
                    }
                }
            }
        },
        deleteAction = trackRemoveClick,
        changeRoundedCornerShape = { isRoundedCornerShape = it },
        isPhone = isPhone
    )
}

/**
 * Wraps content in a left-swipe container whose thresholds are fractions of the screen width in
 * pixels. On release at or beyond 80% the card is removed. At or beyond 20% it snaps open to
 * -(label width + swipeStartOffset), uncovering the Delete label; otherwise it returns to 0. On a
 * 1080px screen, a release at -900 removes the card, -300 snaps it open and -150 closes it.
 */
@Composable
private fun SwipeableCard(
    content: @Composable () -> Unit,
    deleteAction: () -> Unit,
    changeRoundedCornerShape: (Boolean) -> Unit,
    isPhone: Boolean,
    modifier: Modifier = Modifier
) {
    val screenWidth = getScreenWidthInPixels()
    // Measured width of the Delete label. It stays 0 until the label is first laid out, then moves
    // both the label's own appearance threshold and the snap-open position further left.
    var xContentSize by remember { mutableFloatStateOf(0f) }
    val absoluteMaxRangeOffset = screenWidth * 0.2f
    val targetMaxRangeOffset = screenWidth * 0.8f
    // Saved across configuration changes. It is negative to the left and never below -screenWidth
    // because drag deltas are clamped.
    var offsetX by rememberSaveable { mutableFloatStateOf(0f) }
    // Off while dragging so the card follows the finger with a 0ms tween. Turned on at release so
    // snaps and returns animate over 300ms.
    var isAnimated by remember { mutableStateOf(true) }

    val animatedOffsetX by animateFloatAsState(
        targetValue = offsetX,
        animationSpec = if (isAnimated) tween(durationMillis = 300) else tween(durationMillis = 0),
        label = "swipeAnimation"
    )
    // Extra gap beyond the label width in the snap-open offset: 16dp on phones and 20dp otherwise,
    // converted to pixels. For example, 16dp at density 2.625 is 42px.
    val swipeStartOffset = with(LocalDensity.current) {
        (if (isPhone) 16.dp else 20.dp).toPx()
    }
    var isRemoved by remember { mutableStateOf(false) }
    // Deletion runs as an effect keyed on isRemoved, so deleteAction runs when the flag turns
    // true. Meanwhile AnimatedVisibility below slides the card out to the left over 300ms and
    // fades it.
    LaunchedEffect(isRemoved) {
        if (isRemoved) {
            deleteAction()
        }
    }
    AnimatedVisibility(
        visible = !isRemoved,
        exit = slideOutHorizontally(
            animationSpec = tween(durationMillis = 300),
            targetOffsetX = { -it }
        ) + fadeOut()
    ) {
        Column {
            // Once the card is swiped away from its rest position, the area behind it removes the item on tap
            val swipeModifier = if (offsetX > -(0.05f * screenWidth)) {
                // Within 5% of the screen width from rest, e.g. offsets above -54px on a 1080px
                // screen, the container has no background and the card keeps rounded right
                // corners. Past that point, the corners are squared and the area behind the card
                // is painted with alert.
                changeRoundedCornerShape.invoke(true)
                Modifier
            } else {
                val removeModifier = Modifier
                    .background(alert)
                    .noRippleEffectClickable { isRemoved = true }
                changeRoundedCornerShape.invoke(false)
                removeModifier
            }
            Box(
                modifier = modifier.fillMaxWidth().then(swipeModifier),
                contentAlignment = Alignment.TopStart
            ) {
                // The label is composed only once the card has moved at least the label width plus
                // swipeStartOffset. While xContentSize is still 0, that is just past
                // swipeStartOffset, e.g. -42px.
                if (offsetX <= -(xContentSize + swipeStartOffset)) {
                    Text(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .padding(horizontal = 16.dp)
                            .onSizeChanged {
                                // Feeds the measured width back so the snap-open target uncovers
                                // the whole label.
                                xContentSize = it.width.toFloat()
                            },
                        text = "Delete",
                        textAlign = TextAlign.Center,
                        style = TextStyle(
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = clanOt,
                            lineHeight = 20.sp
                        )
                    )
                }
                // Drag deltas move offsetX directly. The card is drawn at animatedOffsetX, which
                // tracks offsetX with no delay while isAnimated is false.
                Box(
                    modifier = Modifier
                        .offset { IntOffset(animatedOffsetX.roundToInt(), 0) }
                        .wrapContentSize()
                        .draggable(
                            state = rememberDraggableState { delta ->
                                offsetX = (offsetX + delta).coerceIn(-screenWidth, 0f)
                                isAnimated = false
                            },
                            orientation = Orientation.Horizontal,
                            onDragStopped = {
                                isAnimated = true
                                if (offsetX <= -targetMaxRangeOffset) {
                                    // A release this far out removes the item without snapping
                                    // open first.
                                    isRemoved = true
                                } else if (offsetX <= -absoluteMaxRangeOffset) {
                                    offsetX = -(xContentSize + swipeStartOffset)
                                } else {
                                    offsetX = 0f
                                }
                            }
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    content()
                }
            }
            VerticalSpacer16dp()
        }
    }
}

/**
 * Converts the configuration's screen width from dp to pixels with the current density, e.g. 411dp
 * at density 2.625 is about 1079px.
 */
@Composable
private fun getScreenWidthInPixels(): Float {
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp.dp
    return with(LocalDensity.current) { screenWidthDp.toPx() }
}
