/*
 * Converts the UserStatusUnion fragment and every object nested inside it between Apollo JSON and
 * Kotlin values, with one Adapter object per type. UserStatusUnion.fromJson reads __typename, then
 * rewinds and passes the same JSON object to whichever of OnEpisodeUserStatus, OnMovieUserStatus
 * or OnSeriesUserStatus its type check accepts. Those adapters reach their nested objects through
 * obj(), nullable() and list() wrappers. Each fromJson gathers keys into nullable locals in
 * whatever order they arrive, then checks the required ones with missingField before building the
 * result. Each toJson writes its keys in a fixed order into an object its caller has already
 * opened. The action adapters at the end read their object twice, the second time through
 * MediaPlayFlowActionImpl_ResponseAdapter or ActionsUnionImpl_ResponseAdapter.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.BooleanAdapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.IntAdapter
import com.apollographql.apollo.api.NullableIntAdapter
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.evaluate
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj
import com.apollographql.apollo.api.possibleTypes

/**
 * Groups the stateless adapters for this fragment. Each nested object holds only an immutable
 * RESPONSE_NAMES list, so a single instance can serve any number of readers and writers.
 */
object UserStatusUnionImpl_ResponseAdapter {
  /**
   * Adapter for the union itself. It owns only __typename and leaves every other key to the
   * matching fragment adapter, which reads the same JSON object again from its start.
   */
  object UserStatusUnion : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion> {
    val RESPONSE_NAMES = listOf("__typename")

    /**
     * Returns a value whose three on* fields stay null unless their type check passes. For
     * __typename "SeriesUserStatus", only onSeriesUserStatus is filled. A typename that none of
     * the checks accepts gives all three null rather than an error.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion {
        var __typename: String? = null

        // selectName gives the position of the next key in RESPONSE_NAMES. Any result outside that
        // list falls to the else branch and ends the loop, so the loop stops once the object's
        // keys are used up.
        while (true) {
          when (reader.selectName(RESPONSE_NAMES)) {
            0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
            else -> break
          }
        }

        // A missing __typename fails here with IllegalStateException, before any fragment is read.
        // The nested adapters below report missing fields through missingField instead.
        if (__typename == null) throw IllegalStateException("__typename was not found")

        // Each inline fragment whose type matches __typename is read again from the start of the object.
        val onEpisodeUserStatus = if (possibleTypes("EpisodeUserStatus").evaluate(customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
          // The key loop above has left the reader past the keys it consumed, so each branch must
          // rewind before its fragment reads. The reader handed to this adapter must therefore
          // support returning to the start of the object.
          reader.rewind()
          UserStatusUnionImpl_ResponseAdapter.`OnEpisodeUserStatus`.fromJson(reader, customScalarAdapters)
        } else null

        // evaluate tests __typename against the single type named in possibleTypes. It also
        // receives falseVariables and deferredFragmentIdentifiers from customScalarAdapters, so
        // every check sees the same variable and deferral state as the rest of the response.
        val onMovieUserStatus = if (possibleTypes("MovieUserStatus").evaluate(customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
          reader.rewind()
          UserStatusUnionImpl_ResponseAdapter.`OnMovieUserStatus`.fromJson(reader, customScalarAdapters)
        } else null

        // Trace: with __typename "SeriesUserStatus" the episode and movie checks fail and their
        // values stay null. Only this branch rewinds and reads the object.
        val onSeriesUserStatus = if (possibleTypes("SeriesUserStatus").evaluate(customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
          reader.rewind()
          UserStatusUnionImpl_ResponseAdapter.`OnSeriesUserStatus`.fromJson(reader, customScalarAdapters)
        } else null

        // __typename is known to be non-null here because the throw above ends the method
        // otherwise.
        return com.norrivan.epix.now.fragment.UserStatusUnion(
          __typename = __typename,
          onEpisodeUserStatus = onEpisodeUserStatus,
          onMovieUserStatus = onMovieUserStatus,
          onSeriesUserStatus = onSeriesUserStatus
        )
    }

    /**
     * Writes the union as one flat JSON object: __typename first, then the keys of each non-null
     * fragment, with no nested object around them. The caller must already have begun the object
     * and must end it afterwards.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

        // A null fragment writes nothing. A value whose typename matched no check therefore
        // serializes to __typename alone.
        if (value.onEpisodeUserStatus != null) {
          UserStatusUnionImpl_ResponseAdapter.`OnEpisodeUserStatus`.toJson(writer, customScalarAdapters, value.onEpisodeUserStatus)
        }
        if (value.onMovieUserStatus != null) {
          UserStatusUnionImpl_ResponseAdapter.`OnMovieUserStatus`.toJson(writer, customScalarAdapters, value.onMovieUserStatus)
        }
        if (value.onSeriesUserStatus != null) {
          UserStatusUnionImpl_ResponseAdapter.`OnSeriesUserStatus`.toJson(writer, customScalarAdapters, value.onSeriesUserStatus)
        }
    }
  }

  /**
   * Reads the episode branch from the object the union adapter rewound, so these keys sit
   * alongside __typename. __typename is not in RESPONSE_NAMES and is not stored here.
   */
  object `OnEpisodeUserStatus` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.OnEpisodeUserStatus> {
    /**
     * Index order here is the contract with the when branches below. Key "episode" is at index 3
     * and lands in branch 3. Reordering this list without the branches would put values into the
     * wrong locals.
     */
    val RESPONSE_NAMES = listOf("playheadPosition", "resourceId", "timeRemaining1", "episode", "canDownload", "queuedItemId", "episodeUserStatusMediaActionState")

