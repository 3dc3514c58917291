/*
 * Shows a home-screen carousel of collection items. While paging is refreshing, the list is empty
 * or `items` is null, it shows placeholder skeletons; otherwise it pages through at most 10 items
 * on a phone or 12 on a tablet in a `HorizontalPager`, with dot indicators below. The pager's page
 * count comes from a remembered int state that the main composable rewrites on each data
 * composition. A `snapshotFlow` copies the pager's current page into a second remembered index,
 * and that index picks whose blurred artwork is drawn behind the pager. Card taps and long presses
 * pass through the tracking wrapper before reaching the caller's callbacks.
 */
package com.norrivan.presentation.home.components.collections

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ShapeDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import coil.compose.SubcomposeAsyncImage
import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.HomeCollectionItem
import com.norrivan.domain.model.HomeItem
import com.norrivan.domain.model.ImageType
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.core.datadogTracking.HomeTrackAction
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.HorizontalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer48dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.clanOt
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

/**
 * A null `items` is treated like loading. The caller's `modifier` reaches only the inner column of
 * the loaded layout, never the skeleton. `onHomeItemClicked` receives the item, its page index and
 * `collectionShortName`.
 */
@Composable
fun SpotlightCollection(
    isScreenInForeground: Boolean,
    collectionShortName: String,
    items: LazyPagingItems<HomeItem>?,
    onHomeItemClicked: (HomeCollectionItem, Int, String) -> Unit,
    onHomeItemLongClicked: (HomeCollectionItem) -> Unit,
    imageType: ImageType,
    modifier: Modifier = Modifier
) {
    // Read from the current configuration on each composition. It decides both the item cap and
    // which card, background and skeleton variants are used.
    val isPhone = isPhone(getDeviceType(LocalConfiguration.current))
    val coroutineScope = rememberCoroutineScope()
    // Any Job stored here is cancelled on every page change by the effect below.
    val autoSlideJobMutableState = remember { mutableStateOf<Job?>(null) }

    // Index of the item whose blurred background is drawn. It starts at 0 and follows
    // `pagerState.currentPage` only while the foreground effect is collecting.
    val currentCollectionItemIndex = remember { mutableIntStateOf(0) }

    // Cap on how many items the carousel shows, even when paging has loaded more.
    val maxItems = if (isPhone) 10 else 12
    // Starts at 1 so the pager has a single page before data arrives. The loaded branch then
    // overwrites it, for example 15 loaded items on a phone give 10 and 7 items give 7.
    val collectionItemsSizeMutableState = remember { mutableIntStateOf(1) }

    // The page-count lambda reads the state, so the pager picks up a new count whenever the loaded
    // branch writes one.
    val pagerState = rememberPagerState {
        collectionItemsSizeMutableState.intValue
    }

    // `animateScrollToPage` is a suspend function, so it runs in the remembered scope rather than
    // in composition. The pager animates to the tapped dot instead of jumping there.
    val onIndicatorClicked: (Int) -> Unit = { index ->
        coroutineScope.launch {
            pagerState.animateScrollToPage(index)
        }
    }

    // Restarts whenever `isScreenInForeground` flips. Going to the background cancels the
    // collector, so the background index stops following the pager until the screen returns.
    LaunchedEffect(key1 = isScreenInForeground) {
        if (isScreenInForeground) {
            // Keep the blurred background in sync with the visible page
            snapshotFlow { pagerState.currentPage }.collectLatest { page ->
                currentCollectionItemIndex.intValue = page
                // `collectLatest` drops any unfinished handling of an older page, and each new
                // page also cancels the stored job.
                autoSlideJobMutableState.value?.cancel()
            }
        }
    }

    // Only the refresh state counts here, so append loading with items already present keeps the
    // pager on screen.
    val isLoading = items?.loadState?.refresh == LoadState.Loading
    // With null `items` this compares null to 0 and is false, which is why null is checked
    // separately below.
    val isEmpty = items?.itemCount == 0

    // Because `items == null` is part of the condition, `items` is smart-cast to non-null in the
    // else branch.
    if (isLoading || isEmpty || items == null) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Placeholder shape follows the real card: 4:3 on a phone and 8:3 on a tablet.
            if (isPhone) SpotlightItemPhoneSkeleton() else SpotlightItemTabletSkeleton()
            VerticalSpacer16dp()
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Always three placeholder dots, each followed by a spacer including the last,
                // unlike the real indicator row.
                repeat(3) {
                    IndicatorSkeleton()

                    HorizontalSpacer24dp()
                }
            }
            VerticalSpacer48dp()
        }
    } else {
        // The cap test uses `itemCount`, but the list comes from `itemSnapshotList`, whose entries
        // are null for items not yet loaded. The chosen size is written into the page-count state
        // during this composition.
        val collectionItems =
            if (items.itemCount > maxItems) {
                collectionItemsSizeMutableState.intValue = maxItems
                items.itemSnapshotList.take(maxItems)
            } else {
                collectionItemsSizeMutableState.intValue = items.itemSnapshotList.count()
                items.itemSnapshotList
            }

        Column {
            Box {
                // `getOrNull` plus the safe cast mean no background is drawn when the index is
                // past the list, the entry is an unloaded null, or the entry is another `HomeItem`
                // type.
                if (isPhone) {
                    (collectionItems.getOrNull(currentCollectionItemIndex.intValue) as? HomeCollectionItem)?.let {
                        val collectionItem =
                            collectionItems.getOrNull(currentCollectionItemIndex.intValue) as? HomeCollectionItem
                        SpotlightPhoneCollectionItemBackground(
                            item = collectionItem,
                            imageType = imageType
                        )
                    }
                } else {
                    (collectionItems.getOrNull(currentCollectionItemIndex.intValue) as? HomeCollectionItem)?.let {
                        val collectionItem =
                            collectionItems.getOrNull(currentCollectionItemIndex.intValue) as? HomeCollectionItem
                        SpotlightTabletCollectionItemBackground(
                            item = collectionItem,
                            imageType = imageType
                        )
                    }
                }

                // The caller's modifier is applied here, so it shapes the pager and indicator
                // column that overlays the background.
                Column(
                    modifier = modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    VerticalSpacer16dp()

                    // The 16dp horizontal content padding leaves room at the edges for
                    // neighbouring cards to show.
                    HorizontalPager(
                        modifier = Modifier.fillMaxWidth(),
                        state = pagerState,
                        contentPadding = PaddingValues(horizontal = 16.dp)
                    ) { index ->
                        collectionItems[index]?.let { collectionItem ->
                            if (isPhone) {
                                // A null snapshot entry leaves its page blank. Non-null entries
                                // must be `HomeCollectionItem`, because this cast, unlike the
                                // background's, is not a safe one. `selected` only changes the
                                // card's alpha.
                                SpotlightPhoneCollectionItem(
                                    homeItem = collectionItem as HomeCollectionItem,
                                    collectionShortName = collectionShortName,
                                    selected = pagerState.currentPage == index,
                                    index = index,
                                    onHomeItemClicked = onHomeItemClicked,
                                    onHomeItemLongClicked = onHomeItemLongClicked,
                                    imageType = imageType
                                )
                            } else {
                                // Same contract as the phone branch. `isSelected` dims every page
                                // except the pager's current one.
                                SpotlightTabletCollectionItem(
                                    homeItem = collectionItem as HomeCollectionItem,
                                    collectionShortName = collectionShortName,
                                    index = index,
                                    onHomeItemClicked = onHomeItemClicked,
                                    onHomeItemLongClicked = onHomeItemLongClicked,
                                    imageType = imageType,
                                    isSelected = pagerState.currentPage == index
                                )
                            }
                        }
                    }

                    VerticalSpacer16dp()

                    // One dot per page, with the filled dot tracking `pagerState.currentPage`.
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Uses the same capped count as the pager, so dots and pages stay one to
                        // one.
                        repeat(collectionItemsSizeMutableState.intValue) { index ->
                            val isSelected = pagerState.currentPage == index
                            Indicator(isSelected = isSelected) { onIndicatorClicked(index) }

                            //hide when last
                            if (index != collectionItemsSizeMutableState.intValue - 1) {
                                // Skipping the spacer after the last dot makes the row width n×12
                                // + (n−1)×24 dp. For example, 5 items give 60 + 96 = 156dp.
                                HorizontalSpacer24dp()
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A 12dp circle: `accent2` when selected, `accent5` at 40% alpha otherwise. `background` sits
 * before `size` in the chain, and the click area is the same 12dp box.
 */
@Composable
private fun Indicator(isSelected: Boolean, onIndicatorClicked: () -> Unit) {
    val color =
        if (isSelected) accent2 else accent5.copy(alpha = 0.4f)

    Box(
        modifier = Modifier
            .background(color, CircleShape)
            .size(12.dp)
            .throttledClickable(onClick = onIndicatorClicked)
    )
}

/**
 * Blurred 16:6 large artwork for the tablet backdrop. When the item or any link in the chain is
 * null, the elvis supplies an empty string as the model.
 */
@Composable
private fun SpotlightTabletCollectionItemBackground(item: HomeCollectionItem?, imageType: ImageType) {
    val imageLurUrl =
        when (imageType) {
            ImageType.HERO -> item?.images?.hero?.blur?.image16By6?.large
            ImageType.POSTER -> item?.images?.poster?.blur?.image16By6?.large
            ImageType.STORY_ART -> item?.images?.storyArt?.blur?.image16By6?.large
        } ?: ""

    // Offscreen compositing confines the `DstIn` blend to this layer. The gradient's alpha then
    // masks only the image and cannot cut through whatever is drawn beneath the carousel.
    Box(
        modifier = Modifier
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
            .drawWithContent {
                drawContent()
                // With `DstIn`, each stop's alpha scales the image's own 0.7 alpha. At the middle
                // (1.0) the image shows at 0.7; at 90% height (0.1) it shows at 0.07. The dense
                // stops after 0.9 taper it to 0 at the bottom edge.
                drawRect(
                    brush = Brush.verticalGradient(
                        0.0f to Color.Black.copy(0.1f),
                        0.2f to Color.Black.copy(0.8f),
                        0.3f to Color.Black.copy(0.9f),
                        0.5f to Color.Black.copy(1.0f),
                        0.8f to Color.Black.copy(0.5f),
                        0.85f to Color.Black.copy(0.25f),
                        0.9f to Color.Black.copy(0.1f),
                        0.9025f to Color.Black.copy(0.09f),
                        0.905f to Color.Black.copy(0.0875f),
                        0.91f to Color.Black.copy(0.085f),
                        0.9125f to Color.Black.copy(0.0825f),
                        0.915f to Color.Black.copy(0.08f),
                        0.9175f to Color.Black.copy(0.0775f),
                        0.92f to Color.Black.copy(0.075f),
                        0.9225f to Color.Black.copy(0.0725f),
                        0.925f to Color.Black.copy(0.07f),
                        0.9275f to Color.Black.copy(0.0675f),
                        0.93f to Color.Black.copy(0.065f),
                        0.9325f to Color.Black.copy(0.0625f),
                        0.935f to Color.Black.copy(0.06f),
                        0.9375f to Color.Black.copy(0.0575f),
                        0.94f to Color.Black.copy(0.055f),
                        0.9425f to Color.Black.copy(0.0525f),
                        0.945f to Color.Black.copy(0.05f),
                        0.9475f to Color.Black.copy(0.0475f),
                        0.95f to Color.Black.copy(0.045f),
                        0.9525f to Color.Black.copy(0.0425f),
                        0.9575f to Color.Black.copy(0.04f),
                        0.96f to Color.Black.copy(0.0375f),
                        0.9625f to Color.Black.copy(0.035f),
                        0.965f to Color.Black.copy(0.03f),
                        0.9675f to Color.Black.copy(0.0275f),
                        0.97f to Color.Black.copy(0.025f),
                        0.9725f to Color.Black.copy(0.0225f),
                        0.975f to Color.Black.copy(0.02f),
                        0.975f to Color.Black.copy(0.0175f),
                        0.98f to Color.Black.copy(0.015f),
                        0.9825f to Color.Black.copy(0.0125f),
                        0.985f to Color.Black.copy(0.01f),
                        0.9875f to Color.Black.copy(0.0075f),
                        0.99f to Color.Black.copy(0.005f),
                        0.9925f to Color.Black.copy(0.0025f),
                        1.0f to Color.Black.copy(0.0000f),
                    ),
                    blendMode = BlendMode.DstIn,
                )
            }
    ) {
        // At equal width, a 2.15 ratio is about 24% taller than the card's 2.667 ratio (2.667 /
        // 2.15 ≈ 1.24), so the backdrop extends below the card. `FillBounds` stretches the image
        // to that box.
        SubcomposeAsyncImage(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2.15f)
                .alpha(0.7f),
            model = imageLurUrl,
            contentDescription = null,
            loading = { EpixSkeleton(modifier = Modifier.fillMaxSize()) },
            contentScale = ContentScale.FillBounds
        )
    }
}

/**
 * Tablet card: sharp 16:6 artwork with a left-side scrim and the title laid over it.
 */
@Composable
private fun SpotlightTabletCollectionItem(
    homeItem: HomeCollectionItem,
    collectionShortName: String,
    index: Int,
    onHomeItemClicked: (HomeCollectionItem, Int, String) -> Unit,
    onHomeItemLongClicked: (HomeCollectionItem) -> Unit,
    imageType: ImageType,
    isSelected: Boolean,
    modifier: Modifier = Modifier
    ) {

    // `trackClick` wraps the callback so the tap is recorded under the ITEM action name before
    // `onHomeItemClicked` runs.
    val onClick = trackClick(HomeTrackAction.ITEM.value) {
        onHomeItemClicked(homeItem, index, collectionShortName)
    }

    // Long presses are recorded under the HARD_PRESS action name before reaching the caller.
    val onLongClick = trackClick(HomeTrackAction.HARD_PRESS.value) {
        onHomeItemLongClicked(homeItem)
    }

    // The scrim is darkest at the left edge (80%), drops to 40% at a quarter of the width and is
    // clear at the right. This keeps the left-aligned title readable over any artwork.
    val pathGradientBrush = Brush.horizontalGradient(
        0.0f to background3.copy(alpha = 0.80f),
        0.25f to background3.copy(alpha = 0.4f),
        1.0f to background3.copy(alpha = 0.0f),
    )

    // Unlike the background, this chain has no null-safe calls, so the item's image fields must be
    // present.
    val imageUrl =
        when (imageType) {
            ImageType.HERO -> homeItem.images.hero.image16By6.large
            ImageType.POSTER -> homeItem.images.poster.image16By6.large
            ImageType.STORY_ART -> homeItem.images.storyArt.image16By6.large
        }

    Box(
        modifier = modifier.padding(horizontal = 5.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // 2.6666666667 is 8:3. Clipping comes before `combinedClickable`, so the press feedback
        // stays inside the rounded corners. Cards other than the current page draw at 0.8 alpha.
        SubcomposeAsyncImage(
            model = imageUrl,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2.6666666667f)
                .clip(RoundedCornerShape(8.dp))
                .alpha(if (isSelected) 1.0f else 0.8f)
                .combinedClickable(onClick = onClick, onLongClick = onLongClick),
            contentDescription = null,
            loading = { EpixSkeleton(modifier = Modifier.fillMaxSize()) },
            contentScale = ContentScale.FillBounds
        )

        // Shares the image's width and aspect ratio, so the scrim covers exactly the card. Because
        // it is declared after the image in the Box, it draws on top.
        Spacer(
            modifier = Modifier
                .background(pathGradientBrush, ShapeDefaults.Small)
                .fillMaxWidth()
                .aspectRatio(2.6666666667f)
        )

        // Vertically centred on the left, inset 40dp and limited to 45% of the width, so it stays
        // over the darker side of the scrim. The dimension resource's numeric value is reused as
        // sp, and text beyond three lines is ellipsized.
        Text(
            text = homeItem.title,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 40.dp)
                .fillMaxWidth(0.45f),
            color = accent5,
            fontSize = dimensionResource(id = R.dimen.spotlight_tablet_title_font_size).value.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = clanOt,
            lineHeight = dimensionResource(id = R.dimen.spotlight_tablet_title_line_height).value.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3
        )
    }
}

/**
 * Phone backdrop: blurred 4:3 large artwork, with the same empty-string fallback when the chain
 * hits null.
 */
@Composable
private fun SpotlightPhoneCollectionItemBackground(item: HomeCollectionItem?, imageType: ImageType) {
    val imageLurUrl =
        when (imageType) {
            ImageType.HERO -> item?.images?.hero?.blur?.image4By3?.large
            ImageType.POSTER -> item?.images?.poster?.blur?.image4By3?.large
            ImageType.STORY_ART -> item?.images?.storyArt?.blur?.image4By3?.large
        } ?: ""

    Box(
        modifier = Modifier
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
            .drawWithContent {
                drawContent()
                // Same masking as the tablet backdrop, but the middle stop is 0.7 instead of 1.0.
                // The image therefore peaks at 0.7 × 0.8 = 0.56 alpha around 20% height.
                drawRect(
                    brush = Brush.verticalGradient(
                        0.0f to Color.Black.copy(0.1f),
                        0.2f to Color.Black.copy(0.8f),
                        0.5f to Color.Black.copy(0.7f),
                        0.8f to Color.Black.copy(0.5f),
                        0.85f to Color.Black.copy(0.25f),
                        0.9f to Color.Black.copy(0.1f),
                        0.9025f to Color.Black.copy(0.09f),
                        0.905f to Color.Black.copy(0.0875f),
                        0.91f to Color.Black.copy(0.085f),
                        0.9125f to Color.Black.copy(0.0825f),
                        0.915f to Color.Black.copy(0.08f),
                        0.9175f to Color.Black.copy(0.0775f),
                        0.92f to Color.Black.copy(0.075f),
                        0.9225f to Color.Black.copy(0.0725f),
                        0.925f to Color.Black.copy(0.07f),
                        0.9275f to Color.Black.copy(0.0675f),
                        0.93f to Color.Black.copy(0.065f),
                        0.9325f to Color.Black.copy(0.0625f),
                        0.935f to Color.Black.copy(0.06f),
                        0.9375f to Color.Black.copy(0.0575f),
                        0.94f to Color.Black.copy(0.055f),
                        0.9425f to Color.Black.copy(0.0525f),
                        0.945f to Color.Black.copy(0.05f),
                        0.9475f to Color.Black.copy(0.0475f),
                        0.95f to Color.Black.copy(0.045f),
                        0.9525f to Color.Black.copy(0.0425f),
                        0.9575f to Color.Black.copy(0.04f),
                        0.96f to Color.Black.copy(0.0375f),
                        0.9625f to Color.Black.copy(0.035f),
                        0.965f to Color.Black.copy(0.03f),
                        0.9675f to Color.Black.copy(0.0275f),
                        0.97f to Color.Black.copy(0.025f),
                        0.9725f to Color.Black.copy(0.0225f),
                        0.975f to Color.Black.copy(0.02f),
                        0.975f to Color.Black.copy(0.0175f),
                        0.98f to Color.Black.copy(0.015f),
                        0.9825f to Color.Black.copy(0.0125f),
                        0.985f to Color.Black.copy(0.01f),
                        0.9875f to Color.Black.copy(0.0075f),
                        0.99f to Color.Black.copy(0.005f),
                        0.9925f to Color.Black.copy(0.0025f),
                        1.0f to Color.Black.copy(0.0000f),
                    ),
                    blendMode = BlendMode.DstIn,
                )
            }
    ) {
        // At equal width, a 1.1 ratio is about 21% taller than the 4:3 card (1.333 / 1.1 ≈ 1.21),
        // so the backdrop reaches below it.
        SubcomposeAsyncImage(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.1f)
                .alpha(0.7f),
            model = imageLurUrl,
            contentDescription = null,
            loading = { EpixSkeleton(modifier = Modifier.fillMaxSize()) },
            contentScale = ContentScale.FillBounds
        )
    }
}

/**
 * Phone card: 4:3 medium artwork only, with no title overlay or scrim.
 */
@Composable
private fun SpotlightPhoneCollectionItem(
    homeItem: HomeCollectionItem,
    collectionShortName: String,
    selected: Boolean,
    index: Int,
    onHomeItemClicked: (HomeCollectionItem, Int, String) -> Unit,
    onHomeItemLongClicked: (HomeCollectionItem) -> Unit,
    imageType: ImageType,
    modifier: Modifier = Modifier
) {

    val onClick = trackClick(HomeTrackAction.ITEM.value) {
        onHomeItemClicked(homeItem, index, collectionShortName)
    }

    val onLongClick = trackClick(HomeTrackAction.HARD_PRESS.value) {
        onHomeItemLongClicked(homeItem)
    }

    val imageUrl =
        when (imageType) {
            ImageType.HERO -> homeItem.images.hero.image4By3.medium
            ImageType.POSTER -> homeItem.images.poster.image4By3.medium
            ImageType.STORY_ART -> homeItem.images.storyArt.image4By3.medium
        }

    // Padding comes before the size modifiers, so the 5dp gaps sit outside the 4:3 box, and its
    // height is computed from the narrower width. Clipping precedes the click handler, and the
    // alpha applies last.
    SubcomposeAsyncImage(
        modifier = modifier
            .padding(horizontal = 5.dp)
            .fillMaxWidth()
            .aspectRatio(1.3333333333f)
            .clip(RoundedCornerShape(8.dp))
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .alpha(if (selected) 1.0f else 0.8f),
        model = imageUrl,
        contentDescription = null,
        loading = { EpixSkeleton(modifier = Modifier.fillMaxSize()) },
        contentScale = ContentScale.FillBounds
    )
}

/**
 * Here the aspect ratio is taken from the full width, and the padding is applied after the clip,
 * inside the skeleton's bounds.
 */
@Composable
private fun SpotlightItemTabletSkeleton() {
    EpixSkeleton(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(2.666666667F)
            .clip(ShapeDefaults.Small)
            .padding(start = 26.dp, top = 16.dp, end = 26.dp, bottom = 0.dp)
    )
}

/**
 * The opposite order from the tablet skeleton: the skeleton is inset first, then its 4:3 height is
 * computed from the remaining width, matching the real phone card's modifier order.
 */
@Composable
private fun SpotlightItemPhoneSkeleton() {
    EpixSkeleton(
        modifier = Modifier
            .padding(start = 26.dp, top = 16.dp, end = 26.dp, bottom = 0.dp)
            .fillMaxWidth()
            .aspectRatio(1.333333333f)
            .clip(ShapeDefaults.Small)
    )
}

/**
 * Same 12dp circle as `Indicator`, so the dot row keeps the same dot size when loading ends.
 */
@Composable
private fun IndicatorSkeleton() {
    EpixSkeleton(
        modifier = Modifier.size(12.dp),
        shape = CircleShape
    )
}
