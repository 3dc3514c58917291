/*
 * Caches composable lambdas for the movie details tab: a fixed-size skeleton shown while an async
 * image loads, and a preview that renders MovieDetailsTab twice. The preview builds its data
 * bottom-up, so the order of steps matters. First a Movie and a MediaActionsState are made. The
 * actions go into a MoviePlayhead, and the playhead and the Movie together go into the
 * MovieDetailsState that the tab receives. Both tabs are children of one Box aligned TopStart, so
 * they are drawn over each other rather than stacked.
 */
package com.norrivan.presentation.details.movie

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.norrivan.domain.model.Images
import com.norrivan.domain.model.MediaActionsState
import com.norrivan.domain.model.MoviePlayhead
import com.norrivan.domain.model.movie.Movie
import com.norrivan.domain.playFlowActions.MediaActionInterface
import com.norrivan.domain.playFlowActions.MediaBasicActionType
import com.norrivan.domain.playFlowActions.MediaPlayFlowActionType
import com.norrivan.presentation.details.common.DownloadStatus
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

/**
 * Being a Kotlin object, its two vals are created once, when the object is first accessed, and the
 * same lambda instances are reused on every later read.
 */
object ComposableSingletonsMovieDetailsTabKt {
    /**
     * Composable lambda for displaying a loading skeleton.
     *
     * This component is used while an image is being loaded.
     * It displays a placeholder with specific dimensions
     * that will be replaced once the image is loaded.
     */
    internal val lambda1929810900 : @Composable  SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        { _ ->
            EpixSkeleton(modifier = Modifier.size(width = 48.dp, height = 24.dp)) // Display a loading skeleton with specific size
        }

