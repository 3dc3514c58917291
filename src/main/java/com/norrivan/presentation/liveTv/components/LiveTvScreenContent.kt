/*
 * Draws the live TV screen body from a LiveTvState. While the state is loading it shows the
 * skeleton placeholder; otherwise it hands the channel list, the user, age and entitlement flags,
 * and the action callback to LiveTvList. Both branches sit in a top-start Box with horizontal
 * padding, and the preview fills the state with four identical channels.
 */
package com.norrivan.presentation.liveTv.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.liveTv.ChannelItem
import com.norrivan.presentation.liveTv.LiveTvContract
import kotlinx.collections.immutable.toImmutableList

@Composable
fun LiveTvScreenContent(
    state: LiveTvContract.LiveTvState,
    setAction: (LiveTvContract.LiveTvAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // The 12.dp horizontal padding is added after the caller's modifier, so it stacks on any
    // padding the caller passes.
    Box(
        modifier = modifier.padding(horizontal = 12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Loading wins over data: any channels already in the state are not shown until isLoading
        // is false.
        if (state.isLoading) {
            LiveTvSkeleton()
        } else {
            // The channels are converted to an immutable list here before they reach LiveTvList.
            LiveTvList(
                channels = state.channels.toImmutableList(),
                hasUser = state.hasUser,
                ageRestricted = state.ageRestricted,
                entitled = state.entitled,
                setAction = setAction
            )
        }
    }
}

@FormFactorsPreviews
@Composable
private fun LiveTvScreenContentPreview() {
    EpixTheme {
        LiveTvScreenContent(
            state = LiveTvContract.LiveTvState(
                channels = List(4) {
                    // Every preview row gets the same values, and the remaining text fields are
                    // left blank.
                    ChannelItem("", "", "MGM+", "", "The Hunted", "R", "2023", "107 min", "", CollectionItemType.MOVIE)
                },
                hasUser = true,
                ageRestricted = false,
                entitled = true
            ),
            setAction = {}
        )
    }
}
