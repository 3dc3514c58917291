/*
 * Renders the episodes tab of a series details screen: a season title row, the episode list for
 * the selected season, a loading skeleton and, when requested, a season picker dialog. The tab
 * keeps no state of its own; the season lists, loading flag, dialog flag and selected season all
 * come in as parameters. Every user interaction, and each return to the resumed lifecycle state,
 * goes back through setAction as a SeriesDetailsAction. Phone and tablet layouts differ only in
 * horizontal padding and in which list and skeleton composables are used.
 */
package com.norrivan.presentation.details.series.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.ShapeDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import coil.compose.AsyncImage
import com.norrivan.domain.model.MoviePlayhead
import com.norrivan.domain.model.series.Episode
import com.norrivan.domain.model.series.Season
import com.norrivan.presentation.R
import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.details.series.SeriesDetailsContract.EpisodeDownloadStatus
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsAction
import com.norrivan.presentation.details.series.components.episodes.PhoneEpisodesList
import com.norrivan.presentation.details.series.components.episodes.PhoneEpisodesSkeleton
import com.norrivan.presentation.details.series.components.episodes.TabletEpisodesList
import com.norrivan.presentation.details.series.components.episodes.TabletEpisodesSkeleton
import com.norrivan.presentationcommon.components.HorizontalSpacer4dp
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.detailsTabBackground
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.toImmutableList

/**
 * The caller owns all state, so changing the season or opening the dialog only takes effect once
 * the caller passes back a new selectedSeasonId or showSeasonsDialog.
 */
@Composable
fun SeriesEpisodesTab(
    seasons: ImmutableList<Season>,
    episodesMap: ImmutableMap<String, List<Episode>>,
    episodesDownloadStatus: ImmutableList<EpisodeDownloadStatus>,
    episodesPlayheads: ImmutableList<MoviePlayhead>,
    areEpisodesLoading: Boolean,
    showSeasonsDialog: Boolean,
    selectedSeasonId: String,
    hasEntitledUser: Boolean,
    setAction: (SeriesDetailsAction) -> Unit,
    isPhone: Boolean,
    modifier: Modifier = Modifier
) {
    // Sends OnResumeSeriesEpisodesTab on every ON_RESUME event, including a return from the
    // background, not just on first composition.
    OnLifecycleEvent { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            setAction(SeriesDetailsAction.OnResumeSeriesEpisodesTab)
        }
    }

    // Null when the map has no key for the selected season, for example before that season's
    // episodes arrive; the null then reaches the list composables unchanged.
    val episodes = episodesMap[selectedSeasonId]
    val selectedSeason = seasons.find { it.id == selectedSeasonId }
    // If selectedSeasonId matches no season, the header shows an empty title rather than failing.
    val title = selectedSeason?.title ?: ""
    // Phones get 16.dp of horizontal padding and other form factors get 64.dp; the padding applies
    // to the header, list and skeleton alike.
    val paddingValue = if (isPhone) 16.dp else 64.dp

    VerticalSpacer16dp()

    Box(modifier = modifier.background(detailsTabBackground), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.padding(horizontal = paddingValue, vertical = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With zero or one season there is nothing to switch to, so the title row ignores
            // clicks; with two or more it sends SeasonTextClicked.
            val isSeasonTextEnabled = seasons.size > 1
            Row(
                modifier = Modifier
                    .background(Color.Transparent, ShapeDefaults.ExtraSmall)
                    .throttledClickable(enabled = isSeasonTextEnabled, onClick = {
                        setAction(SeriesDetailsAction.SeasonTextClicked)
                    })
                    .padding(horizontal = 0.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = title,
                    color = accent2,
                    style = MaterialTheme.typography.h6.copy(
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 22.sp
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                HorizontalSpacer4dp()
                // Uses the same condition as isSeasonTextEnabled, so the dropdown arrow appears
                // exactly when the title row is clickable.
                if (seasons.size > 1) {
                    AsyncImage(
                        model = R.drawable.ic_arrow_down,
                        contentDescription = null,
                        modifier = Modifier.size(dimensionResource(id = R.dimen.toolbar_icon_size))
                    )
                }
            }

            // The list is always composed, and only its visibility flag follows the loading state,
            // so areEpisodesLoading = true hides the list and false shows it.
            if (isPhone)
                PhoneEpisodesList(
                    episodes = episodes?.toImmutableList(),
                    episodesPlayheads = episodesPlayheads,
                    episodesDownloadStatus = episodesDownloadStatus,
                    setAction = setAction,
                    showIwatchOnboarding = hasEntitledUser,
                    isListVisible = !areEpisodesLoading
                )
            else
                TabletEpisodesList(
                    episodes = episodes?.toImmutableList(),
                    episodesPlayheads = episodesPlayheads,
                    episodesDownloadStatus = episodesDownloadStatus,
                    setAction = setAction,
                    showIwatchOnboarding = hasEntitledUser,
                    isVisible = !areEpisodesLoading
                )

            // The skeleton takes the opposite flag to the list, so while loading the skeleton
            // shows in place of the hidden list, and only one of the two is visible at a time.
            if (isPhone)
                PhoneEpisodesSkeleton(visible = areEpisodesLoading)
            else
                TabletEpisodesSkeleton(visible = areEpisodesLoading)
        }
    }

    //Dialogs

    if (showSeasonsDialog) {
        // Picking a season sends SeasonClicked with the chosen value, and dismissing sends
        // OnSeasonDialogDismissed. The dialog stays open until the caller sets showSeasonsDialog
        // to false.
        SeasonsDialog(
            seasons,
            selectedSeasonId,
            onItemClick = {
                setAction(SeriesDetailsAction.SeasonClicked(it))
            },
            onDismiss = {
                setAction(SeriesDetailsAction.OnSeasonDialogDismissed)
            }
        )
    }
}

@FormFactorsPreviews
@Composable
private fun SeriesEpisodesTabPreview() {
    EpixTheme {
    }
}