    /**
     * Keys may arrive in any order, and each found key overwrites its local, so a repeated key
     * keeps its last value. Required fields are checked only after the loop has seen every key.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.OnEpisodeUserStatus {
      var playheadPosition: Int? = null
      var resourceId: String? = null
      var timeRemaining1: String? = null
      var episode: com.norrivan.epix.now.fragment.UserStatusUnion.Episode? = null
      var canDownload: com.norrivan.epix.now.fragment.UserStatusUnion.CanDownload? = null
      var queuedItemId: Int? = null
      var episodeUserStatusMediaActionState: com.norrivan.epix.now.fragment.UserStatusUnion.EpisodeUserStatusMediaActionState? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The nullable adapters used for playheadPosition, timeRemaining1 and queuedItemId
          // accept both an explicit JSON null and an absent key. Neither case is checked later.
          0 -> playheadPosition = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          1 -> resourceId = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> timeRemaining1 = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> episode = Episode.obj().fromJson(reader, customScalarAdapters)
          4 -> canDownload = CanDownload.obj().fromJson(reader, customScalarAdapters)
          5 -> queuedItemId = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          6 -> episodeUserStatusMediaActionState = EpisodeUserStatusMediaActionState.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // missingField never returns. Each check either throws or leaves its local non-null, which
      // lets the constructor below take resourceId, episode, canDownload and
      // episodeUserStatusMediaActionState as non-null values.
      if (resourceId == null) {
        missingField(reader, "resourceId")
      }

      if (episode == null) {
        missingField(reader, "episode")
      }

      if (canDownload == null) {
        missingField(reader, "canDownload")
      }

      if (episodeUserStatusMediaActionState == null) {
        missingField(reader, "episodeUserStatusMediaActionState")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.OnEpisodeUserStatus(
        playheadPosition = playheadPosition,
        resourceId = resourceId,
        timeRemaining1 = timeRemaining1,
        episode = episode,
        canDownload = canDownload,
        queuedItemId = queuedItemId,
        episodeUserStatusMediaActionState = episodeUserStatusMediaActionState
      )
    }

    /**
     * Writes all seven keys every time, in RESPONSE_NAMES order, with nullable values written as
     * JSON null. The order does not depend on the order the keys were read in.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.OnEpisodeUserStatus) {
      writer.name("playheadPosition")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.playheadPosition)

      writer.name("resourceId")
      StringAdapter.toJson(writer, customScalarAdapters, value.resourceId)

      writer.name("timeRemaining1")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.timeRemaining1)

      writer.name("episode")
      // Episode.obj() opens and closes a nested object around the Episode adapter's keys. The
      // fragment adapters do not do this, because their keys share the parent object.
      Episode.obj().toJson(writer, customScalarAdapters, value.episode)

      writer.name("canDownload")
      CanDownload.obj().toJson(writer, customScalarAdapters, value.canDownload)

      writer.name("queuedItemId")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.queuedItemId)

      // The key written here must match RESPONSE_NAMES and the missingField text exactly.
      // Otherwise a round trip through fromJson would report the field as missing.
      writer.name("episodeUserStatusMediaActionState")
      EpisodeUserStatusMediaActionState.obj().toJson(writer, customScalarAdapters, value.episodeUserStatusMediaActionState)
    }
  }

  /**
   * Nested episode object: movieId and series are required, while duration may be null or absent.
   */
  object `Episode` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.Episode> {
    val RESPONSE_NAMES = listOf("duration", "movieId", "series")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.Episode {
      var duration: Int? = null
      var movieId: Int? = null
      // The local is named series0, while the JSON key and the constructor parameter are both
      // named series. The missingField message below uses the key name.
      var series0: com.norrivan.epix.now.fragment.UserStatusUnion.Series? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> duration = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          // Reading through IntAdapter rather than NullableIntAdapter makes movieId a required
          // integer. An absent key is reported by the check below.
          1 -> movieId = IntAdapter.fromJson(reader, customScalarAdapters)
          2 -> series0 = Series.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      if (movieId == null) {
        missingField(reader, "movieId")
      }

      // The series check runs after the movieId check, so when both keys are absent the error
      // names movieId.
      if (series0 == null) {
        missingField(reader, "series")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.Episode(
        duration = duration,
        movieId = movieId,
        series = series0
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.Episode) {
      writer.name("duration")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.duration)

      writer.name("movieId")
      IntAdapter.toJson(writer, customScalarAdapters, value.movieId)

      writer.name("series")
      Series.obj().toJson(writer, customScalarAdapters, value.series)
    }
  }

