/*
 * Shows a long-press action menu for one content item as a full-screen dialog, with a bottom sheet
 * that slides up over a dimmed backdrop. The sheet is built from a single HardPressMenuData: an
 * optional loading spinner, an optional image-and-title header, and one HardPressMenuItem row per
 * entry in availableActions. Each row wraps its callback in trackClick, so the tap is recorded
 * under a HardPressAction target and then reported through onHardPressMenuActionClicked. Taps on
 * the backdrop and dialog dismiss requests are forwarded to onDismiss, and the sheet's visibility
 * is driven by one local flag that a launched effect flips once.
 */
package com.norrivan.presentation.hardPress.components

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.SubcomposeAsyncImage
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.HardPressAction
import com.norrivan.presentationcommon.hardPress.HardPressAvailableActions
import com.norrivan.presentationcommon.hardPress.HardPressMenuData
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.clanOt
import com.norrivan.presentationcommon.theme.darkCharcoal
import kotlinx.coroutines.delay

/**
 * Renders the menu but never closes itself: both action taps and dismiss requests only invoke the
 * callbacks, so the caller must remove this composable from composition to hide it.
 */
@Composable
fun HardPressScreen(
    hardPressMenuData: HardPressMenuData,
    onHardPressMenuActionClicked: (type: HardPressAvailableActions) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Held in remember so it survives recomposition; AnimatedVisibility only plays its enter
    // transition when visible changes from false to true, so an initial value of true would show
    // the sheet with no slide.
    var animatedVisibility by remember {
        mutableStateOf(false)
    }
    // Start hidden so the menu slides in shortly after the dialog appears
    LaunchedEffect(key1 = Unit) {
        // Keyed on Unit, so this runs once per entry into composition; if the screen leaves
        // composition within these 100 ms, the coroutine is cancelled and the flag is never set.
        delay(100)
        animatedVisibility = true
    }

    // Turning off the platform default width lets the dialog content span the whole window, so the
    // backdrop can cover the screen edge to edge.
    Dialog(
        onDismissRequest = { onDismiss.invoke() },
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // Full-screen backdrop at 60% alpha of background3; a tap anywhere not absorbed by the
        // sheet dismisses, and indication = null suppresses the ripple.
        Box(
            modifier = modifier
                .fillMaxSize()
                .fillMaxWidth()
                .background(background3.copy(.6f))
                .clickable(
                    interactionSource = remember {
                        MutableInteractionSource()
                    },
                    indication = null,
                    onClick = {
                        onDismiss.invoke()
                    }
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // The offset lambda returns the sheet's full height, so the sheet starts one full
            // height below its resting place at the bottom and rises into view with the default
            // tween duration.
            AnimatedVisibility(
                visible = animatedVisibility,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = slideInVertically(animationSpec = tween(easing = FastOutSlowInEasing)) {
                    +it
                }
            ) {
                // The sheet itself, with rounded top corners only and a vertical gradient. The
                // no-op clickable comes before the padding, so taps anywhere on the sheet,
                // including its padded area, are consumed here instead of reaching the backdrop
                // and dismissing.
                Column(
                    modifier = Modifier
                        .clip(
                            RoundedCornerShape(
                                topStart = 10.dp,
                                topEnd = 10.dp,
                                bottomStart = 0.dp,
                                bottomEnd = 0.dp
                            )
                        )
                        .background(
                            Brush.verticalGradient(
                                listOf(darkCharcoal, background3)
                            )
                        )
                        .clickable(
                            interactionSource = remember {
                                MutableInteractionSource()
                            },
                            indication = null,
                            onClick = {}
                        )
                        .padding(start = 16.dp, top = 40.dp, end = 16.dp, bottom = 64.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // This check is independent of the image and actions below, so while loading
                    // the 280 dp spinner box is shown above whatever image or actions are already
                    // present rather than replacing them.
                    if (hardPressMenuData.isDataLoading) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(280.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.align(Alignment.Center),
                                color = accent1b
                            )
                        }
                    }

                    // The header row, and with it the title, appears only when the image is
                    // non-null and non-empty; a title with no image is not shown at all.
                    if (!hardPressMenuData.hardPressImage.isNullOrEmpty()) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 16.dp, end = 0.dp, top = 0.dp, bottom = 24.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Sized from dimension resources and clipped to 8 dp corners; a
                            // spinner in the accent colour fills the slot while the image loads.
                            SubcomposeAsyncImage(
                                model = hardPressMenuData.hardPressImage,
                                modifier = Modifier
                                    .size(
                                        width = dimensionResource(R.dimen.hard_press_image_width),
                                        height = dimensionResource(R.dimen.hard_press_image_height)
                                    )
                                    .clip(RoundedCornerShape(8.dp)),
                                contentDescription = null,
                                loading = {
                                    CircularProgressIndicator(color = accent1b)
                                }
                            )

                            Spacer(
                                modifier = Modifier.width(
                                    width = dimensionResource(R.dimen.hard_press_image_title_and_text_padding)
                                )
                            )
                            // A null title becomes an empty string; longer titles are cut to three
                            // lines.
                            val titleText = hardPressMenuData.title.orEmpty()
                            Text(
                                text = titleText,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        end = dimensionResource(
                                            R.dimen.hard_press_image_title_text_end_padding
                                        )
                                    ),
                                color = accent5,
                                fontSize = dimensionResource(R.dimen.hard_press_image_title_font_size).value.sp,
                                fontWeight = FontWeight.Medium,
                                fontFamily = clanOt,
                                lineHeight = dimensionResource(R.dimen.hard_press_image_title_line_height).value.sp,
                                maxLines = 3
                            )
                        }
                    }
                    // Rows follow the order of availableActions, and a duplicated entry draws a
                    // duplicate row. The spacer after the when runs for every entry, including the
                    // row-removal ones that draw nothing, so each of those still adds a 16 dp gap.
                    hardPressMenuData.availableActions.forEach { actions ->
                        when (actions) {
                            HardPressAvailableActions.PLAY_CONTENT,
                            HardPressAvailableActions.RESUME_CONTENT -> {
                                // Picks the play label. For example, a continue-watching item with
                                // season "2" and episode "5" uses the continue-watching series
                                // string with 2 and 5. With the flag off and both numbers present,
                                // the watch series string is used. A continue-watching item with
                                // an empty episode gets the continue-watching movie text. Every
                                // other case, such as a continue-watching item with episode "5"
                                // but an empty season, falls through to the watch movie text.
                                val deepTitle =
                                    if (hardPressMenuData.isContinueWatchingItem && hardPressMenuData.episodeNumber.isNotEmpty() && hardPressMenuData.seasonNumber.isNotEmpty()) {
                                        stringResource(
                                            R.string.continue_watching_series_option_text,
                                            hardPressMenuData.seasonNumber,
                                            hardPressMenuData.episodeNumber
                                        )
                                    } else if (hardPressMenuData.seasonNumber.isNotEmpty() && hardPressMenuData.episodeNumber.isNotEmpty()) {
                                        stringResource(
                                            R.string.watch_series_option_text,
                                            hardPressMenuData.seasonNumber,
                                            hardPressMenuData.episodeNumber
                                        )
                                    } else if (hardPressMenuData.isContinueWatchingItem && hardPressMenuData.episodeNumber.isEmpty()) {
                                        stringResource(R.string.continue_watching_movie)
                                    } else {
                                        stringResource(R.string.watch_movie_option_text)
                                    }
                                // The tracking target is chosen from isContinueWatchingItem, not
                                // from which of the two actions matched. A PLAY_CONTENT entry on a
                                // continue-watching item is therefore recorded as RESUME, while
                                // the callback still receives the actual action.
                                HardPressMenuItem(
                                    title = deepTitle,
                                    icon = R.drawable.ic_watch_home,
                                    onClick = trackClick(
                                        targetName = (if (hardPressMenuData.isContinueWatchingItem) HardPressAction.RESUME else HardPressAction.PlAY).value,
                                    ){
                                        onHardPressMenuActionClicked.invoke(actions)
                                    }
                                )
                            }

                            // Each remaining branch passes its own constant to the callback and
                            // pairs it with the matching tracking target and icon.
                            HardPressAvailableActions.PLAY_TRAILER -> {
                                HardPressMenuItem(
                                    title = stringResource(R.string.play_trailer_home),
                                    icon = R.drawable.ic_trailer_home,
                                    onClick = trackClick(
                                        targetName = HardPressAction.PLAY_TRAILER.value,
                                    ){
                                        onHardPressMenuActionClicked.invoke(HardPressAvailableActions.PLAY_TRAILER)
                                    }
                                )
                            }

                            HardPressAvailableActions.VIEW_DETAILS -> {
                                HardPressMenuItem(
                                    title = stringResource(R.string.view_details_home),
                                    icon = R.drawable.ic_learn_more,
                                    onClick = trackClick(
                                        targetName = HardPressAction.VIEW_DETAILS.value,
                                    ) {
                                        onHardPressMenuActionClicked.invoke(HardPressAvailableActions.VIEW_DETAILS)
                                    }
                                )
                            }

                            // The My List icons come from the shared presentationcommon resources,
                            // while the other icons come from this module's R.
                            HardPressAvailableActions.ADD_TO_MY_LIST -> {
                                HardPressMenuItem(
                                    title = stringResource(R.string.add_to_my_list_home),
                                    icon = com.norrivan.presentationcommon.R.drawable.ic_add_to_my_list_home,
                                    onClick = trackClick(
                                        targetName = HardPressAction.ADD_MY_LIST.value,
                                    ){
                                        onHardPressMenuActionClicked.invoke(HardPressAvailableActions.ADD_TO_MY_LIST)
                                    }
                                )
                            }

                            HardPressAvailableActions.REMOVE_FROM_MY_LIST -> {
                                HardPressMenuItem(
                                    title = stringResource(R.string.remove_from_my_list_home),
                                    icon = com.norrivan.presentationcommon.R.drawable.ic_remove_from_my_list_home,
                                    onClick = trackClick(
                                        targetName = HardPressAction.REMOVE_MY_LIST.value,
                                    )
                                    {
                                        onHardPressMenuActionClicked.invoke(HardPressAvailableActions.REMOVE_FROM_MY_LIST)
                                    }
                                )
                            }

                            // Row removal has no menu item on this sheet.
                            HardPressAvailableActions.REMOVE_FROM_ROW,
                            HardPressAvailableActions.UNDO_REMOVE_FROM_ROW -> {}
                        }
                        // Gives a fixed 16 dp gap after every entry, on top of the 16 dp vertical
                        // padding inside each menu row.
                        VerticalSpacer16dp()
                    }
                }
            }
        }
    }
}

