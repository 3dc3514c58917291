/*
 * Renders live TV channels as a vertically scrolling column with one LiveTvItem per channel, and
 * passes the same account flags and action callback to every item. Actions travel back up through
 * setAction, and the list itself keeps only its scroll position. A preview draws four sample
 * channels inside the app theme.
 */
package com.norrivan.presentation.liveTv.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentation.R
import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.liveTv.ChannelItem
import com.norrivan.presentation.liveTv.LiveTvContract
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * Uses a scrolling Column rather than a lazy list, so every channel item is composed at once; the
 * remembered scroll state keeps its position across recompositions.
 */
@Composable
fun LiveTvList(
    channels: ImmutableList<ChannelItem>,
    hasUser: Boolean,
    ageRestricted: Boolean,
    entitled: Boolean,
    setAction: (LiveTvContract.LiveTvAction) -> Unit,
    modifier: Modifier = Modifier,
) = Column(
    modifier = modifier
        .verticalScroll(rememberScrollState())
        .padding(top = dimensionResource(R.dimen.live_tv_fragment_top_padding)),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
) {
    // An empty list draws no items and leaves only the trailing spacers.
    channels.forEach {
        LiveTvItem(it, hasUser, ageRestricted, entitled, setAction)
    }
    VerticalSpacer8dp()
    // Adds empty space equal to the bottom navigation height after the 8dp spacer, at the end of
    // the scrollable content.
    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.bottom_navigation_height)))
}


@FormFactorsPreviews
@Composable
private fun LiveTvListPreview() {
    EpixTheme {
        LiveTvList(
            channels = listOf(
                ChannelItem("", "MGM+", "", "", "The Hunted", "R", "2023", "107 min", "", CollectionItemType.MOVIE),
                ChannelItem("", "MGM+", "", "", "The Hunted", "R", "2023", "107 min", "", CollectionItemType.MOVIE),
                ChannelItem("", "MGM+", "", "", "The Hunted", "R", "2023", "107 min", "", CollectionItemType.MOVIE),
                ChannelItem("", "MGM+", "", "", "The Hunted", "R", "2023", "107 min", "", CollectionItemType.MOVIE),
            ).toImmutableList(),
            hasUser = true,
            ageRestricted = false,
            entitled = true,
            setAction = {}
        )
    }
}
