/*
 * Declares, as static data, the GraphQL selection tree for a user-status union: a root __typename
 * field plus one inline fragment for each of EpisodeUserStatus, MovieUserStatus and
 * SeriesUserStatus. Each private list is one nested selection set, and a parent reaches its
 * children by passing those lists to selections(...). Object properties initialize top to bottom,
 * so a list must be declared above any list that uses it. Only __root is public, and every other
 * list hangs off it. The action lists reuse the root selections of MediaPlayFlowActionSelections
 * and ActionsUnionSelections instead of repeating those fields here.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.ActionsUnion
import com.norrivan.epix.now.type.AuthorizationResult
import com.norrivan.epix.now.type.Episode
import com.norrivan.epix.now.type.EpisodeUserStatus
import com.norrivan.epix.now.type.GraphQLBoolean
import com.norrivan.epix.now.type.GraphQLID
import com.norrivan.epix.now.type.GraphQLInt
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.MediaActionsState
import com.norrivan.epix.now.type.MediaPlayFlowAction
import com.norrivan.epix.now.type.Movie
import com.norrivan.epix.now.type.QueueStatus
import com.norrivan.epix.now.type.ResumeSeriesData
import com.norrivan.epix.now.type.Season
import com.norrivan.epix.now.type.Series
import com.norrivan.epix.now.type.Video

/**
 * Because these lists sit in an object, they are built once, on first access, and shared by every
 * reader.
 */