  /**
   * Holds only an optional trailer, so an empty object {} yields Series(trailer = null) without
   * any error.
   */
  object `Series` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.Series> {
    val RESPONSE_NAMES = listOf("trailer")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.Series {
      var trailer: com.norrivan.epix.now.fragment.UserStatusUnion.Trailer? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // nullable() wraps the outside of obj(), so a JSON null for trailer gives null without
          // opening an object. A trailer that is present must carry an id.
          0 -> trailer = Trailer.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.Series(
        trailer = trailer
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.Series) {
      writer.name("trailer")
      Trailer.obj().nullable().toJson(writer, customScalarAdapters, value.trailer)
    }
  }

  /**
   * Single required id. When it is absent, missingField throws, and the exception propagates out
   * through every enclosing fromJson up to the union adapter.
   */
  object `Trailer` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.Trailer> {
    val RESPONSE_NAMES = listOf("id")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.Trailer {
      var id: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      if (id == null) {
        missingField(reader, "id")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.Trailer(
        id = id
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.Trailer) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
    }
  }

  /**
   * Wraps one required Boolean under the key value. {} fails the check below, while {"value":
   * false} yields CanDownload(value = false).
   */
  object `CanDownload` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.CanDownload> {
    val RESPONSE_NAMES = listOf("value")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.CanDownload {
      // The local named value mirrors the JSON key. In toJson the parameter is also named value,
      // so value.value there is the Boolean.
      var value: Boolean? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> value = BooleanAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      if (value == null) {
        missingField(reader, "value")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.CanDownload(
        value = value
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.CanDownload) {
      writer.name("value")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.value)
    }
  }

