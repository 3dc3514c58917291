/*
 * Holds the fixed composable pieces of the series details tab: a skeleton shown while an async
 * image loads, and a preview that draws SeriesDetailsTab twice. Both preview calls build a
 * SeriesDetailsState from emptySeries() with sample text fields copied in, and the same
 * SeriesPlayhead with one primary and three secondary actions. They differ in isPlayheadLoading
 * (true, then false), in the resume title ("ResumeTitle", then empty) and in whether the tab sits
 * inside a Box. Both pass false, false and an empty callback as the last three arguments.
 */
package com.norrivan.presentation.details.series.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.norrivan.domain.model.MediaActionsState
import com.norrivan.domain.model.NextEpisodeDetails
import com.norrivan.domain.model.SeriesPlayhead
import com.norrivan.domain.model.SeriesResumeData
import com.norrivan.domain.model.series.Season
import com.norrivan.domain.model.series.emptySeries
import com.norrivan.domain.playFlowActions.MediaActionInterface
import com.norrivan.domain.playFlowActions.MediaBasicActionType
import com.norrivan.domain.playFlowActions.MediaPlayFlowActionType
import com.norrivan.presentation.details.series.SeriesDetailsContract
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

/**
 * Each val on this object is created once, so the same lambda instance is reused every time it is
 * referenced.
 */
public object `ComposableSingletons$SeriesDetailsTabKt` {
  /**
   * Loading slot for a SubcomposeAsyncImage: while the painter is in
   * AsyncImagePainter.State.Loading, a 48 by 24dp EpixSkeleton takes the image's place. The
   * loading state passed in is not read, so every loading image gets the same placeholder.
   */
  internal val `lambda$970296082`: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    EpixSkeleton(modifier = Modifier.size(width = 48.dp, height = 24.dp))
  }

  // Preview content: one tab with the playhead loading inside a Box, then one with it loaded.
  internal val `lambda$-434509713`: @Composable () -> Unit = {
    Box {
      // First preview tab, wrapped in a Box that has no modifier; the second call further down
      // sits outside it, directly in the preview content. emptySeries().copy replaces only the
      // listed fields, and every other series field keeps its value from emptySeries(). The
      // SeriesPlayhead takes positional arguments: playlist id, empty string, 10, two empty
      // strings, the actions, the resume title, the next episode and an empty SeriesResumeData.
      // Its secondary actions mix two MediaPlayFlowAction entries of type PLAY with one
      // MediaBasicAction of type ADD_MY_LIST, so both action kinds appear. The next episode uses
      // sample numbers: episodeSeasonNumber 1, a current season at position 0 and season 20.
      SeriesDetailsTab(SeriesDetailsContract.SeriesDetailsState(
          emptySeries().copy(
              seriesId = "seriesId",
              seriesTitle = "Series Title",
              genres = "genre 1 and genre 2",
              episodeCount = "10 episodes",
              promotionalMessage = "Promotional Message",
              rating = "TV-MA",
              description = "Synopsis",
              trailerPlaylistId = "trailerPlaylistId",
              releaseYearRange = "2017-2022"
              ),
          SeriesPlayhead(
              "playlistId",
              "",
              10,
              "",
              "",
              MediaActionsState(
                  primaryAction = MediaActionInterface.MediaPlayFlowAction(
                      label = "Primary Button",
                      actionType = MediaPlayFlowActionType.WATCH_FREE,
                      contentId = "",
                      playlistId = ""
                      ),
                  secondaryActions = listOf(
                      MediaActionInterface.MediaPlayFlowAction(label = "Secondary 1", actionType = MediaPlayFlowActionType.PLAY, contentId = "", playlistId = ""),
                      MediaActionInterface.MediaPlayFlowAction(label = "Secondary 2", actionType = MediaPlayFlowActionType.PLAY, contentId = "", playlistId = ""),
                      MediaActionInterface.MediaBasicAction("Secondary 3", MediaBasicActionType.ADD_MY_LIST)
                      )
                  ),
              "ResumeTitle",
              NextEpisodeDetails(
                  contentId = "nextEpisodeId",
                  title = "nextEpisodeTitle",
                  episodeSeasonNumber = 1,
                  currentSeason = Season(
                      id = "id",
                      title = "title",
                      position = 0
                      ),
                  seriesTitle = "Series Title",
                  season = 20
                  ),
              SeriesResumeData("", "")
              ),
          isPlayheadLoading = true
          ), false, false, {

      })
    }
    SeriesDetailsTab(SeriesDetailsContract.SeriesDetailsState(
        emptySeries().copy(
            seriesId = "seriesId",
            seriesTitle = "Series Title",
            genres = "genre 1 and genre 2",
            episodeCount = "10 episodes",
            promotionalMessage = "Promotional Message",
            rating = "TV-MA",
            description = "Synopsis",
            trailerPlaylistId = "trailerPlaylistId",
            releaseYearRange = "2017-2022"
            ),
        SeriesPlayhead(
            "playlistId",
            "",
            10,
            "",
            "",
            MediaActionsState(
                primaryAction = MediaActionInterface.MediaPlayFlowAction(
                    label = "Primary Button",
                    actionType = MediaPlayFlowActionType.WATCH_FREE,
                    contentId = "",
                    playlistId = ""
                    ),
                secondaryActions = listOf(
                    MediaActionInterface.MediaPlayFlowAction(label = "Secondary 1", actionType = MediaPlayFlowActionType.PLAY, contentId = "", playlistId = ""),
                    MediaActionInterface.MediaPlayFlowAction(label = "Secondary 2", actionType = MediaPlayFlowActionType.PLAY, contentId = "", playlistId = ""),
                    MediaActionInterface.MediaBasicAction("Secondary 3", MediaBasicActionType.ADD_MY_LIST)
                    )
                ),
            "",
            NextEpisodeDetails(
                contentId = "nextEpisodeId",
                title = "nextEpisodeTitle",
                episodeSeasonNumber = 1,
                currentSeason = Season(
                    id = "id",
                    title = "title",
                    position = 0
                    ),
                seriesTitle = "Series Title",
                season = 20
                ),
            SeriesResumeData("", "")
            ),
        isPlayheadLoading = false
        ), false, false, {

    })
  }
}