object UserStatusUnionSelections {
  /**
   * First selection on the episode field of EpisodeUserStatus, where duration may be null. It sits
   * under the same response key as __episode1, so the two are merged.
   */
  private val __episode: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "duration",
      type = GraphQLInt.type
    ).build()
  )

  /**
   * Only the non-null boolean value is read from the AuthorizationResult behind canDownload.
   */
  private val __canDownload: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "value",
      type = GraphQLBoolean.type.notNull()
    ).build()
  )

  /**
   * Trailer id for the episode's series, nested through __series.
   */
  private val __trailer: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLID.type.notNull()
    ).build()
  )

  /**
   * The trailer is nullable, but when present its id must be non-null.
   */
  private val __series: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "trailer",
      type = Video.type
    ).selections(__trailer)
    .build()
  )

  /**
   * Second selection on episode: movieId and series.trailer.id. The EpisodeUserStatus fragment
   * lists episode twice without an alias, and GraphQL merges fields that share a response key. The
   * result is one episode object that carries duration, movieId and series together.
   */
  private val __episode1: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "movieId",
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "series",
      type = Series.type.notNull()
    ).selections(__series)
    .build()
  )

  /**
   * primaryAction is typed MediaPlayFlowAction and the fragment's condition names that same type,
   * so its fields apply whenever the action is present. __typename is still requested alongside
   * them.
   */
  private val __primaryAction: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "MediaPlayFlowAction",
      possibleTypes = listOf("MediaPlayFlowAction")
    ).selections(MediaPlayFlowActionSelections.__root)
    .build()
  )

  /**
   * Both MediaBasicAction and MediaPlayFlowAction are listed as possible types, so either concrete
   * __typename selects ActionsUnionSelections.__root. An element with any other typename yields
   * only __typename.
   */
  private val __secondaryActions: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "ActionsUnion",
      possibleTypes = listOf("MediaBasicAction", "MediaPlayFlowAction")
    ).selections(ActionsUnionSelections.__root)
    .build()
  )

  /**
   * secondaryActions may itself be null, but the elements inside a present list may not be.
   */
  private val __mediaActionsState: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "primaryAction",
      type = MediaPlayFlowAction.type
    ).selections(__primaryAction)
    .build(),
    CompiledField.Builder(
      name = "secondaryActions",
      type = ActionsUnion.type.notNull().list()
    ).selections(__secondaryActions)
    .build()
  )

  /**
   * These fields are read when __typename is EpisodeUserStatus. mediaActionsState comes back under
   * the key episodeUserStatusMediaActionState, not its schema name, so code that reads the
   * response must use that alias.
   */
  private val __onEpisodeUserStatus: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "playheadPosition",
      type = GraphQLInt.type
    ).build(),
    CompiledField.Builder(
      name = "resourceId",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "timeRemaining1",
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "episode",
      type = Episode.type.notNull()
    ).selections(__episode)
    .build(),
    CompiledField.Builder(
      name = "canDownload",
      type = AuthorizationResult.type.notNull()
    ).selections(__canDownload)
    .build(),
    CompiledField.Builder(
      name = "episode",
      type = Episode.type.notNull()
    ).selections(__episode1)
    .build(),
    CompiledField.Builder(
      name = "queuedItemId",
      type = GraphQLInt.type
    ).build(),
    CompiledField.Builder(
      name = "mediaActionsState",
      type = MediaActionsState.type.notNull()
    ).alias("episodeUserStatusMediaActionState")
    .selections(__mediaActionsState)
    .build()
  )

  /**
   * Same contents as __trailer, but built for the movie branch. Each nesting keeps its own list,
   * so editing one leaves the others unchanged.
   */
  private val __trailer1: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLID.type.notNull()
    ).build()
  )

  /**
   * Here duration is non-null, unlike in the episode branch, where it may be null.
   */
  private val __movie: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "underlyingId",
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "duration",
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "trailer",
      type = Video.type
    ).selections(__trailer1)
    .build()
  )

  /**
   * Same contents as __primaryAction, but kept separate for the movie branch.
   */
  private val __primaryAction1: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "MediaPlayFlowAction",
      possibleTypes = listOf("MediaPlayFlowAction")
    ).selections(MediaPlayFlowActionSelections.__root)
    .build()
  )

  /**
   * Same contents as __secondaryActions, but kept separate for the movie branch.
   */
  private val __secondaryActions1: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "ActionsUnion",
      possibleTypes = listOf("MediaBasicAction", "MediaPlayFlowAction")
    ).selections(ActionsUnionSelections.__root)
    .build()
  )

  /**
   * Movie-branch counterpart of __mediaActionsState. It is returned under the alias
   * movieUserStatusMediaActionsState.
   */
  private val __mediaActionsState1: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "primaryAction",
      type = MediaPlayFlowAction.type
    ).selections(__primaryAction1)
    .build(),
    CompiledField.Builder(
      name = "secondaryActions",
      type = ActionsUnion.type.notNull().list()
    ).selections(__secondaryActions1)
    .build()
  )

  /**
   * These fields are read when __typename is MovieUserStatus. For example, an object with
   * __typename MovieUserStatus matches only this fragment, so the keys read are playheadPosition,
   * resourceId, timeRemaining1, queuedItemId, movie and movieUserStatusMediaActionsState.
   */
  private val __onMovieUserStatus: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "playheadPosition",
      type = GraphQLInt.type
    ).build(),
    CompiledField.Builder(
      name = "resourceId",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "timeRemaining1",
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "queuedItemId",
      type = GraphQLInt.type
    ).build(),
    CompiledField.Builder(
      name = "movie",
      type = Movie.type.notNull()
    ).selections(__movie)
    .build(),
    CompiledField.Builder(
      name = "mediaActionsState",
      type = MediaActionsState.type.notNull()
    ).alias("movieUserStatusMediaActionsState")
    .selections(__mediaActionsState1)
    .build()
  )

  /**
   * queueStatus is nullable on the series, and queueItemId is nullable inside it, so either level
   * may be absent.
   */
  private val __queueStatus: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "queueItemId",
      type = GraphQLInt.type
    ).build()
  )

  /**
   * Trailer id for the series field of SeriesUserStatus, nested through __series1.
   */
  private val __trailer2: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLID.type.notNull()
    ).build()
  )

  /**
   * Only the trailer is read from the top-level series of the series branch.
   */
  private val __series1: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "trailer",
      type = Video.type
    ).selections(__trailer2)
    .build()
  )

  /**
   * Season details inside nextEpisode, where id, title and number are all non-null.
   */
  private val __season: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLID.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "title",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "number",
      type = GraphQLInt.type.notNull()
    ).build()
  )

  /**
   * Trailer id for the series nested under nextEpisode.
   */
  private val __trailer3: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLID.type.notNull()
    ).build()
  )

  /**
   * The series under nextEpisode adds a non-null title to the trailer id that the top-level series
   * reads.
   */
  private val __series2: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "title",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "trailer",
      type = Video.type
    ).selections(__trailer3)
    .build()
  )

  /**
   * nextEpisode may be null on the parent. When it is present, id, shortTitle, number, season and
   * series must be non-null, and only duration may be null. Here id is typed GraphQLString, while
   * the other ids in this object use GraphQLID.
   */
  private val __nextEpisode: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "shortTitle",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "duration",
      type = GraphQLInt.type
    ).build(),
    CompiledField.Builder(
      name = "number",
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "season",
      type = Season.type.notNull()
    ).selections(__season)
    .build(),
    CompiledField.Builder(
      name = "series",
      type = Series.type.notNull()
    ).selections(__series2)
    .build()
  )

  /**
   * Inside a nullable ResumeSeriesData, resumeEpisodeTitle may be null but episodeDescription may
   * not.
   */
  private val __resumeSeriesData: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "resumeEpisodeTitle",
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "episodeDescription",
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * nextEpisodeStatus is an EpisodeUserStatus read without a type condition, so only these two
   * nullable fields come from it.
   */
  private val __nextEpisodeStatus: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "playheadPosition",
      type = GraphQLInt.type
    ).build(),
    CompiledField.Builder(
      name = "timeRemaining1",
      type = GraphQLString.type
    ).build()
  )

  /**
   * Same contents as __primaryAction, but kept separate for the series branch.
   */
  private val __primaryAction2: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "MediaPlayFlowAction",
      possibleTypes = listOf("MediaPlayFlowAction")
    ).selections(MediaPlayFlowActionSelections.__root)
    .build()
  )

  /**
   * Same contents as __secondaryActions, but kept separate for the series branch.
   */
  private val __secondaryActions2: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "ActionsUnion",
      possibleTypes = listOf("MediaBasicAction", "MediaPlayFlowAction")
    ).selections(ActionsUnionSelections.__root)
    .build()
  )

  /**
   * Series-branch counterpart of __mediaActionsState. The series fragment requests it without an
   * alias, so it comes back under its schema name.
   */
  private val __mediaActionsState2: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "primaryAction",
      type = MediaPlayFlowAction.type
    ).selections(__primaryAction2)
    .build(),
    CompiledField.Builder(
      name = "secondaryActions",
      type = ActionsUnion.type.notNull().list()
    ).selections(__secondaryActions2)
    .build()
  )

  /**
   * These fields are read when __typename is SeriesUserStatus. This branch has no playheadPosition
   * of its own; progress for the next episode is read through nextEpisodeStatus.
   */
  private val __onSeriesUserStatus: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "resourceId",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "resumeTitle",
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "queueStatus",
      type = QueueStatus.type
    ).selections(__queueStatus)
    .build(),
    CompiledField.Builder(
      name = "series",
      type = Series.type.notNull()
    ).selections(__series1)
    .build(),
    CompiledField.Builder(
      name = "nextEpisode",
      type = Episode.type
    ).selections(__nextEpisode)
    .build(),
    CompiledField.Builder(
      name = "resumeSeriesData",
      type = ResumeSeriesData.type
    ).selections(__resumeSeriesData)
    .build(),
    CompiledField.Builder(
      name = "nextEpisodeStatus",
      type = EpisodeUserStatus.type
    ).selections(__nextEpisodeStatus)
    .build(),
    CompiledField.Builder(
      name = "mediaActionsState",
      type = MediaActionsState.type.notNull()
    ).selections(__mediaActionsState2)
    .build()
  )

  /**
   * __typename is selected unconditionally because it decides which inline fragment applies. Each
   * fragment lists exactly one possible type, so at most one branch matches a given object. An
   * object of any other type yields only __typename.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "EpisodeUserStatus",
      possibleTypes = listOf("EpisodeUserStatus")
    ).selections(__onEpisodeUserStatus)
    .build(),
    CompiledFragment.Builder(
      typeCondition = "MovieUserStatus",
      possibleTypes = listOf("MovieUserStatus")
    ).selections(__onMovieUserStatus)
    .build(),
    CompiledFragment.Builder(
      typeCondition = "SeriesUserStatus",
      possibleTypes = listOf("SeriesUserStatus")
    ).selections(__onSeriesUserStatus)
    .build()
  )
}
