/*
 * Renders the movie details tab. While state.isLoading is true it shows a loading placeholder.
 * Otherwise it shows a column with title art or title text, an optional promotional message,
 * rating and audio badges, genres, a year, duration and IMDb line, optional watch progress, the
 * action buttons and the synopsis. MovieDetailsTab reads everything from the MovieDetailsState it
 * receives and reports every click, and the resume event, through the single setAction callback.
 * ActionsRow splits the playhead's actions into one primary action and a row of secondary ones.
 * PrimaryButton and SecondaryButton attach a tracking name per action type and turn clicks into
 * MovieDetailsAction values, with any DOWNLOAD play-flow action handed to DownloadButton, whose
 * icon, label and click result follow the current DownloadStatus.
 */
package com.norrivan.presentation.details.movie

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import coil.compose.SubcomposeAsyncImage
import com.datadog.android.compose.trackClick
import com.norrivan.domain.playFlowActions.MediaActionInterface
import com.norrivan.domain.playFlowActions.MediaBasicActionType
import com.norrivan.domain.playFlowActions.MediaPlayFlowActionType
import com.norrivan.presentation.R
import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.MovieDetailsTrackAction
import com.norrivan.presentation.details.common.DownloadStatus
import com.norrivan.presentation.details.components.DescriptiveAudioCard
import com.norrivan.presentation.details.components.DetailsRatingCard
import com.norrivan.presentation.details.components.DetailsTabSkeleton
import com.norrivan.presentation.details.components.DetailsWatchProgressRow
import com.norrivan.presentation.details.components.PhoneAgeRestrictionAction
import com.norrivan.presentation.details.components.PrimaryDetailsButton
import com.norrivan.presentation.details.components.ProgressIconButton
import com.norrivan.presentation.details.components.SecondaryDetailsButton
import com.norrivan.presentation.details.components.TabletAgeRestrictionAction
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsAction
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsAction.DownloadActionClicked
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsAction.LogInActionClicked
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsAction.OnResumeMovieDetailsTab
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsAction.PauseDownload
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsAction.PrimaryActionClicked
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsAction.ResumeDownload
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsAction.SecondaryActionClicked
import com.norrivan.presentation.details.movie.MovieDetailsContract.MovieDetailsState
import com.norrivan.presentationcommon.components.HorizontalSpacer32dp
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer4dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.clanOt
import com.norrivan.presentationcommon.theme.downloadCompleted
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * isPhone and isInLandscape only choose sizes and component variants. isUserUsingWifi is passed
 * down as a lambda and never called during composition, so the network check runs only when a
 * download click happens.
 */
