/*
 * Renders a spotlight carousel for a paging list of media items. During the first load it shows a
 * skeleton card and three skeleton dots. Once loaded it shows three parts: a backdrop built from
 * the blur image variant of the item at collectionItemIndex, a horizontal pager of cards capped at
 * 10 items on phones and 12 on other devices, and a row of clickable page dots. The pager's page
 * count reads collectionItemsSize, which composition writes after trimming the list. While the
 * screen is in the foreground, each new current page is streamed through snapshotFlow into
 * collectionItemIndexChanged.
 */
package com.norrivan.presentation.mainMediaContent.components

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ShapeDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import coil.compose.SubcomposeAsyncImage
import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.DisplayType
import com.norrivan.domain.model.ImageType
import com.norrivan.domain.model.MediaContentCollectionItem
import com.norrivan.domain.model.MediaContentItem
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentationcommon.components.HorizontalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer48dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.clanOt
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Entry composable for the carousel. With a null items list, or a finished load with zero items,
 * neither branch below runs and nothing is drawn. onItemClicked receives the item, its page index,
 * collectionShortName and the spotlight display-type value. onItemLongClicked receives only the
 * item and index.
 */
@Composable
fun SpotlightCollection(
    isScreenInForeground: Boolean,
    collectionShortName: String,
    items: LazyPagingItems<MediaContentItem>?,
    onItemClicked: (MediaContentCollectionItem, Int, String, String) -> Unit,
    onItemLongClicked: (MediaContentCollectionItem, Int) -> Unit,
    imageType: ImageType,
    datadogClickActionName: String,
    datadogLongClickActionName: String,
    modifier: Modifier = Modifier,
) {
    val configuration = LocalConfiguration.current
    // Device type is derived from the current configuration, so a configuration change can switch
    // between the phone and tablet layouts and the 10/12 cap.
    val isPhone = isPhone(getDeviceType(configuration))
    val scope = rememberCoroutineScope()
    // Remembered holder for a Job that is handed to collectionItemIndexChanged together with the
    // other shared holders. It survives restarts of the effect below because it lives in
    // composition, not in the effect.
    val autoSlideCoroutineJob = remember { mutableStateOf<Job?>(null) }
    // Index of the item whose backdrop is shown; starts at 0, so the first item's backdrop appears
    // before any page change is processed.
    val collectionItemIndex = remember { mutableIntStateOf(0) }
    // Upper bound on pages and dots; for example 15 loaded items on a phone give 10 pages.
    val maxItemsInOneCollection = if (isPhone) 10 else 12
    // Starts at 1 so the pager has one page before data arrives; the loaded branch overwrites it
    // during composition with the trimmed size.
    val collectionItemsSize = remember { mutableIntStateOf(1) }
    // pageCount is a lambda reading state, so the pager picks up a new size from
    // collectionItemsSize without recreating its state.
    val pagerState = rememberPagerState(
        pageCount = {
            collectionItemsSize.intValue
        }
    )

    // Scrolling the pager suspends, so it runs in the composition-bound scope. The trailing Unit
    // makes the lambda's type (Int) -> Unit instead of returning the launched Job.
    val onIndicatorClick = { index: Int ->
        scope.launch {
            scrollToIndicatorPage(
                pagerState = pagerState,
                index = index
            )
        }
        Unit
    }

    // Keyed on foreground status: when it changes, the running collection is cancelled and the
    // block restarts, so page changes are forwarded only while it is true.
    LaunchedEffect(key1 = isScreenInForeground) {
        if (isScreenInForeground)
            // snapshotFlow emits currentPage each time it changes. collectLatest cancels the
            // handler for an older page if a newer page arrives before the handler finishes.
            snapshotFlow {
                pagerState.currentPage
            }.collectLatest {
                // launchScope is the effect's own scope, cancelled when the key changes or the
                // composable leaves composition; coroutineScope is the longer-lived remembered
                // composition scope.
                collectionItemIndexChanged(
                    launchScope = this,
                    collectionItemIndex = collectionItemIndex,
                    autoSlideJob = autoSlideCoroutineJob,
                    coroutineScope = scope,
                    pagerState = pagerState,
                    collectionItemsSize = collectionItemsSize,
                    index = it
                )
            }
    }

    // Only the refresh load state selects the skeleton; append or prepend loading after the first
    // page keeps showing the loaded carousel.
    if (items?.loadState?.refresh == LoadState.Loading) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (isPhone)
                // The skeleton shape follows the device type so the placeholder matches the card
                // it stands for: 4:3 on phones, 16:6 otherwise.
                SpotlightItemPhoneSkeleton()
            else
                SpotlightItemTabletSkeleton()
            VerticalSpacer16dp()

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A fixed three dots stand in for the indicator row because the real count is
                // unknown until loading ends.
                repeat(3) {
                    IndicatorSkeleton()
                    HorizontalSpacer24dp()
                }
            }

            VerticalSpacer48dp()
        }
    } else if (items?.loadState?.refresh != LoadState.Loading && items?.itemCount != 0 && items != null) {
        // region In case API return more items then the limit planed by the design, take only the first [maxItemsInOneCollection] items.
        val finalCollectionItems = if (items.itemCount > maxItemsInOneCollection) {
            // Writing state during composition feeds the pager's pageCount lambda and the dot row
            // below; with 14 items on a tablet the cap of 12 is used.
            collectionItemsSize.intValue = maxItemsInOneCollection
            items.itemSnapshotList.take(maxItemsInOneCollection)
        }
        else {
            // itemSnapshotList holds null for positions not yet loaded, so its size can count
            // pages that render empty.
            collectionItemsSize.intValue = items.itemSnapshotList.size
            items.itemSnapshotList
        }
        // endregion

        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {

            Box(contentAlignment = Alignment.TopStart) {
                // Reads from the trimmed list. A stale index past its end, a position not loaded
                // yet, or an item of another type gives null and no background.
                // collectionItemIndex is passed only to spotlightAutoSlide here and starts at 0.
                val currentItem = finalCollectionItems.getOrNull(collectionItemIndex.intValue) as? MediaContentCollectionItem
                // Phone and tablet backdrops differ in image ratio, mask curve and aspect; both
                // render nothing when currentItem is null.
                if (isPhone) {
                    currentItem?.let {
                        SpotlightPhoneCollectionItemBackground(
                            item = it,
                            imageType = imageType,
                        )
                    }
                } else {
                    currentItem?.let {
                        SpotlightTabletCollectionItemBackground(
                            item = it,
                            imageType = imageType,
                        )
                    }
                }
            }


            Column(
                modifier = modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                VerticalSpacer16dp()

                // One page per entry of the trimmed list; the 16dp content padding lets the
                // neighbouring cards show at the edges.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 16.dp)
                ) { index ->
                    val item = finalCollectionItems[index]

                    // A null entry, a position not yet loaded, leaves its page empty. Each card is
                    // dimmed to 0.8 alpha unless it is the current page.
                    item?.let {

                        if (isPhone) {
                            SpotlightPhoneCollectionItem(
                                item = item as MediaContentCollectionItem,
                                collectionShortName = collectionShortName,
                                isItemFocused = pagerState.currentPage == index,
                                index = index,
                                onItemClicked = onItemClicked,
                                onItemLongClicked = onItemLongClicked,
                                imageType = imageType,
                                datadogClickActionName = datadogClickActionName,
                                datadogLongClickActionName = datadogLongClickActionName,
                            )
                        } else {
                            SpotlightTabletCollectionItem(
                                item = item as MediaContentCollectionItem,
                                collectionShortName = collectionShortName,
                                index = index,
                                onItemClicked = onItemClicked,
                                onItemLongClicked = onItemLongClicked,
                                imageType = imageType,
                                isItemFocused = pagerState.currentPage == index,
                                datadogClickActionName = datadogClickActionName,
                                datadogLongClickActionName = datadogLongClickActionName,
                            )
                        }
                    }
                }

                VerticalSpacer16dp()

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // One dot per page, using the same size that drives pageCount, so a dot's
                    // index is always a valid page to scroll to.
                    repeat(collectionItemsSize.intValue) {
                        Indicator(
                            isIndicatorTriggered = pagerState.currentPage == it,
                            onIndicatorClicked = {
                                onIndicatorClick(it)
                            }
                        )

                        // Spacers go only between dots: 3 dots give 2 spacers, so the row has no
                        // trailing gap.
                        if (it != collectionItemsSize.intValue - 1)
                            HorizontalSpacer24dp()
                    }
                }
            }
        }
    }
}

