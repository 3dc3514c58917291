/*
 * Renders the series details tab. While the state is loading it shows a skeleton; otherwise it
 * shows a column built from SeriesDetailsState: title art or title text, a promo line, rating
 * badges, a metadata row, watch progress, action buttons and a synopsis. Every user intent leaves
 * through the single setAction callback, and the tab also sends a resume action each time its
 * lifecycle reaches ON_RESUME. ActionsRow chooses between age-restriction or login controls and a
 * primary button, then lays out the secondary buttons. PrimaryButton and SecondaryButton map each
 * action type to a tracking name before handing off to the shared detail buttons. No local state
 * is kept, so every layout choice is recomputed from the state on each recomposition.
 */
package com.norrivan.presentation.details.series.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle

import coil.compose.SubcomposeAsyncImage

import com.norrivan.domain.playFlowActions.MediaActionInterface
import com.norrivan.domain.playFlowActions.MediaActionInterface.MediaBasicAction
import com.norrivan.domain.playFlowActions.MediaActionInterface.MediaPlayFlowAction
import com.norrivan.domain.playFlowActions.MediaBasicActionType
import com.norrivan.domain.playFlowActions.MediaPlayFlowActionType
import com.norrivan.presentation.R
import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.SeriesDetailsTrackAction
import com.norrivan.presentation.details.components.DescriptiveAudioCard
import com.norrivan.presentation.details.components.DetailsRatingCard
import com.norrivan.presentation.details.components.DetailsTabSkeleton
import com.norrivan.presentation.details.components.DetailsWatchProgressRow
import com.norrivan.presentation.details.components.PhoneAgeRestrictionAction
import com.norrivan.presentation.details.components.PrimaryDetailsButton
import com.norrivan.presentation.details.components.SecondaryDetailsButton
import com.norrivan.presentation.details.components.TabletAgeRestrictionAction
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsAction
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsState
import com.norrivan.presentationcommon.components.HorizontalSpacer32dp
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.theme.clanOt
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background2

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * Stateless entry point for the tab. The caller supplies form-factor flags and the action sink,
 * and every branch below reads only from state, so changing what appears means changing the state,
 * not this function.
 */