@Composable
fun MovieDetailsTab(
    state: MovieDetailsState,
    isPhone: Boolean,
    isInLandscape: Boolean,
    isUserUsingWifi: () -> Boolean,
    setAction: (MovieDetailsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only ON_RESUME is acted on; any other lifecycle event reaching this lambda is dropped, so
    // OnResumeMovieDetailsTab is sent once per resume event delivered.
    OnLifecycleEvent { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            setAction(OnResumeMovieDetailsTab)
        }
    }

    // While loading, the skeleton replaces the whole content column, so none of the movie fields
    // below are read until isLoading turns false; the caller's modifier goes to whichever branch
    // is shown.
    if (state.isLoading) {
        DetailsTabSkeleton(isPhone, isInLandscape, modifier)
    } else {
        // Padding is applied twice: first the section start and end dimensions, then
        // details_horizontal_padding on every side, so the effective side inset is the sum of
        // both.
        Column(
            modifier =
                modifier
                    .padding(
                        start = dimensionResource(R.dimen.details_section_padding_start),
                        end = dimensionResource(R.dimen.details_section_padding_end),
                    ).padding(dimensionResource(R.dimen.details_horizontal_padding)),
        ) {
            // The empty spacer's height follows the column width through aspectRatio (width
            // divided by height), reserving room above the title; in a 400dp wide column it is
            // 160dp tall in portrait (ratio 2.5) and 100dp in landscape (ratio 4.0).
            Box {
                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(if (isInLandscape) 4.0f else 2.5f),
                )
            }
            // An empty medium 16:6 title treatment URL falls back to the plain title text, so
            // exactly one form of the title is composed.
            if (state.movie.images.titleTreatment.image16By6.medium
                    .isNotEmpty()
            ) {
                // Height is capped at 120dp on both form factors; phones let the image span the
                // full width, other devices fix it at 344dp, and BottomStart anchors the artwork
                // to the lower left of that box.
                SubcomposeAsyncImage(
                    model = state.movie.images.titleTreatment.image16By6.medium,
                    contentDescription = null,
                    modifier =
                        if (isPhone) {
                            Modifier
                                .fillMaxWidth()
                                .heightIn(max = 120.dp)
                        } else {
                            Modifier
                                .width(344.dp)
                                .heightIn(max = 120.dp)
                        },
                    alignment = Alignment.BottomStart,
                )
            } else {
                // Fallback title, limited to three lines with an ellipsis.
                Text(
                    text = state.movie.title,
                    color = accent5,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    letterSpacing = 0.5.sp,
                    lineHeight = 34.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                )
            }
            VerticalSpacer16dp()
            // The promotional message and its trailing 16dp gap sit inside the same check, so an
            // empty message leaves no extra space.
            if (state.movie.promotionalMessage.isNotEmpty()) {
                // The font size takes the numeric value of a dp dimension resource and reuses it
                // as sp, so a 16dp resource yields 16sp text; the shadow uses background2, offset
                // 4 by 4 pixels with an 8 pixel blur.
                Text(
                    text = state.movie.promotionalMessage,
                    color = accent1b,
                    fontSize = dimensionResource(R.dimen.promotional_message_font_size).value.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style =
                        TextStyle(
                            shadow =
                                Shadow(
                                    color = background2,
                                    offset = Offset(4f, 4f),
                                    blurRadius = 8f,
                                ),
                        ),
                )
                VerticalSpacer16dp()
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The rating card and its 8dp gap appear only with a non-empty MPAA rating, while
                // the descriptive audio card is called every time, even with an empty icon URL.
                if (state.movie.mpaaRating.isNotEmpty()) {
                    DetailsRatingCard(text = state.movie.mpaaRating)
                    HorizontalSpacer8dp()
                }
                DescriptiveAudioCard(descriptiveAudioIconUrl = state.movie.descriptiveAudioIconUrl)
            }
            // The 12dp gap below the badge row is added only when at least one of the two badge
            // values is non-empty, so a row with neither value adds no space.
            if (state.movie.mpaaRating.isNotEmpty() ||
                state.movie.descriptiveAudioIconUrl.isNotEmpty()
            ) {
                VerticalSpacer12dp()
            }
            // Genres arrive as one preformatted string and may wrap to three lines.
            Text(
                text = state.movie.genres,
                color = accent3,
                fontSize = dimensionResource(R.dimen.details_genres_font_size).value.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = clanOt,
                lineHeight = dimensionResource(R.dimen.details_genres_line_height).value.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
            )
            VerticalSpacer8dp()
            // Year, duration and the optional IMDb block share one line, separated by 14dp
            // vertical dividers with 8dp on each side; every text here uses the genre font size
            // and line height dimensions.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    text = state.movie.year,
                    color = accent3,
                    fontSize = dimensionResource(R.dimen.details_genres_font_size).value.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    lineHeight = dimensionResource(R.dimen.details_genres_line_height).value.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                HorizontalSpacer8dp()
                VerticalDivider(modifier = Modifier.height(14.dp), color = accent3)
                HorizontalSpacer8dp()
                // The duration is interpolated as is, so a duration of 120 renders as 120 followed
                // by the mins suffix.
                Text(
                    text = "${state.movie.duration}  mins",
                    color = accent3,
                    fontSize = dimensionResource(R.dimen.details_genres_font_size).value.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    lineHeight = dimensionResource(R.dimen.details_genres_line_height).value.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The IMDb block needs both a non-null imdbData and a non-empty logo URL; if
                // either is missing the line ends after the duration with no trailing divider.
                state.movie.imdbData?.let { imdbData ->
                    if (imdbData.logoUrl.isNotEmpty()) {
                        HorizontalSpacer8dp()
                        VerticalDivider(modifier = Modifier.height(14.dp), color = accent3)
                        HorizontalSpacer8dp()
                        // The empty loading slot draws nothing while the logo loads, and
                        // FillHeight scales the logo to the 22dp height with its width following
                        // the image's proportions.
                        SubcomposeAsyncImage(
                            model = imdbData.logoUrl,
                            contentDescription = null,
                            modifier = Modifier.height(22.dp),
                            loading = {},
                            contentScale = ContentScale.FillHeight,
                        )
                        HorizontalSpacer8dp()
                        // The rating value is passed as the format argument of the
                        // imdb_rating_text string resource.
                        Text(
                            text = stringResource(R.string.imdb_rating_text, imdbData.rating),
                            color = accent3,
                            fontSize = dimensionResource(R.dimen.details_genres_font_size).value.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = clanOt,
                            lineHeight = dimensionResource(R.dimen.details_genres_line_height).value.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
            }
            // With watch progress the row gets 16dp above and below it; without it, a single 24dp
            // gap separates the metadata from the actions.
            if (state.watchProgress != null) {
                VerticalSpacer16dp()
                DetailsWatchProgressRow(
                    state.watchProgress.progress,
                    state.watchProgress.text,
                    isPhone,
                )
                VerticalSpacer16dp()
            } else {
                VerticalSpacer24dp()
            }
            // A missing moviePlayhead or mediaActionsState makes both the primary and the
            // secondary actions null, and ActionsRow then composes only an empty row; the
            // secondary list is converted to match the ImmutableList parameter type.
            ActionsRow(
                movieId = state.movieId,
                action = state.moviePlayhead?.mediaActionsState?.primaryAction,
                secondaryActions =
                    state.moviePlayhead
                        ?.mediaActionsState
                        ?.secondaryActions
                        ?.toImmutableList(),
                isPhone = isPhone,
                isUserUsingWifi = isUserUsingWifi,
                progress = state.downloadProgress,
                status = state.downloadStatus,
                setAction = setAction,
            )
            VerticalSpacer24dp()
            // The synopsis adds its own horizontal padding on top of the column's and is cut to
            // seven lines with an ellipsis.
            Text(
                text = state.movie.synopsis,
                modifier =
                    Modifier.padding(
                        horizontal = dimensionResource(R.dimen.details_section_synopsis_horizontal_padding),
                    ),
                color = accent5,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = clanOt,
                lineHeight = 20.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 7,
            )
        }
    }
}

/**
 * Places the primary action above a row of secondary actions; the 16dp gap between them exists
 * only when a primary action is present.
 */
@Composable
private fun ActionsRow(
    movieId: String,
    action: MediaActionInterface.MediaPlayFlowAction?,
    secondaryActions: ImmutableList<MediaActionInterface>?,
    isPhone: Boolean,
    isUserUsingWifi: () -> Boolean,
    progress: Int,
    status: DownloadStatus,
    setAction: (MovieDetailsAction) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.Center,
    ) {
        if (action != null) {
            // NOOP and LOGIN are drawn as the age restriction component in its phone or tablet
            // variant rather than as a primary button, and a click on it sends LogInActionClicked
            // for both types alike.
            when (action.type) {
                MediaPlayFlowActionType.NOOP,
                MediaPlayFlowActionType.LOGIN,
                -> {
                    if (isPhone) {
                        PhoneAgeRestrictionAction(action) {
                            setAction(LogInActionClicked)
                        }
                    } else {
                        TabletAgeRestrictionAction(action) {
                            setAction(LogInActionClicked)
                        }
                    }
                }

                else -> {
                    // The width modifier built here is applied again inside PrimaryButton, which
                    // sets the same width for the same form factor, so the result is unchanged.
                    PrimaryButton(
                        action,
                        isPhone,
                        isUserUsingWifi,
                        setAction,
                        if (isPhone) Modifier.fillMaxWidth() else Modifier.width(240.dp),
                    )
                }
            }
            VerticalSpacer16dp()
        }
        // On phones the row fills the width and each secondary button gets weight 1f, so they
        // share it evenly; for example, three buttons in a 360dp row are 120dp each. On other
        // devices buttons keep their natural width, and each one, the last included, is followed
        // by a 32dp spacer.
        Row(
            modifier =
                if (isPhone) {
                    Modifier.fillMaxWidth()
                } else {
                    Modifier
                },
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            secondaryActions?.forEach { mai ->
                SecondaryButton(
                    movieId,
                    mai,
                    progress,
                    status,
                    isUserUsingWifi,
                    setAction,
                    if (isPhone) Modifier.weight(1f) else Modifier,
                )
                if (!isPhone) {
                    HorizontalSpacer32dp()
                }
            }
        }
    }
}

/**
 * Wraps PrimaryDetailsButton with a tracking name chosen from the action type; any type outside
 * the seven listed, and a null action, map to UNKNOWN.
 */
@Composable
private fun PrimaryButton(
    action: MediaActionInterface.MediaPlayFlowAction?,
    isPhone: Boolean,
    isUserUsingWifi: () -> Boolean,
    setAction: (MovieDetailsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    PrimaryDetailsButton(
        action = action,
        datadogActionName =
            when (action?.type) {
                MediaPlayFlowActionType.PLAY -> MovieDetailsTrackAction.PLAY.value
                MediaPlayFlowActionType.RESUME -> MovieDetailsTrackAction.RESUME.value
                MediaPlayFlowActionType.WATCH_TRAILER -> MovieDetailsTrackAction.WATCH_TRAILER.value
                MediaPlayFlowActionType.SUBSCRIBE -> MovieDetailsTrackAction.SUBSCRIBE.value
                MediaPlayFlowActionType.WATCH_FREE -> MovieDetailsTrackAction.WATCH_FREE.value
                MediaPlayFlowActionType.START_OVER -> MovieDetailsTrackAction.START_OVER.value
                MediaPlayFlowActionType.DOWNLOAD -> MovieDetailsTrackAction.DOWNLOAD.value
                else -> MovieDetailsTrackAction.UNKNOWN.value
            },
        modifier =
            if (isPhone) {
                modifier.fillMaxWidth()
            } else {
                modifier.width(240.dp)
            },
        onClick = {
            if (action?.type == MediaPlayFlowActionType.DOWNLOAD) {
                // A primary DOWNLOAD action bypasses PrimaryActionClicked and sends the same
                // DownloadActionClicked as the secondary download button, with the Wi-Fi state
                // read at the moment of the click.
                setAction(DownloadActionClicked(isUserUsingWifi()))
            } else {
                setAction(PrimaryActionClicked(action))
            }
        },
    )
}

/**
 * Chooses a tracking name for either kind of action, then renders either DownloadButton or a
 * generic secondary button.
 */
@Composable
private fun SecondaryButton(
    movieId: String,
    mai: MediaActionInterface,
    progress: Int,
    status: DownloadStatus,
    isUserUsingWifi: () -> Boolean,
    setAction: (MovieDetailsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // This when has no else branch, so it compiles only while MediaPlayFlowAction and
    // MediaBasicAction cover every MediaActionInterface subtype, and a new subtype needs a branch
    // here; inside each branch the type is matched against its own enum, with unlisted values
    // tracked as UNKNOWN.
    val trackAction =
        when (mai) {
            is MediaActionInterface.MediaPlayFlowAction -> {
                when (mai.type) {
                    MediaPlayFlowActionType.PLAY -> MovieDetailsTrackAction.PLAY.value
                    MediaPlayFlowActionType.RESUME -> MovieDetailsTrackAction.RESUME.value
                    MediaPlayFlowActionType.WATCH_TRAILER -> MovieDetailsTrackAction.WATCH_TRAILER.value
                    MediaPlayFlowActionType.SUBSCRIBE -> MovieDetailsTrackAction.SUBSCRIBE.value
                    MediaPlayFlowActionType.WATCH_FREE -> MovieDetailsTrackAction.WATCH_FREE.value
                    MediaPlayFlowActionType.START_OVER -> MovieDetailsTrackAction.START_OVER.value
                    MediaPlayFlowActionType.DOWNLOAD -> MovieDetailsTrackAction.DOWNLOAD.value
                    else -> MovieDetailsTrackAction.UNKNOWN.value
                }
            }

            is MediaActionInterface.MediaBasicAction -> {
                when (mai.type) {
                    MediaBasicActionType.ADD_MY_LIST -> MovieDetailsTrackAction.ADD_MY_LIST.value
                    MediaBasicActionType.REMOVE_MY_LIST -> MovieDetailsTrackAction.REMOVE_MY_LIST.value
                    else -> MovieDetailsTrackAction.UNKNOWN.value
                }
            }
        }
    // A DOWNLOAD play-flow action goes to DownloadButton, which uses its own DOWNLOAD tracking
    // name and leaves trackAction unused; every other action sends SecondaryActionClicked carrying
    // the action itself.
    if (mai is MediaActionInterface.MediaPlayFlowAction && mai.type == MediaPlayFlowActionType.DOWNLOAD) {
        DownloadButton(
            movieId,
            progress,
            isUserUsingWifi,
            status,
            setAction,
            modifier,
        )
    } else {
        SecondaryDetailsButton(
            action = mai,
            datadogActionName = trackAction,
            modifier = modifier,
        ) { setAction(SecondaryActionClicked(mai)) }
    }
}

/**
 * Draws the download control for the current DownloadStatus; the status alone decides the icon,
 * the label and what a click sends, and progress is used only in the in-flight branch.
 */
@Composable
private fun DownloadButton(
    movieId: String,
    progress: Int,
    isUserUsingWifi: () -> Boolean,
    status: DownloadStatus,
    setAction: (MovieDetailsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // resId holds a resolved String here, used both as the label and as the icon's content
    // description; only DOWNLOADED selects the downloaded text.
    val resId =
        when (status) {
            DownloadStatus.DOWNLOADED -> stringResource(R.string.details_downloaded)
            else -> stringResource(R.string.details_download)
        }
    // Icon and tint follow the same rule: DOWNLOADED gets the completed drawable with the
    // downloadCompleted tint, and every other status gets the plain download drawable with
    // accent5.
    val trackIcon: Int =
        when (status) {
            DownloadStatus.DOWNLOADED -> R.drawable.ic_download_completed
            else -> R.drawable.ic_download
        }
    val trackIconTint =
        when (status) {
            DownloadStatus.DOWNLOADED -> downloadCompleted
            else -> accent5
        }
    // DOWNLOADING, PAUSED and INITIALIZING show a progress control; DOWNLOADED and any other
    // status fall to the else branch, a static icon whose click sends DownloadActionClicked.
    when (status) {
        DownloadStatus.DOWNLOADING,
        DownloadStatus.PAUSED,
        DownloadStatus.INITIALIZING,
        -> {
            // This local resId shadows the outer string and is an Int resource id; INITIALIZING
            // shares the downloading label, and only PAUSED gets its own.
            val resId =
                if (status == DownloadStatus.PAUSED) {
                    R.string.details_paused
                } else {
                    R.string.details_downloading
                }
            // The column and the ProgressIconButton inside it carry the same handler: DOWNLOADING
            // sends PauseDownload, PAUSED sends ResumeDownload, and INITIALIZING sends nothing,
            // although the tap still goes through the trackClick wrapper.
            Column(
                modifier =
                    modifier.throttledClickable(
                        onClick =
                            trackClick(
                                targetName = MovieDetailsTrackAction.DOWNLOAD.value,
                                onClick = {
                                    when (status) {
                                        DownloadStatus.DOWNLOADING -> setAction(PauseDownload(movieId))
                                        DownloadStatus.PAUSED -> setAction(ResumeDownload(movieId))
                                        else -> {}
                                    }
                                },
                            ),
                    ),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The fixed 48dp size matches the static icon in the else branch, so the control
                // keeps its footprint when the status changes.
                ProgressIconButton(
                    downloadState = status,
                    onClick =
                        trackClick(
                            targetName = MovieDetailsTrackAction.DOWNLOAD.value,
                            onClick = {
                                when (status) {
                                    DownloadStatus.DOWNLOADING -> setAction(PauseDownload(movieId))
                                    DownloadStatus.PAUSED -> setAction(ResumeDownload(movieId))
                                    else -> {}
                                }
                            },
                        ),
                    progress = progress,
                    modifier = Modifier.size(48.dp),
                )
                VerticalSpacer4dp()
                Text(
                    text = stringResource(resId),
                    color = accent2,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = clanOt,
                    lineHeight = 20.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        else -> {
            // Here a click sends DownloadActionClicked with isUserUsingWifi() evaluated at tap
            // time, and this holds when the status is DOWNLOADED as well.
            Column(
                modifier =
                    modifier.throttledClickable(
                        onClick =
                            trackClick(
                                targetName = MovieDetailsTrackAction.DOWNLOAD.value,
                                onClick = { setAction(DownloadActionClicked(isUserUsingWifi())) },
                            ),
                    ),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // clip is applied before padding, so the circle covers the full 48dp box and the
                // glyph is drawn in the remaining 28dp (48 minus 10 on each side).
                Icon(
                    painter = painterResource(trackIcon),
                    contentDescription = resId,
                    modifier =
                        Modifier
                            .size(48.dp)
                            .clip(CircleShape)
                            .padding(10.dp),
                    tint = trackIconTint,
                )
                VerticalSpacer4dp()
                Text(
                    text = resId,
                    color = accent2,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = clanOt,
                    lineHeight = 20.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}

@FormFactorsPreviews
@Composable
private fun MovieDetailsTabPreview() {
    EpixTheme {
    }
}