    /**
     * Composable lambda for displaying the movie details tab previews.
     *
     * This component is used to showcase the movie details tab with
     * a downloadable and a non-downloadable movie.
     */
    internal val lambda1176266226 : @Composable () -> Unit = {
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // An Images built with only its default arguments, used as the movie's image set.
            val placeholderImages = Images()
            // The sample movie reuses "42" for both id and agServiceId. It leaves poster,
            // logoImage and agRatingId null and its episode and similar-content lists empty, so
            // the tab renders a movie without any of those extras.
            val streamable = Movie(
                id = "42",
                shortName = "shortName",
                agServiceId = "42",
                agRatingId = null,
                title = "Movie Title",
                altTitle = emptyList(),
                parentDivisionId = "genre 1 genre 2",
                movieId = "promo", synopsis = "60", ageRating = "TV-MA", poster = null,
                longSynopsis = "synopsis",
                images = placeholderImages, year = "2023",
                playableEpisodes = emptyList(),
                similarContent = emptyList(),
                logoImage = null,milestone = "",
            )
            // The primary action is a WATCH_FREE play-flow action whose parentMediaId and mediaId
            // are empty strings, so it refers to no real media.
            val primaryAction = MediaActionInterface.MediaPlayFlowAction(
                title = "Primary Button",
                actionType = MediaPlayFlowActionType.WATCH_FREE,
                parentMediaId = "",
                mediaId = "",
            )
            // The three secondary actions are two PLAY play-flow actions and one ADD_MY_LIST basic
            // action. This covers both MediaActionInterface variants the tab may have to draw.
            val secondaryActions = listOf(
                MediaActionInterface.MediaPlayFlowAction(
                    title = "Secondary 1",
                    actionType = MediaPlayFlowActionType.PLAY,
                    parentMediaId = "",
                    mediaId = "",
                ),
                MediaActionInterface.MediaPlayFlowAction(
                    title = "Secondary 2",
                    actionType = MediaPlayFlowActionType.PLAY,
                    parentMediaId = "",
                    mediaId = ""
                ),
                MediaActionInterface.MediaBasicAction(
                    title = "Secondary 3",
                    type = MediaBasicActionType.ADD_MY_LIST
                )
            )
            // The actions reach the tab only through the playhead built next, not as a direct
            // argument.
            val mediaButtonsStates =
                MediaActionsState(primaryAction, secondaryActions = secondaryActions)
            // The playhead starts at position 0, with segmentId 10 and a duration given as the
            // text "10 mins".
            val moviePlayhead =
                MoviePlayhead(
                    playlistId = "playlistId", id = "",
                    segmentId = 10,
                    duration = "10 mins",
                    imageUrl = "",
                    mediaActionsState = mediaButtonsStates,
                    position = 0,
                )
            // The first state is downloadable, with status READY_TO_DOWNLOAD and progress 0.
            val moviePreview = MovieDetailsContract.MovieDetailsState(
                moviePlayhead = moviePlayhead,
                streamableData = streamable,
                isDownloadable = true,
                downloadStatus = DownloadStatus.READY_TO_DOWNLOAD,
                downloadProgress = 0,
            )
            // isWithinMyList always returns false and setAction discards every action, so taps in
            // the preview change nothing. The isDownloadable parameter matches the state's true
            // flag.
            MovieDetailsTab(
                moviePreview = moviePreview,
                isDownloadable = true,
                isWatchNowVisible = true,
                isWithinMyList = { false },
                setAction = {},
                modifier = Modifier,
            )
            // The second sample repeats the first field for field but uses fresh instances; the
            // only change is the state's download flag.
            val placeholderImages2 = Images()
            // Same values as the first movie, including the shared "42" ids.
            val streamable2 = Movie(
                id = "42",
                shortName = "shortName",
                agServiceId = "42",
                agRatingId = null,
                title = "Movie Title",
                altTitle = emptyList(),
                parentDivisionId = "genre 1 genre 2",
                movieId = "promo", synopsis = "60", ageRating = "TV-MA", poster = null,
                longSynopsis = "synopsis",
                images = placeholderImages2, year = "2023",
                playableEpisodes = emptyList(),
                similarContent = emptyList(),
                logoImage = null,milestone = "",
            )
            // Same WATCH_FREE primary action as the first sample.
            val primaryAction2 = MediaActionInterface.MediaPlayFlowAction(
                title = "Primary Button",
                actionType = MediaPlayFlowActionType.WATCH_FREE,
                parentMediaId = "",
                mediaId = "",
            )
            // Same three secondary actions as the first sample.
            val secondaryActions2 = listOf(
                MediaActionInterface.MediaPlayFlowAction(
                    title = "Secondary 1",
                    actionType = MediaPlayFlowActionType.PLAY,
                    parentMediaId = "",
                    mediaId = "",
                ),
                MediaActionInterface.MediaPlayFlowAction(
                    title = "Secondary 2",
                    actionType = MediaPlayFlowActionType.PLAY,
                    parentMediaId = "",
                    mediaId = ""
                ),
                MediaActionInterface.MediaBasicAction(
                    title = "Secondary 3",
                    type = MediaBasicActionType.ADD_MY_LIST
                )
            )
            // The second action set feeds the second playhead only.
            val mediaButtonsStates2 =
                MediaActionsState(primaryAction2, secondaryActions = secondaryActions2)
            // Same playhead values as the first, except that it carries the second action set.
            val moviePlayhead2 =
                MoviePlayhead(
                    playlistId = "playlistId", id = "",
                    segmentId = 10,
                    duration = "10 mins",
                    imageUrl = "",
                    mediaActionsState = mediaButtonsStates2,
                    position = 0,
                )

            // isDownloadable is false here, while downloadStatus is still READY_TO_DOWNLOAD and
            // progress is 0.
            val notdownloadableMoviePreview = MovieDetailsContract.MovieDetailsState(
                moviePlayhead = moviePlayhead2,
                streamableData = streamable2,
                isDownloadable = false,
                downloadStatus = DownloadStatus.READY_TO_DOWNLOAD,
                downloadProgress = 0,
            )
            // The isDownloadable parameter is true in this call, while the state it receives
            // carries false; every other argument matches the first call.
            MovieDetailsTab(
                moviePreview = notdownloadableMoviePreview,
                isDownloadable = true,
                isWatchNowVisible = true,
                isWithinMyList = { false },
                setAction = {},
                modifier = Modifier,
            )
        }
    }
}