@Composable
fun SeriesDetailsTab(
    state: SeriesDetailsState,
    isPhone: Boolean,
    isInLandscape: Boolean,
    setAction: (SeriesDetailsAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // Sends OnResumeSeriesDetailsTab each time the tab reaches ON_RESUME, not only on first
    // composition, so the action handler can react whenever the user returns. Every other
    // lifecycle event is deliberately ignored.
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME ->
                setAction(SeriesDetailsAction.OnResumeSeriesDetailsTab)

            else -> {}
        }
    }
    if (state.isLoading) {
        // The skeleton gets the same modifier as the loaded column, so the placeholder sits where
        // the real content will appear.
        DetailsTabSkeleton(isPhone = isPhone, isInLandscape = isInLandscape, modifier = modifier)
    } else {
        // The two padding calls stack. The first adds only start and end insets; the second adds
        // the uniform padding on all four sides, so the horizontal insets are the sum of both
        // dimensions.
        Column(
            modifier = modifier
                .padding(
                    start = dimensionResource(R.dimen.details_section_padding_start),
                    top = 0.dp,
                    end = dimensionResource(R.dimen.details_section_padding_end),
                    bottom = 0.dp,
                )
                .padding(all = dimensionResource(R.dimen.details_horizontal_padding)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Reserves empty height proportional to the width. For example, a 400dp-wide column
            // gets 160dp in portrait (400 / 2.5) and 100dp in landscape (400 / 4.0), which pushes
            // the title down.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(if (isInLandscape) 4.0f else 2.5f)
            )
            // An empty title-treatment URL falls back to the plain title text. This way the header
            // always shows either the artwork or the name, never neither.
            if (state.series.images.titleTreatment.image16By6.medium.isNotEmpty()) {
                SubcomposeAsyncImage(
                    model = state.series.images.titleTreatment.image16By6.medium,
                    contentDescription = null,
                    modifier = if (isPhone) {
                        Modifier
                            .fillMaxWidth()
                            .heightIn(max = 120.dp)
                    } else {
                        Modifier
                            .width(344.dp)
                            .heightIn(min = 120.dp)
                    },
                    alignment = Alignment.BottomStart
                )
            } else {
                // The text fallback allows up to 3 lines before ellipsizing, so long titles wrap
                // instead of being cut after one line.
                Text(
                    text = state.series.title,
                    color = accent5,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    letterSpacing = 0.5.sp,
                    lineHeight = 34.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3
                )
            }
            VerticalSpacer16dp()
            // The promo text and its trailing 16dp spacer share one condition, so an empty message
            // leaves no extra gap.
            if (state.series.promotionalMessage.isNotEmpty()) {
                Text(
                    text = state.series.promotionalMessage,
                    color = accent1b,
                    fontSize = dimensionResource(R.dimen.promotional_message_font_size).value.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TextStyle(
                        shadow = Shadow(
                            color = background2, offset = Offset(4f, 4f), blurRadius = 8f
                        )
                    )
                )
                VerticalSpacer16dp()
            }
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The rating card and its 8dp gap appear together only when a rating string
                // exists, so the audio card never has a stray leading gap.
                if (state.series.mpaaRating.isNotEmpty()) {
                    DetailsRatingCard(state.series.mpaaRating)
                    HorizontalSpacer8dp()
                }
                DescriptiveAudioCard(state.series.descriptiveAudioIconUrl)
            }
            // The 12dp spacer is added only if at least one badge input is non-empty. With a
            // rating of "" and an audio URL of "", the badge row adds no vertical gap.
            if (state.series.mpaaRating.isNotEmpty() ||
                state.series.descriptiveAudioIconUrl.isNotEmpty()
            ) {
                VerticalSpacer12dp()
            }
            // Genres are always rendered and allowed up to 3 lines, while each item in the row
            // below is limited to one line.
            Text(
                text = state.series.genres,
                color = accent3,
                fontSize = dimensionResource(R.dimen.details_genres_font_size).value.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = clanOt,
                overflow = TextOverflow.Ellipsis,
                lineHeight = dimensionResource(R.dimen.details_genres_line_height).value.sp,
                maxLines = 3
            )
            VerticalSpacer8dp()
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The metadata row joins up to three parts (seasons/episodes, years and IMDb).
                // Each part is shown only when its data is non-empty.
                if (state.series.seasonsEpisodesTitle.isNotEmpty()) {
                    Text(
                        text = state.series.seasonsEpisodesTitle,
                        color = accent3,
                        fontSize = dimensionResource(R.dimen.details_genres_font_size).value.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = clanOt,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = dimensionResource(R.dimen.details_genres_line_height).value.sp,
                        maxLines = 1
                    )
                }
                if (state.series.years.isNotEmpty()) {
                    // The divider between seasons and years needs both to be present. With a
                    // seasons title but no years, no divider is drawn; with years alone, the years
                    // text starts the row.
                    if (state.series.seasonsEpisodesTitle.isNotEmpty()) {
                        HorizontalSpacer8dp()
                        VerticalDivider(
                            modifier = Modifier.height(14.dp),
                            color = accent3
                        )
                        HorizontalSpacer8dp()
                    }
                    Text(
                        text = state.series.years,
                        color = accent3,
                        fontSize = dimensionResource(R.dimen.details_genres_font_size).value.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = clanOt,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = dimensionResource(R.dimen.details_genres_line_height).value.sp,
                        maxLines = 1
                    )
                }
                // The IMDb part needs a non-null imdbData and a non-empty logo URL. A rating
                // without a logo is therefore not shown.
                state.series.imdbData?.let { imdbData ->
                    if (imdbData.logoUrl.isNotEmpty()) {
                        HorizontalSpacer8dp()
                        VerticalDivider(
                            modifier = Modifier.height(14.dp),
                            color = accent3
                        )
                        HorizontalSpacer8dp()
                        // An empty loading slot shows nothing while the logo downloads. FillHeight
                        // scales the logo to the 22dp height and lets its width follow the aspect
                        // ratio.
                        SubcomposeAsyncImage(
                            model = imdbData.logoUrl,
                            contentDescription = null,
                            modifier = Modifier
                                .height(22.dp),
                            loading = {},
                            contentScale = ContentScale.FillHeight,
                        )
                        HorizontalSpacer8dp()
                        // The rating value is substituted into a string resource, so its format
                        // and any surrounding text come from localization, not from code.
                        Text(
                            text = stringResource(
                                id = R.string.imdb_rating_text,
                                imdbData.rating
                            ),
                            color = accent3,
                            fontSize = dimensionResource(R.dimen.details_genres_font_size).value.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = clanOt,
                            overflow = TextOverflow.Ellipsis,
                            lineHeight = dimensionResource(R.dimen.details_genres_line_height).value.sp,
                            maxLines = 1
                        )
                    }
                }
            }
            // With watch progress, the bar gets 16dp above and below it; without it, a single 24dp
            // gap keeps the spacing. The run branch fires only for a null watchProgress, because
            // the let block ends in a Unit-returning call, which is never null.
            state.watchProgress?.let { watchProgress ->
                VerticalSpacer16dp()
                DetailsWatchProgressRow(
                    progress = watchProgress.progress,
                    text = watchProgress.text,
                    isPhone = isPhone
                )
                VerticalSpacer16dp()
            } ?: run {
                VerticalSpacer24dp()
            }
            // The action buttons appear only when the playhead carries mediaActionsState. The
            // secondary list is converted to ImmutableList so Compose can treat the parameter as
            // stable.
            if (state.seriesPlayhead?.mediaActionsState != null) {
                ActionsRow(
                    state.seriesPlayhead.mediaActionsState?.primaryAction,
                    state.seriesPlayhead.mediaActionsState?.secondaryActions?.toImmutableList(),
                    isPhone,
                    setAction
                )
                VerticalSpacer24dp()
            }
            // isNullOrEmpty is true when seriesPlayhead, resumeData or title is null. Only a real,
            // non-empty resume title switches the synopsis from the series to the resume item.
            if (!state.seriesPlayhead?.resumeData?.title.isNullOrEmpty()) {
                // Smart casts after the null check let resumeData be read without safe calls. The
                // resume title gets 2 lines and its synopsis 7, matching the series synopsis
                // limit.
                Text(
                    text = state.seriesPlayhead.resumeData.title,
                    modifier = Modifier.padding(
                        horizontal = dimensionResource(R.dimen.details_section_synopsis_horizontal_padding)
                    ),
                    color = accent5,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    lineHeight = 22.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                VerticalSpacer8dp()
                Text(
                    text = state.seriesPlayhead.resumeData.synopsis,
                    modifier = Modifier.padding(
                        horizontal = dimensionResource(R.dimen.details_section_synopsis_horizontal_padding)
                    ),
                    color = accent5,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = clanOt,
                    lineHeight = 20.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 7
                )
            } else {
                // Default synopsis when there is no resume title. It has the same styling and
                // 7-line limit as the resume synopsis, so switching between them does not shift
                // the layout style.
                Text(
                    text = state.series.synopsis,
                    modifier = Modifier.padding(
                        horizontal = dimensionResource(R.dimen.details_section_synopsis_horizontal_padding)
                    ),
                    color = accent5,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = clanOt,
                    lineHeight = 20.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 7
                )
            }
        }
    }
}