/**
 * Here aspectRatio is applied before padding, so the 16:6 height comes from the full width and the
 * padding then insets the placeholder inside that box.
 */
@Composable
private fun SpotlightItemTabletSkeleton() {
    EpixSkeleton(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16 / 6f)
            .clip(ShapeDefaults.Small)
            .padding(
                start = 26.dp,
                top = 16.dp,
                end = 26.dp,
                bottom = 0.dp
            )
    )
}

@Composable
private fun SpotlightItemPhoneSkeleton() {
    // Unlike the tablet skeleton, padding comes first, so the 4:3 height is computed from the
    // width left after 52dp of horizontal padding.
    EpixSkeleton(
        modifier = Modifier
            .padding(
                start = 26.dp,
                top = 16.dp,
                end = 26.dp,
                bottom = 0.dp
            )
            .fillMaxWidth()
            .aspectRatio(4 / 3f)
            .clip(ShapeDefaults.Small)
    )
}

@Composable
private fun IndicatorSkeleton() {
    // 12dp circle, the same size as a real Indicator, so the row keeps its height when loading
    // ends.
    EpixSkeleton(
        modifier = Modifier
            .size(12.dp),
        shape = CircleShape
    )
}

/**
 * Tablet card: a 16:6 image with a left-side darkening gradient and, on top, either a
 * title-treatment image or the title as text. Clicks and long clicks are reported with tracking
 * attributes before reaching the caller.
 */