/**
 * Draws one tappable menu row: a 20 dp icon tinted accent5, a gap from a dimension resource, then
 * the title in the same font size and line height as the sheet header title.
 */
@Composable
private fun HardPressMenuItem(
    title: String,
    @DrawableRes icon: Int,
    onClick: () -> Unit
) {
    // throttledClickable is applied before the padding, so the whole padded full-width row is the
    // touch target, not just the icon and text.
    Row(
        modifier = Modifier
            .throttledClickable {
                // onClick here is already the trackClick-wrapped lambda built by the caller, so
                // recording the tap and invoking the action both happen through this single call.
                onClick()
            }
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(id = icon),
            contentDescription = "",
            modifier = Modifier.size(20.dp),
            tint = accent5
        )
        Spacer(
            modifier = Modifier.width(
                width = dimensionResource(R.dimen.hard_press_image_and_title_padding)
            )
        )
        // The title has no maxLines, so a long label wraps onto more lines instead of being cut
        // off. includeFontPadding = false drops the platform's extra font padding, so the text
        // sits vertically centred against the 20 dp icon.
        Text(
            text = title,
            color = accent5,
            fontSize = dimensionResource(R.dimen.hard_press_image_title_font_size).value.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = clanOt,
            lineHeight = dimensionResource(R.dimen.hard_press_image_title_line_height).value.sp,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}