/**
 * Lays out the optional primary action above a row of secondary actions. Either part may be null,
 * and a null part simply renders nothing.
 */
@Composable
private fun ActionsRow(
    primaryAction: MediaPlayFlowAction?,
    secondaryActions: ImmutableList<MediaActionInterface>?,
    isPhone: Boolean,
    setAction: (SeriesDetailsAction) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        if (primaryAction != null) {
            when (primaryAction.type) {
                // LOGIN and NOOP both show the age-restriction control rather than a normal
                // button. On phones and tablets alike, its click sends LogInActionClicked, not
                // PrimaryActionClicked.
                MediaPlayFlowActionType.LOGIN, MediaPlayFlowActionType.NOOP -> {
                    if (isPhone) {
                        PhoneAgeRestrictionAction(primaryAction) {
                            setAction(SeriesDetailsAction.LogInActionClicked)
                        }
                    } else {
                        TabletAgeRestrictionAction(primaryAction) {
                            setAction(SeriesDetailsAction.LogInActionClicked)
                        }
                    }
                }
                else -> {
                    // Other primary types use the standard button: full width on phones, 240dp on
                    // tablets.
                    PrimaryButton(
                        action = primaryAction,
                        isPhone = isPhone,
                        setAction = setAction,
                        modifier = if (isPhone) Modifier.fillMaxWidth() else Modifier.width(240.dp)
                    )
                }
            }
            // This gap is inside the null check, so secondary buttons sit flush at the top when
            // there is no primary action.
            VerticalSpacer16dp()
        }
        // On phones the row fills the width and each secondary button gets weight 1f, so two
        // actions split the width equally. On tablets the buttons keep their natural size.
        Row(
            modifier = if (isPhone) Modifier.fillMaxWidth() else Modifier,
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null list yields an empty row. On tablets a 32dp gap follows every button,
            // including the last one.
            secondaryActions?.forEach { action ->
                SecondaryButton(
                    action = action,
                    setAction = setAction,
                    modifier = if (isPhone) Modifier.weight(1f) else Modifier
                )
                if (!isPhone) HorizontalSpacer32dp()
            }
        }
    }
}