@Composable
private fun SpotlightTabletCollectionItem(
    item: MediaContentCollectionItem,
    collectionShortName: String,
    index: Int,
    onItemClicked: (MediaContentCollectionItem, Int,  String, String) -> Unit,
    onItemLongClicked: (MediaContentCollectionItem, Int) -> Unit,
    imageType: ImageType,
    isItemFocused: Boolean,
    datadogClickActionName: String,
    datadogLongClickActionName: String,
    modifier: Modifier = Modifier,
) {

    // The when covers every ImageType case and takes the large 16:6 rendition of the chosen
    // artwork.
    val image = when (imageType) {
        ImageType.HERO -> item.images.hero.image16By6.large
        ImageType.POSTER -> item.images.poster.image16By6.large
        ImageType.STORY_ART -> item.images.storyArt.image16By6.large
    }

    // The same attribute map is sent with both click and long click, nested under one
    // "item_details" key; index is the page position within the trimmed list.
    val trackingAction = mapOf(
        "item_details" to mapOf(
            "title" to item.title,
            "type" to item.type,
            "id" to item.id,
            "index" to index,
            "collection_short_name" to collectionShortName,
            "collection_display_type" to DisplayType.SPOTLIGHT.value
        )
    )

    // trackClick from the Datadog Compose integration wraps the block so that each tap is reported
    // under the given action name with the attributes, then runs the caller's callback.
    val onItemClickedWithTracking = trackClick(
        datadogClickActionName,
        attributes = trackingAction,
    ) {
        onItemClicked.invoke(
            item,
            index,
            collectionShortName,
            DisplayType.SPOTLIGHT.value
        )
    }

    val onItemLongClickedWithTracking = trackClick(
        datadogLongClickActionName,
        attributes = trackingAction,
    ) {
        onItemLongClicked.invoke(item, index)
    }

    // Darkens the left side for title legibility: 0.8 alpha of background3 at the left edge, 0.4
    // at a quarter of the width, fully transparent at the right edge.
    val backgroundBrush = Brush.horizontalGradient(
        colorStops = arrayOf(
            Pair(0f, background3.copy(alpha = 0.8f)),
            Pair(0.25f, background3.copy(alpha = 0.4f)),
            Pair(1f, background3.copy(alpha = 0f)),
        ),
    )

    // Box children stack in order: the image, then the gradient over it, then the title on top.
    Box(
        modifier = modifier.padding(horizontal = 5.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The image itself carries the click handlers. The gradient and title are drawn after it
        // and sit on top, but they have no click modifiers of their own.
        SubcomposeAsyncImage(
            model = image,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16 / 6f)
                .clip(RoundedCornerShape(8.dp))
                .alpha(if(isItemFocused) 1f else 0.8f)
                .combinedClickable(
                    onLongClick = onItemLongClickedWithTracking,
                    onClick = onItemClickedWithTracking
                ),
            loading = {
                EpixSkeleton(modifier = Modifier.fillMaxSize())
            },
            contentScale = ContentScale.FillBounds,
        )

        // Uses the same full width and 16:6 ratio as the image, so the gradient covers the card
        // exactly.
        Spacer(
            Modifier
                .background(backgroundBrush, shape = ShapeDefaults.Small)
                .fillMaxWidth()
                .aspectRatio(16 / 6f)
        )

        // A non-empty title-treatment URL selects the image; otherwise the plain title text is
        // shown at the same start offset.
        if (item.images.titleTreatment.image16By6.medium.isNotEmpty()) {
            SubcomposeAsyncImage(
                model = item.images.titleTreatment.image16By6.medium,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 40.dp)
                    .width(300.dp)
                    .heightIn(max = 120.dp),
                loading = {
                    EpixSkeleton(modifier = Modifier.fillMaxSize())
                },
                alignment = Alignment.BottomStart,
            )
        } else {
            // Limited to 45% of the card width and three lines with an ellipsis, so long titles
            // stay in the darkened left area.
            Text(
                text = item.title,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 40.dp)
                    .fillMaxWidth(0.45f),
                color = accent5,
                fontSize = 24.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = clanOt,
                lineHeight = 34.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3
            )
        }
    }
}