  /**
   * Movie branch of the union, read from the rewound object like the episode branch. resourceId,
   * movie and movieUserStatusMediaActionsState are required; the other three may be null or
   * absent.
   */
  object `OnMovieUserStatus` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.OnMovieUserStatus> {
    /**
     * The last key is spelled movieUserStatusMediaActionsState, while the episode branch uses
     * episodeUserStatusMediaActionState. Each spelling must stay identical across RESPONSE_NAMES,
     * missingField and toJson within its own adapter.
     */
    val RESPONSE_NAMES = listOf("playheadPosition", "resourceId", "timeRemaining1", "queuedItemId", "movie", "movieUserStatusMediaActionsState")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.OnMovieUserStatus {
      var playheadPosition: Int? = null
      var resourceId: String? = null
      var timeRemaining1: String? = null
      var queuedItemId: Int? = null
      var movie: com.norrivan.epix.now.fragment.UserStatusUnion.Movie? = null
      var movieUserStatusMediaActionsState: com.norrivan.epix.now.fragment.UserStatusUnion.MovieUserStatusMediaActionsState? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> playheadPosition = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          1 -> resourceId = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> timeRemaining1 = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> queuedItemId = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          // movie is read without nullable(), unlike the trailer inside Movie, so only an object
          // is expected under this key.
          4 -> movie = Movie.obj().fromJson(reader, customScalarAdapters)
          5 -> movieUserStatusMediaActionsState = MovieUserStatusMediaActionsState.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // The three checks run in order, so when several fields are absent the error names
      // resourceId first.
      if (resourceId == null) {
        missingField(reader, "resourceId")
      }

      if (movie == null) {
        missingField(reader, "movie")
      }

      if (movieUserStatusMediaActionsState == null) {
        missingField(reader, "movieUserStatusMediaActionsState")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.OnMovieUserStatus(
        playheadPosition = playheadPosition,
        resourceId = resourceId,
        timeRemaining1 = timeRemaining1,
        queuedItemId = queuedItemId,
        movie = movie,
        movieUserStatusMediaActionsState = movieUserStatusMediaActionsState
      )
    }

    /**
     * Writes six keys in RESPONSE_NAMES order into the object the union adapter has already begun,
     * next to __typename.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.OnMovieUserStatus) {
      writer.name("playheadPosition")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.playheadPosition)

      writer.name("resourceId")
      StringAdapter.toJson(writer, customScalarAdapters, value.resourceId)

      writer.name("timeRemaining1")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.timeRemaining1)

      writer.name("queuedItemId")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.queuedItemId)

      writer.name("movie")
      Movie.obj().toJson(writer, customScalarAdapters, value.movie)

      writer.name("movieUserStatusMediaActionsState")
      MovieUserStatusMediaActionsState.obj().toJson(writer, customScalarAdapters, value.movieUserStatusMediaActionsState)
    }
  }

  /**
   * Series branch of the union. It has no playheadPosition or timeRemaining1 of its own; in this
   * branch those keys appear only inside nextEpisodeStatus.
   */
  object `OnSeriesUserStatus` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.OnSeriesUserStatus> {
    /**
     * Eight keys map to branches 0 to 7. resourceId is index 0 here, not index 1 as in the movie
     * and episode branches, so indices cannot be copied between these adapters.
     */
    val RESPONSE_NAMES = listOf("resourceId", "resumeTitle", "queueStatus", "series", "nextEpisode", "resumeSeriesData", "nextEpisodeStatus", "mediaActionsState")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.OnSeriesUserStatus {
      var resourceId: String? = null
      var resumeTitle: String? = null
      var queueStatus: com.norrivan.epix.now.fragment.UserStatusUnion.QueueStatus? = null
      // series0 holds a Series1, the series type for this branch. It is a different type from the
      // Series used under Episode, even though both carry only a trailer.
      var series0: com.norrivan.epix.now.fragment.UserStatusUnion.Series1? = null
      var nextEpisode: com.norrivan.epix.now.fragment.UserStatusUnion.NextEpisode? = null
      var resumeSeriesData: com.norrivan.epix.now.fragment.UserStatusUnion.ResumeSeriesData? = null
      var nextEpisodeStatus: com.norrivan.epix.now.fragment.UserStatusUnion.NextEpisodeStatus? = null
      var mediaActionsState: com.norrivan.epix.now.fragment.UserStatusUnion.MediaActionsState? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> resourceId = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> resumeTitle = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // queueStatus, nextEpisode, resumeSeriesData and nextEpisodeStatus are wrapped in
          // nullable() and may be JSON null. series and mediaActionsState are not wrapped and are
          // checked below.
          2 -> queueStatus = QueueStatus.obj().nullable().fromJson(reader, customScalarAdapters)
          3 -> series0 = Series1.obj().fromJson(reader, customScalarAdapters)
          4 -> nextEpisode = NextEpisode.obj().nullable().fromJson(reader, customScalarAdapters)
          5 -> resumeSeriesData = ResumeSeriesData.obj().nullable().fromJson(reader, customScalarAdapters)
          6 -> nextEpisodeStatus = NextEpisodeStatus.obj().nullable().fromJson(reader, customScalarAdapters)
          7 -> mediaActionsState = MediaActionsState.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // With every key absent, the first check to throw names resourceId, so the same error does
      // not also report series or mediaActionsState.
      if (resourceId == null) {
        missingField(reader, "resourceId")
      }

      if (series0 == null) {
        missingField(reader, "series")
      }

      if (mediaActionsState == null) {
        missingField(reader, "mediaActionsState")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.OnSeriesUserStatus(
        resourceId = resourceId,
        resumeTitle = resumeTitle,
        queueStatus = queueStatus,
        series = series0,
        nextEpisode = nextEpisode,
        resumeSeriesData = resumeSeriesData,
        nextEpisodeStatus = nextEpisodeStatus,
        mediaActionsState = mediaActionsState
      )
    }

    /**
     * Nullable nested objects are written as JSON null when they are null in the value, so the
     * output always carries all eight keys.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.OnSeriesUserStatus) {
      writer.name("resourceId")
      StringAdapter.toJson(writer, customScalarAdapters, value.resourceId)

      writer.name("resumeTitle")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.resumeTitle)

      writer.name("queueStatus")
      QueueStatus.obj().nullable().toJson(writer, customScalarAdapters, value.queueStatus)

      writer.name("series")
      Series1.obj().toJson(writer, customScalarAdapters, value.series)

      writer.name("nextEpisode")
      NextEpisode.obj().nullable().toJson(writer, customScalarAdapters, value.nextEpisode)

      writer.name("resumeSeriesData")
      ResumeSeriesData.obj().nullable().toJson(writer, customScalarAdapters, value.resumeSeriesData)

      writer.name("nextEpisodeStatus")
      NextEpisodeStatus.obj().nullable().toJson(writer, customScalarAdapters, value.nextEpisodeStatus)

      writer.name("mediaActionsState")
      MediaActionsState.obj().toJson(writer, customScalarAdapters, value.mediaActionsState)
    }
  }

  /**
   * Same JSON shape as Series, but it builds Series1 and Trailer2 values. The two adapters are not
   * interchangeable even though their input looks alike.
   */
  object `Series1` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.Series1> {
    val RESPONSE_NAMES = listOf("trailer")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.Series1 {
      var trailer: com.norrivan.epix.now.fragment.UserStatusUnion.Trailer2? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> trailer = Trailer2.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.Series1(
        trailer = trailer
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.Series1) {
      writer.name("trailer")
      Trailer2.obj().nullable().toJson(writer, customScalarAdapters, value.trailer)
    }
  }

  /**
   * Required id for the trailer inside this branch's series. A trailer object that lacks id fails
   * here, while a JSON null trailer is handled earlier by nullable() in Series1.
   */
  object `Trailer2` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.Trailer2> {
    val RESPONSE_NAMES = listOf("id")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.Trailer2 {
      var id: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      if (id == null) {
        missingField(reader, "id")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.Trailer2(
        id = id
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.Trailer2) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
    }
  }

  /**
   * Single optional queueItemId, so {} and {"queueItemId": null} both give QueueStatus(queueItemId
   * = null). The key is queueItemId, not the queuedItemId read by the movie and episode branches.
   */
  object `QueueStatus` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.QueueStatus> {
    val RESPONSE_NAMES = listOf("queueItemId")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.QueueStatus {
      var queueItemId: Int? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> queueItemId = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.QueueStatus(
        queueItemId = queueItemId
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.QueueStatus) {
      writer.name("queueItemId")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.queueItemId)
    }
  }

  /**
   * Five of its six fields are required; only duration may be null or absent. number is read
   * through IntAdapter, so {"number": 3} fills number = 3, and an absent number fails below.
   */
  object `NextEpisode` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.NextEpisode> {
    val RESPONSE_NAMES = listOf("id", "shortTitle", "duration", "number", "season", "series")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.NextEpisode {
      var id: String? = null
      var shortTitle: String? = null
      var duration: Int? = null
      var number: Int? = null
      var season: com.norrivan.epix.now.fragment.UserStatusUnion.Season? = null
      var series0: com.norrivan.epix.now.fragment.UserStatusUnion.Series2? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> shortTitle = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> duration = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          3 -> number = IntAdapter.fromJson(reader, customScalarAdapters)
          // season and series are read without nullable(), so both must be objects when present.
          // An absent key is caught by the checks below.
          4 -> season = Season.obj().fromJson(reader, customScalarAdapters)
          5 -> series0 = Series2.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // The checks run in the order id, shortTitle, number, season, series. The first absent field
      // in that order is the one reported.
      if (id == null) {
        missingField(reader, "id")
      }

      if (shortTitle == null) {
        missingField(reader, "shortTitle")
      }

      if (number == null) {
        missingField(reader, "number")
      }

      if (season == null) {
        missingField(reader, "season")
      }

      if (series0 == null) {
        missingField(reader, "series")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.NextEpisode(
        id = id,
        shortTitle = shortTitle,
        duration = duration,
        number = number,
        season = season,
        series = series0
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.NextEpisode) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("shortTitle")
      StringAdapter.toJson(writer, customScalarAdapters, value.shortTitle)

      writer.name("duration")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.duration)

      writer.name("number")
      IntAdapter.toJson(writer, customScalarAdapters, value.number)

      writer.name("season")
      Season.obj().toJson(writer, customScalarAdapters, value.season)

      writer.name("series")
      Series2.obj().toJson(writer, customScalarAdapters, value.series)
    }
  }

  /**
   * Every field is required. A missing field inside season is reported by this adapter's own
   * check, which throws while NextEpisode is still in its key loop, so it surfaces before any of
   * NextEpisode's checks.
   */
  object `Season` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.Season> {
    val RESPONSE_NAMES = listOf("id", "title", "number")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.Season {
      var id: String? = null
      var title: String? = null
      var number: Int? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> title = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> number = IntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      if (id == null) {
        missingField(reader, "id")
      }

      if (title == null) {
        missingField(reader, "title")
      }

      if (number == null) {
        missingField(reader, "number")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.Season(
        id = id,
        title = title,
        number = number
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.Season) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)

      writer.name("number")
      IntAdapter.toJson(writer, customScalarAdapters, value.number)
    }
  }

  /**
   * Series type under nextEpisode. Unlike Series and Series1, title is required here; trailer
   * stays optional.
   */
  object `Series2` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.Series2> {
    val RESPONSE_NAMES = listOf("title", "trailer")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.Series2 {
      var title: String? = null
      var trailer: com.norrivan.epix.now.fragment.UserStatusUnion.Trailer3? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> title = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> trailer = Trailer3.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      if (title == null) {
        missingField(reader, "title")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.Series2(
        title = title,
        trailer = trailer
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.Series2) {
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)

      writer.name("trailer")
      Trailer3.obj().nullable().toJson(writer, customScalarAdapters, value.trailer)
    }
  }

  /**
   * Required id for the trailer under the next episode's series. It builds Trailer3, distinct from
   * the other trailer types in this object.
   */
  object `Trailer3` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.Trailer3> {
    val RESPONSE_NAMES = listOf("id")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.Trailer3 {
      var id: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      if (id == null) {
        missingField(reader, "id")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.Trailer3(
        id = id
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.Trailer3) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
    }
  }

  /**
   * Has no required fields, so {} yields both values null. It reads the same playheadPosition and
   * timeRemaining1 keys, with the same nullable adapters, as the movie and episode branches.
   */
  object `NextEpisodeStatus` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.NextEpisodeStatus> {
    val RESPONSE_NAMES = listOf("playheadPosition", "timeRemaining1")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.NextEpisodeStatus {
      var playheadPosition: Int? = null
      var timeRemaining1: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> playheadPosition = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          1 -> timeRemaining1 = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.NextEpisodeStatus(
        playheadPosition = playheadPosition,
        timeRemaining1 = timeRemaining1
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.NextEpisodeStatus) {
      writer.name("playheadPosition")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.playheadPosition)

      writer.name("timeRemaining1")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.timeRemaining1)
    }
  }

  /**
   * episodeDescription is required and resumeEpisodeTitle is not. An object holding only
   * episodeDescription succeeds, while one holding only resumeEpisodeTitle fails in missingField.
   */
  object `ResumeSeriesData` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.ResumeSeriesData> {
    val RESPONSE_NAMES = listOf("resumeEpisodeTitle", "episodeDescription")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.ResumeSeriesData {
      var resumeEpisodeTitle: String? = null
      var episodeDescription: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> resumeEpisodeTitle = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> episodeDescription = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      if (episodeDescription == null) {
        missingField(reader, "episodeDescription")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.ResumeSeriesData(
        resumeEpisodeTitle = resumeEpisodeTitle,
        episodeDescription = episodeDescription
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.ResumeSeriesData) {
      writer.name("resumeEpisodeTitle")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.resumeEpisodeTitle)

      writer.name("episodeDescription")
      StringAdapter.toJson(writer, customScalarAdapters, value.episodeDescription)
    }
  }

  /**
   * Both keys are optional, so {} gives both fields null. Inside secondaryActions, however, every
   * element must be an object, because nullable() applies to the list, not to its items.
   */
  object `MediaActionsState` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.MediaActionsState> {
    val RESPONSE_NAMES = listOf("primaryAction", "secondaryActions")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.MediaActionsState {
      var primaryAction: com.norrivan.epix.now.fragment.UserStatusUnion.PrimaryAction2? = null
      var secondaryActions: List<com.norrivan.epix.now.fragment.UserStatusUnion.SecondaryAction2>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj(true) asks for the action object to be buffered. That buffering is what lets
          // PrimaryAction2 rewind inside the object and read it a second time.
          0 -> primaryAction = PrimaryAction2.obj(true).nullable().fromJson(reader, customScalarAdapters)
          // The wrappers are applied in the order obj(true), list(), nullable(). Each element is
          // buffered separately, so a two-element array gives two buffered objects and a list of
          // size 2.
          1 -> secondaryActions = SecondaryAction2.obj(true).list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.MediaActionsState(
        primaryAction = primaryAction,
        secondaryActions = secondaryActions
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.MediaActionsState) {
      writer.name("primaryAction")
      PrimaryAction2.obj(true).nullable().toJson(writer, customScalarAdapters, value.primaryAction)

      writer.name("secondaryActions")
      SecondaryAction2.obj(true).list().nullable().toJson(writer, customScalarAdapters, value.secondaryActions)
    }
  }

  /**
   * Reads its object twice: once for __typename, then, after rewind, through
   * MediaPlayFlowActionImpl_ResponseAdapter for the fragment's own fields.
   */
  object `PrimaryAction2` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.PrimaryAction2> {
    val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.PrimaryAction2 {
      var __typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // rewind returns to the start of the buffered object prepared by obj(true) in the caller.
      // The fragment adapter therefore sees every key, including those the loop above already
      // passed.
      reader.rewind()
      val mediaPlayFlowAction = MediaPlayFlowActionImpl_ResponseAdapter.MediaPlayFlowAction.fromJson(reader, customScalarAdapters)

      // This check runs after the fragment read. If the fragment adapter throws first, its error
      // is the one seen rather than the missing __typename.
      if (__typename == null) {
        missingField(reader, "__typename")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.PrimaryAction2(
        __typename = __typename,
        mediaPlayFlowAction = mediaPlayFlowAction
      )
    }

    /**
     * Writes __typename, then the fragment's keys, into the same object, mirroring the two reads
     * in fromJson in a single pass.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.PrimaryAction2) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

      MediaPlayFlowActionImpl_ResponseAdapter.MediaPlayFlowAction.toJson(writer, customScalarAdapters, value.mediaPlayFlowAction)
    }
  }

  /**
   * Same two-pass read as PrimaryAction2, but the second pass goes to
   * ActionsUnionImpl_ResponseAdapter instead.
   */
  object `SecondaryAction2` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.SecondaryAction2> {
    val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.SecondaryAction2 {
      var __typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // Like the union adapter at the top, the delegate reads from the start of the object, which
      // is why rewind comes first.
      reader.rewind()
      val actionsUnion = ActionsUnionImpl_ResponseAdapter.ActionsUnion.fromJson(reader, customScalarAdapters)

      if (__typename == null) {
        missingField(reader, "__typename")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.SecondaryAction2(
        __typename = __typename,
        actionsUnion = actionsUnion
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.SecondaryAction2) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

      ActionsUnionImpl_ResponseAdapter.ActionsUnion.toJson(writer, customScalarAdapters, value.actionsUnion)
    }
  }

  /**
   * Same structure as MediaActionsState, but typed with PrimaryAction1 and SecondaryAction1. The
   * movie branch's actions are therefore distinct Kotlin types from the series branch's.
   */
  object `MovieUserStatusMediaActionsState` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.MovieUserStatusMediaActionsState> {
    val RESPONSE_NAMES = listOf("primaryAction", "secondaryActions")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.MovieUserStatusMediaActionsState {
      var primaryAction: com.norrivan.epix.now.fragment.UserStatusUnion.PrimaryAction1? = null
      var secondaryActions: List<com.norrivan.epix.now.fragment.UserStatusUnion.SecondaryAction1>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj(true) is needed here as in the series version, because PrimaryAction1 rewinds
          // inside the object it is given.
          0 -> primaryAction = PrimaryAction1.obj(true).nullable().fromJson(reader, customScalarAdapters)
          1 -> secondaryActions = SecondaryAction1.obj(true).list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.MovieUserStatusMediaActionsState(
        primaryAction = primaryAction,
        secondaryActions = secondaryActions
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.MovieUserStatusMediaActionsState) {
      writer.name("primaryAction")
      PrimaryAction1.obj(true).nullable().toJson(writer, customScalarAdapters, value.primaryAction)

      writer.name("secondaryActions")
      SecondaryAction1.obj(true).list().nullable().toJson(writer, customScalarAdapters, value.secondaryActions)
    }
  }

  /**
   * Two-pass read for the movie branch's primary action, in the same order as PrimaryAction2:
   * __typename, rewind, fragment, then the required check.
   */
  object `PrimaryAction1` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.PrimaryAction1> {
    val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.PrimaryAction1 {
      var __typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      reader.rewind()
      val mediaPlayFlowAction = MediaPlayFlowActionImpl_ResponseAdapter.MediaPlayFlowAction.fromJson(reader, customScalarAdapters)

      if (__typename == null) {
        missingField(reader, "__typename")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.PrimaryAction1(
        __typename = __typename,
        mediaPlayFlowAction = mediaPlayFlowAction
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.PrimaryAction1) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

      MediaPlayFlowActionImpl_ResponseAdapter.MediaPlayFlowAction.toJson(writer, customScalarAdapters, value.mediaPlayFlowAction)
    }
  }

  /**
   * Movie branch counterpart of SecondaryAction2. Each array element is read once for __typename
   * and again by the union adapter after rewind.
   */
  object `SecondaryAction1` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.SecondaryAction1> {
    val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.SecondaryAction1 {
      var __typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      reader.rewind()
      val actionsUnion = ActionsUnionImpl_ResponseAdapter.ActionsUnion.fromJson(reader, customScalarAdapters)

      if (__typename == null) {
        missingField(reader, "__typename")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.SecondaryAction1(
        __typename = __typename,
        actionsUnion = actionsUnion
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.SecondaryAction1) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

      ActionsUnionImpl_ResponseAdapter.ActionsUnion.toJson(writer, customScalarAdapters, value.actionsUnion)
    }
  }

  /**
   * underlyingId and duration are both required integers here, unlike Episode and NextEpisode,
   * where duration is nullable. trailer may be null.
   */
  object `Movie` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.Movie> {
    val RESPONSE_NAMES = listOf("underlyingId", "duration", "trailer")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.Movie {
      var underlyingId: Int? = null
      var duration: Int? = null
      var trailer: com.norrivan.epix.now.fragment.UserStatusUnion.Trailer1? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Both integer keys go through IntAdapter. For example, {"underlyingId": 7, "duration":
          // 5400} fills both fields and passes the checks below.
          0 -> underlyingId = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> duration = IntAdapter.fromJson(reader, customScalarAdapters)
          2 -> trailer = Trailer1.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      if (underlyingId == null) {
        missingField(reader, "underlyingId")
      }

      if (duration == null) {
        missingField(reader, "duration")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.Movie(
        underlyingId = underlyingId,
        duration = duration,
        trailer = trailer
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.Movie) {
      writer.name("underlyingId")
      IntAdapter.toJson(writer, customScalarAdapters, value.underlyingId)

      writer.name("duration")
      IntAdapter.toJson(writer, customScalarAdapters, value.duration)

      writer.name("trailer")
      Trailer1.obj().nullable().toJson(writer, customScalarAdapters, value.trailer)
    }
  }

  /**
   * Required id for the movie's trailer. A trailer that is JSON null never reaches this adapter,
   * because Movie wraps it in nullable().
   */
  object `Trailer1` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.Trailer1> {
    val RESPONSE_NAMES = listOf("id")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.Trailer1 {
      var id: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      if (id == null) {
        missingField(reader, "id")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.Trailer1(
        id = id
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.Trailer1) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
    }
  }

  /**
   * Episode branch counterpart of the two action-state adapters above, using PrimaryAction and
   * SecondaryAction. Both fields are optional.
   */
  object `EpisodeUserStatusMediaActionState` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.EpisodeUserStatusMediaActionState> {
    val RESPONSE_NAMES = listOf("primaryAction", "secondaryActions")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.EpisodeUserStatusMediaActionState {
      var primaryAction: com.norrivan.epix.now.fragment.UserStatusUnion.PrimaryAction? = null
      var secondaryActions: List<com.norrivan.epix.now.fragment.UserStatusUnion.SecondaryAction>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj(true) buffers the object so that the rewind inside PrimaryAction has a start to
          // return to.
          0 -> primaryAction = PrimaryAction.obj(true).nullable().fromJson(reader, customScalarAdapters)
          1 -> secondaryActions = SecondaryAction.obj(true).list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.EpisodeUserStatusMediaActionState(
        primaryAction = primaryAction,
        secondaryActions = secondaryActions
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.EpisodeUserStatusMediaActionState) {
      writer.name("primaryAction")
      PrimaryAction.obj(true).nullable().toJson(writer, customScalarAdapters, value.primaryAction)

      writer.name("secondaryActions")
      SecondaryAction.obj(true).list().nullable().toJson(writer, customScalarAdapters, value.secondaryActions)
    }
  }

  /**
   * Same sequence as PrimaryAction1 and PrimaryAction2, differing only in the type it builds.
   */
  object `PrimaryAction` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.PrimaryAction> {
    val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.PrimaryAction {
      var __typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // This rewind returns to the start of the object buffered by obj(true) in
      // EpisodeUserStatusMediaActionState.
      reader.rewind()
      val mediaPlayFlowAction = MediaPlayFlowActionImpl_ResponseAdapter.MediaPlayFlowAction.fromJson(reader, customScalarAdapters)

      if (__typename == null) {
        missingField(reader, "__typename")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.PrimaryAction(
        __typename = __typename,
        mediaPlayFlowAction = mediaPlayFlowAction
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.PrimaryAction) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

      MediaPlayFlowActionImpl_ResponseAdapter.MediaPlayFlowAction.toJson(writer, customScalarAdapters, value.mediaPlayFlowAction)
    }
  }

  /**
   * Element adapter for the episode branch's secondaryActions. The caller buffers each element,
   * and this adapter reads it twice, as SecondaryAction1 does.
   */
  object `SecondaryAction` : Adapter<com.norrivan.epix.now.fragment.UserStatusUnion.SecondaryAction> {
    val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.norrivan.epix.now.fragment.UserStatusUnion.SecondaryAction {
      var __typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      reader.rewind()
      val actionsUnion = ActionsUnionImpl_ResponseAdapter.ActionsUnion.fromJson(reader, customScalarAdapters)

      if (__typename == null) {
        missingField(reader, "__typename")
      }

      return com.norrivan.epix.now.fragment.UserStatusUnion.SecondaryAction(
        __typename = __typename,
        actionsUnion = actionsUnion
      )
    }

    /**
     * Writing needs no rewind: __typename and the union's keys are emitted in one pass into the
     * element object that list() and obj() open.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.norrivan.epix.now.fragment.UserStatusUnion.SecondaryAction) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

      ActionsUnionImpl_ResponseAdapter.ActionsUnion.toJson(writer, customScalarAdapters, value.actionsUnion)
    }
  }
}