/**
 * Resolves the tracking name for a primary action, then delegates rendering to
 * PrimaryDetailsButton.
 */
@Composable
private fun PrimaryButton(
    action: MediaPlayFlowAction?,
    isPhone: Boolean,
    setAction: (SeriesDetailsAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // A null action makes action?.type null, which falls to the else branch and gives UNKNOWN. So
    // does any type not listed, such as LOGIN or NOOP.
    val trackTitle = when (action?.type) {
        MediaPlayFlowActionType.PLAY -> SeriesDetailsTrackAction.PLAY.value
        MediaPlayFlowActionType.RESUME -> SeriesDetailsTrackAction.RESUME.value
        MediaPlayFlowActionType.START_OVER -> SeriesDetailsTrackAction.START_OVER.value
        MediaPlayFlowActionType.DOWNLOAD -> SeriesDetailsTrackAction.DOWNLOAD.value
        MediaPlayFlowActionType.SUBSCRIBE -> SeriesDetailsTrackAction.SUBSCRIBE.value
        MediaPlayFlowActionType.WATCH_FREE -> SeriesDetailsTrackAction.WATCH_FREE.value
        MediaPlayFlowActionType.WATCH_TRAILER -> SeriesDetailsTrackAction.WATCH_TRAILER.value
        else -> SeriesDetailsTrackAction.UNKNOWN.value
    }
    PrimaryDetailsButton(
        action = action,
        datadogActionName = trackTitle,
        modifier = if (isPhone) modifier else modifier.width(240.dp)
    ) {
        // The click forwards the action itself, which may be null, so the handler decides what to
        // do from its type.
        setAction(SeriesDetailsAction.PrimaryActionClicked(action))
    }
}

/**
 * Same tracking mapping as PrimaryButton, but it accepts either basic actions (my-list add or
 * remove) or play-flow actions.
 */
@Composable
private fun SecondaryButton(
    action: MediaActionInterface,
    setAction: (SeriesDetailsAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // Because this when is used as an expression with only two type checks, it compiles only if
    // those two subtypes cover every MediaActionInterface. Adding a new subtype will fail the
    // build here until it is handled.
    val trackTitle = when (action) {
        is MediaBasicAction -> when (action.type) {
            // Basic action types other than add-to-list and remove-from-list are tracked as
            // UNKNOWN.
            MediaBasicActionType.ADD_MY_LIST -> SeriesDetailsTrackAction.ADD_MY_LIST.value
            MediaBasicActionType.REMOVE_MY_LIST -> SeriesDetailsTrackAction.REMOVE_MY_LIST.value
            else -> SeriesDetailsTrackAction.UNKNOWN.value
        }

        is MediaPlayFlowAction -> when (action.type) {
            MediaPlayFlowActionType.PLAY -> SeriesDetailsTrackAction.PLAY.value
            MediaPlayFlowActionType.RESUME -> SeriesDetailsTrackAction.RESUME.value
            MediaPlayFlowActionType.START_OVER -> SeriesDetailsTrackAction.START_OVER.value
            MediaPlayFlowActionType.DOWNLOAD -> SeriesDetailsTrackAction.DOWNLOAD.value
            MediaPlayFlowActionType.SUBSCRIBE -> SeriesDetailsTrackAction.SUBSCRIBE.value
            MediaPlayFlowActionType.WATCH_FREE -> SeriesDetailsTrackAction.WATCH_FREE.value
            MediaPlayFlowActionType.WATCH_TRAILER -> SeriesDetailsTrackAction.WATCH_TRAILER.value
            else -> SeriesDetailsTrackAction.UNKNOWN.value
        }
    }
    SecondaryDetailsButton(
        action = action,
        datadogActionName = trackTitle,
        modifier = modifier
    ) {
        // Every secondary click is wrapped in SecondaryActionClicked with the original action,
        // whatever tracking name was chosen above.
        setAction(SeriesDetailsAction.SecondaryActionClicked(action))
    }
}

@FormFactorsPreviews
@Composable
private fun SeriesDetailsTabPreview() {
    EpixTheme {
    }
}