/**
 * Tablet backdrop: the blur variant of the 16:6 large image at 0.7 opacity, faded top and bottom
 * by a mask.
 */
@Composable
private fun SpotlightTabletCollectionItemBackground(
    item: MediaContentCollectionItem?,
    imageType: ImageType,
) {
    // Every step is null-safe, so a null item or a missing image field gives an empty-string model
    // instead of failing.
    val image = when (imageType) {
        ImageType.HERO -> item?.images?.hero?.blur?.image16By6?.large
        ImageType.POSTER -> item?.images?.poster?.blur?.image16By6?.large
        ImageType.STORY_ART -> item?.images?.storyArt?.blur?.image16By6?.large
    }?: ""

    // The vertical gradient is used as an alpha mask (DstIn) that fades the blurred image out
    Box(
        modifier = Modifier
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
            .drawWithContent {
                // Content must be drawn before the mask, because DstIn scales what is already in
                // the layer by the mask's alpha.
                drawContent()
                // Offscreen compositing confines the DstIn blend to this layer, so only the image
                // is faded and content behind the Box is untouched. The mask rises from 0.1 at the
                // top to full at the middle, drops to 0.1 by 90% of the height, then tapers to 0
                // in small steps; for example, at 0.95 the alpha is 0.45 × 0.10 = 0.045.
                drawRect(
                    brush = Brush.verticalGradient(
                        colorStops = arrayOf(
                            Pair(0.0f, Color.Black.copy(alpha = 0.10f)),
                            Pair(0.2f, Color.Black.copy(alpha = 0.8f)),
                            Pair(0.3f, Color.Black.copy(alpha = 0.9f)),
                            Pair(0.5f, Color.Black.copy(alpha = 1f)),
                            Pair(0.8f, Color.Black.copy(alpha = 0.5f)),
                            Pair(0.85f, Color.Black.copy(alpha = 0.25f)),
                            Pair(0.9f, Color.Black.copy(alpha = 0.10f)),
                            Pair(0.9025f, Color.Black.copy(alpha = 0.9f * 0.10f)),
                            Pair(0.905f, Color.Black.copy(alpha = 0.875f * 0.10f)),
                            Pair(0.91f, Color.Black.copy(alpha = 0.85f * 0.10f)),
                            Pair(0.9125f, Color.Black.copy(alpha = 0.825f * 0.10f)),
                            Pair(0.915f, Color.Black.copy(alpha = 0.8f * 0.10f)),
                            Pair(0.9175f, Color.Black.copy(alpha = 0.775f * 0.10f)),
                            Pair(0.92f, Color.Black.copy(alpha = 0.75f * 0.10f)),
                            Pair(0.9225f, Color.Black.copy(alpha = 0.725f * 0.10f)),
                            Pair(0.925f, Color.Black.copy(alpha = 0.7f * 0.10f)),
                            Pair(0.9275f, Color.Black.copy(alpha = 0.675f * 0.10f)),
                            Pair(0.93f, Color.Black.copy(alpha = 0.65f * 0.10f)),
                            Pair(0.9325f, Color.Black.copy(alpha = 0.625f * 0.10f)),
                            Pair(0.935f, Color.Black.copy(alpha = 0.6f * 0.10f)),
                            Pair(0.9375f, Color.Black.copy(alpha = 0.575f * 0.10f)),
                            Pair(0.94f, Color.Black.copy(alpha = 0.55f * 0.10f)),
                            Pair(0.9425f, Color.Black.copy(alpha = 0.525f * 0.10f)),
                            Pair(0.945f, Color.Black.copy(alpha = 0.5f * 0.10f)),
                            Pair(0.9475f, Color.Black.copy(alpha = 0.475f * 0.10f)),
                            Pair(0.95f, Color.Black.copy(alpha = 0.45f * 0.10f)),
                            Pair(0.9525f, Color.Black.copy(alpha = 0.425f * 0.10f)),
                            Pair(0.9575f, Color.Black.copy(alpha = 0.4f * 0.10f)),
                            Pair(0.96f, Color.Black.copy(alpha = 0.375f * 0.10f)),
                            Pair(0.9625f, Color.Black.copy(alpha = 0.35f * 0.10f)),
                            Pair(0.965f, Color.Black.copy(alpha = 0.3f * 0.10f)),
                            Pair(0.9675f, Color.Black.copy(alpha = 0.275f * 0.10f)),
                            Pair(0.97f, Color.Black.copy(alpha = 0.25f * 0.10f)),
                            Pair(0.9725f, Color.Black.copy(alpha = 0.225f * 0.10f)),
                            Pair(0.975f, Color.Black.copy(alpha = 0.2f * 0.10f)),
                            Pair(0.975f, Color.Black.copy(alpha = 0.175f * 0.10f)),
                            Pair(0.98f, Color.Black.copy(alpha = 0.15f * 0.10f)),
                            Pair(0.9825f, Color.Black.copy(alpha = 0.125f * 0.10f)),
                            Pair(0.985f, Color.Black.copy(alpha = 0.1f * 0.10f)),
                            Pair(0.9875f, Color.Black.copy(alpha = 0.075f * 0.10f)),
                            Pair(0.99f, Color.Black.copy(alpha = 0.05f * 0.10f)),
                            Pair(0.9925f, Color.Black.copy(alpha = 0.025f * 0.10f)),
                            Pair(1f, Color.Black.copy(alpha = 0f)),
                        ),
                    ),
                    blendMode = BlendMode.DstIn
                )
            }
    ) {
        // The final opacity is the 0.7 alpha times the mask: 0.7 at mid-height and 0.07 at 90% of
        // the height.
        SubcomposeAsyncImage(
            model = image,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2.15f)
                .alpha(0.7f),
            loading = {
                EpixSkeleton(modifier = Modifier.fillMaxSize())
            },
            contentScale = ContentScale.FillBounds
        )
    }
}

/**
 * Phone card: a single 4:3 medium image that takes both click kinds, with no title overlay. It
 * reports the same tracking attributes as the tablet card.
 */
@Composable
private fun SpotlightPhoneCollectionItem(
    item: MediaContentCollectionItem,
    collectionShortName: String,
    isItemFocused: Boolean,
    index: Int,
    onItemClicked: (MediaContentCollectionItem, Int, String, String) -> Unit,
    onItemLongClicked: (MediaContentCollectionItem, Int) -> Unit,
    imageType: ImageType,
    datadogClickActionName: String,
    datadogLongClickActionName: String,
    modifier: Modifier = Modifier,
) {

    // The same ImageType mapping as the tablet card, but it picks the 4:3 medium rendition.
    val image = when (imageType) {
        ImageType.HERO -> item.images.hero.image4By3.medium
        ImageType.POSTER -> item.images.poster.image4By3.medium
        ImageType.STORY_ART -> item.images.storyArt.image4By3.medium
    }

    // The attribute map matches the tablet card's, so events from both layouts carry the same
    // keys.
    val trackingAction = mapOf(
        "item_details" to mapOf(
            "title" to item.title,
            "type" to item.type,
            "id" to item.id,
            "index" to index,
            "collection_short_name" to collectionShortName,
            "collection_display_type" to DisplayType.SPOTLIGHT.value
        )
    )

    val onItemClickedWithTracking = trackClick(
        datadogClickActionName,
        attributes = trackingAction,
    ) {
        onItemClicked.invoke(
            item,
            index,
            collectionShortName,
            DisplayType.SPOTLIGHT.value
        )
    }

    val onItemLongClickedWithTracking = trackClick(
        datadogLongClickActionName,
        attributes = trackingAction,
    ) {
        onItemLongClicked.invoke(item, index)
    }

    // Padding comes before clip, so the 5dp gap lies outside the rounded corners and separates
    // neighbouring pages. The unfocused dimming to 0.8 applies to the whole clipped image.
    SubcomposeAsyncImage(
        model = image,
        contentDescription = null,
        modifier = modifier
            .padding(horizontal = 5.dp)
            .fillMaxWidth()
            .aspectRatio(4 / 3f)
            .clip(RoundedCornerShape(8.dp))
            .combinedClickable(
                onLongClick = onItemLongClickedWithTracking,
                onClick = onItemClickedWithTracking
            )
            .alpha(if(isItemFocused) 1f else 0.8f),
        loading = {
            EpixSkeleton(modifier = Modifier.fillMaxSize())
        },
        contentScale = ContentScale.FillBounds,
    )
}

/**
 * Phone backdrop: the blur variant of the 4:3 large image, in a taller 1.1 box, faded by a mask.
 */
@Composable
private fun SpotlightPhoneCollectionItemBackground(
    item: MediaContentCollectionItem?,
    imageType: ImageType
) {
    // The null-safe chain falls back to an empty string when the item or any image field is
    // missing.
    val urlImage = when (imageType) {
        ImageType.HERO -> item?.images?.hero?.blur?.image4By3?.large
        ImageType.POSTER -> item?.images?.poster?.blur?.image4By3?.large
        ImageType.STORY_ART -> item?.images?.storyArt?.blur?.image4By3?.large
    }?: ""

    // The vertical gradient is used as an alpha mask (DstIn) that fades the blurred image out
    Box(
        Modifier
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
            .drawWithContent {
                // The image is drawn first so the following DstIn rectangle can scale its alpha.
                drawContent()
                // Unlike the tablet mask, this one peaks at 0.8 at 20% of the height and eases to
                // 0.7 at the middle, so the phone backdrop never shows at full strength. Below 90%
                // it tapers the same way: at 0.97 the alpha is 0.25 × 0.10 = 0.025.
                drawRect(
                    brush = Brush.verticalGradient(
                        colorStops = arrayOf(
                            Pair(0.0f, Color.Black.copy(alpha = 0.10f)),
                            Pair(0.2f, Color.Black.copy(alpha = 0.8f)),
                            Pair(0.5f, Color.Black.copy(alpha = 0.70f)),
                            Pair(0.8f, Color.Black.copy(alpha = 0.5f)),
                            Pair(0.85f, Color.Black.copy(alpha = 0.25f)),
                            Pair(0.9f, Color.Black.copy(alpha = 0.10f)),
                            Pair(0.9025f, Color.Black.copy(alpha = 0.9f * 0.10f)),
                            Pair(0.905f, Color.Black.copy(alpha = 0.875f * 0.10f)),
                            Pair(0.91f, Color.Black.copy(alpha = 0.85f * 0.10f)),
                            Pair(0.9125f, Color.Black.copy(alpha = 0.825f * 0.10f)),
                            Pair(0.915f, Color.Black.copy(alpha = 0.8f * 0.10f)),
                            Pair(0.9175f, Color.Black.copy(alpha = 0.775f * 0.10f)),
                            Pair(0.92f, Color.Black.copy(alpha = 0.75f * 0.10f)),
                            Pair(0.9225f, Color.Black.copy(alpha = 0.725f * 0.10f)),
                            Pair(0.925f, Color.Black.copy(alpha = 0.7f * 0.10f)),
                            Pair(0.9275f, Color.Black.copy(alpha = 0.675f * 0.10f)),
                            Pair(0.93f, Color.Black.copy(alpha = 0.65f * 0.10f)),
                            Pair(0.9325f, Color.Black.copy(alpha = 0.625f * 0.10f)),
                            Pair(0.935f, Color.Black.copy(alpha = 0.6f * 0.10f)),
                            Pair(0.9375f, Color.Black.copy(alpha = 0.575f * 0.10f)),
                            Pair(0.94f, Color.Black.copy(alpha = 0.55f * 0.10f)),
                            Pair(0.9425f, Color.Black.copy(alpha = 0.525f * 0.10f)),
                            Pair(0.945f, Color.Black.copy(alpha = 0.5f * 0.10f)),
                            Pair(0.9475f, Color.Black.copy(alpha = 0.475f * 0.10f)),
                            Pair(0.95f, Color.Black.copy(alpha = 0.45f * 0.10f)),
                            Pair(0.9525f, Color.Black.copy(alpha = 0.425f * 0.10f)),
                            Pair(0.9575f, Color.Black.copy(alpha = 0.4f * 0.10f)),
                            Pair(0.96f, Color.Black.copy(alpha = 0.375f * 0.10f)),
                            Pair(0.9625f, Color.Black.copy(alpha = 0.35f * 0.10f)),
                            Pair(0.965f, Color.Black.copy(alpha = 0.3f * 0.10f)),
                            Pair(0.9675f, Color.Black.copy(alpha = 0.275f * 0.10f)),
                            Pair(0.97f, Color.Black.copy(alpha = 0.25f * 0.10f)),
                            Pair(0.9725f, Color.Black.copy(alpha = 0.225f * 0.10f)),
                            Pair(0.975f, Color.Black.copy(alpha = 0.2f * 0.10f)),
                            Pair(0.975f, Color.Black.copy(alpha = 0.175f * 0.10f)),
                            Pair(0.98f, Color.Black.copy(alpha = 0.15f * 0.10f)),
                            Pair(0.9825f, Color.Black.copy(alpha = 0.125f * 0.10f)),
                            Pair(0.985f, Color.Black.copy(alpha = 0.1f * 0.10f)),
                            Pair(0.9875f, Color.Black.copy(alpha = 0.075f * 0.10f)),
                            Pair(0.99f, Color.Black.copy(alpha = 0.05f * 0.10f)),
                            Pair(0.9925f, Color.Black.copy(alpha = 0.025f * 0.10f)),
                            Pair(1f, Color.Black.copy(alpha = 0f)),
                        )
                    ),
                    blendMode = BlendMode.DstIn
                )
            }
    ) {
        // Aspect ratio 1.1 makes the backdrop nearly square, and the 0.7 alpha stacks with the
        // mask, for example 0.7 × 0.8 = 0.56 at the peak.
        SubcomposeAsyncImage(
            model = urlImage,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.1f)
                .alpha(0.7f),
            loading = {
                EpixSkeleton(modifier = Modifier.fillMaxSize())
            },
            contentScale = ContentScale.FillBounds,
        )
    }

}

/**
 * A 12dp dot: accent2 when its page is current, otherwise accent5 at 0.4 alpha. A tap asks the
 * carousel to scroll to that page.
 */
@Composable
private fun Indicator(
    isIndicatorTriggered: Boolean,
    onIndicatorClicked: () -> Unit,
) {
    val color = if (isIndicatorTriggered) accent2 else accent5.copy(alpha = 0.4f)

    // background comes before size in the chain, but it still fills the 12dp circle, because size
    // constrains the whole element.
    Box(
        modifier = Modifier
            .background(color, shape = CircleShape)
            .size(12.dp)
            .throttledClickable {
                onIndicatorClicked.invoke()
            }
    )
}
