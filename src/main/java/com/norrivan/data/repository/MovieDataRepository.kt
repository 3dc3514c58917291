/*
 * Turns GraphQL query results into domain objects for movie details, episode lookup, downloads and
 * playback decisions. Each public method runs one query through the Apollo client and maps the
 * response inside mapToDomainEntity. The play path picks the first non-null play-flow branch and,
 * for playable content, assembles PlayContent from many small helpers that each branch on whether
 * the content is an episode or a movie. The top-level extension functions convert enums,
 * skip-intro data, second counts and stream lists. The class keeps no mutable state, so its
 * methods can be called in any order.
 */
package com.norrivan.data.repository

import com.apollographql.apollo.api.Optional
import com.norrivan.data.EpixApolloClient
import com.norrivan.data.entity.mapper.toPlayContentType
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.Blur
import com.norrivan.domain.model.Hero
import com.norrivan.domain.model.Image16By6
import com.norrivan.domain.model.Image16By9
import com.norrivan.domain.model.Image4By3
import com.norrivan.domain.model.Images
import com.norrivan.domain.model.OvxContent
import com.norrivan.domain.model.Person
import com.norrivan.domain.model.Poster
import com.norrivan.domain.model.StoryArt
import com.norrivan.domain.model.TitleTreatment
import com.norrivan.domain.model.movie.Movie
import com.norrivan.domain.playFlowActions.BingeAction
import com.norrivan.domain.playFlowActions.BingeData
import com.norrivan.domain.playFlowActions.BrowsePlayFlow
import com.norrivan.domain.playFlowActions.ConfirmProviderPlayFlow
import com.norrivan.domain.playFlowActions.ContinuePlay
import com.norrivan.domain.playFlowActions.LoginPlayFlow
import com.norrivan.domain.playFlowActions.NoopPlayFlow
import com.norrivan.domain.playFlowActions.OpenUrlPlayFlow
import com.norrivan.domain.playFlowActions.OverlayRecommendations
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayContentNextItem
import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.domain.playFlowActions.StartBillingPlayFlow
import com.norrivan.domain.playFlowActions.UnlinkProviderPlayFlow
import com.norrivan.domain.repository.MovieRepository
import com.norrivan.domain.repository.PlayBehaviour
import com.norrivan.epix.now.DownloadQuery
import com.norrivan.epix.now.EpisodeQuery
import com.norrivan.epix.now.MovieQuery
import com.norrivan.epix.now.PlayQuery
import com.norrivan.epix.now.fragment.Content
import com.norrivan.epix.now.fragment.DownloadContent
import com.norrivan.epix.now.type.ImageTypeEnum
import com.norrivan.epix.now.type.ImageVariantEnum
import com.norrivan.epix.now.type.PlayFlowActionEnum
import com.google.gson.Gson
import com.norrivan.domain.model.ImdbData
import com.norrivan.domain.model.Second
import com.norrivan.domain.playFlowActions.Action
import com.norrivan.domain.playFlowActions.EncryptionScheme
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PackagingSystem
import com.norrivan.domain.playFlowActions.ShowNoticePlayFlow
import com.norrivan.domain.playFlowActions.SkipIntro
import com.norrivan.epix.now.fragment.PlayContent as PlayContentFragment
import com.norrivan.epix.now.fragment.ShowNotice
import com.norrivan.epix.now.type.BehaviorEnum
import com.norrivan.epix.now.type.EncryptionSchemeEnum
import com.norrivan.epix.now.type.PackagingSystemEnum

/**
 * The list of play-flow actions passed in here is sent unchanged with every PlayQuery.
 */
class MovieDataRepository(
    private val epixApolloClient: EpixApolloClient,
    private val supportedPlayFlowActions: List<PlayFlowActionEnum>
) : MovieRepository {

    override suspend fun getMovie(id: String): ApiResult<Movie> =
        epixApolloClient.executeQuery(MovieQuery(id)).mapToDomainEntity {

            // The movie field is read without a null check, so the generated query type must
            // declare it non-null.
            val movie = it.movie

            // Credits are split into two lists in one pass, keeping the order in which the server
            // returns them.
            val actors = mutableListOf<Person>()
            val crew = mutableListOf<Person>()

            // A credit with neither actor nor crew data is dropped; a credit with both counts only
            // as an actor, because the actor branch is tested first.
            movie.credits?.forEach {
                if (it.onActor != null) {
                    actors.add(Person(it.onActor.name, it.onActor.role))
                } else if (it.onCrew != null) {
                    crew.add(Person(it.onCrew.name, it.onCrew.role))
                }
            }

            // Nullable text fields fall back to "" so the domain Movie gets strings. Duration is
            // divided by 60 and cut down to a whole number: 5430 becomes 90.5 and then "90".
            Movie(
                movie.id,
                movie.shortName,
                movie.underlyingId.toString(),
                movie.trailer?.id,
                movie.amazonContentId,
                movie.title,
                movie.labels.map { label -> label.text },
                genres = buildGenres(
                    movie.genres
                ),
                promotionalMessage = movie.promotionalMessage ?: "",
                duration = (movie.duration / 60.0).toInt().toString(),
                mpaaRating = movie.mpaaRating ?: "",
                imdbData = movie.imdbData.toDomainImdbData(),
                synopsis = movie.synopsis,
                images = mapMovieImages(movie.images),
                year = movie.releaseYear.toString(),
                cast = actors,
                crew = crew,
                widgetRefId = movie.widgetRef?.id,
                descriptiveAudioIconUrl = if (movie.descriptiveAudio.available) movie.descriptiveAudio.logo else ""
            )
        }

    /**
     * A missing episode or a missing movieId both give "", so callers get an empty id rather than
     * an error.
     */
    override suspend fun getMovieIdForEpisode(episodeId: String): ApiResult<String> =
        epixApolloClient.executeQuery(EpisodeQuery(episodeId)).mapToDomainEntity {
            (it.episode?.movieId ?: "").toString()
        }

    /**
     * Only two download outcomes are mapped. Downloadable content becomes OvxContent, and a notice
     * becomes an ApiError carrying the notice description. Any other outcome, including a null
     * flow, throws UnsupportedOperationException from inside the mapping lambda.
     */
    override suspend fun download(id: String): ApiResult<OvxContent> =
        epixApolloClient.executeQuery(DownloadQuery(id)).mapToDomainEntity {
            val flowAction = it.downloadFlow?.downloadFlowAction
            // The content branch is checked before the notice branch, so if both are present the
            // content wins.
            when {
                flowAction?.onDownloadContent != null -> {
                    buildDownloadContent(flowAction.onDownloadContent.downloadContent)
                }
                flowAction?.onShowNotice != null -> {
                    // Throwing here turns the server's notice text into the failure message for
                    // this request.
                    throw ApiError(listOf(flowAction.onShowNotice.showNotice.description))
                }
                else -> {
                    throw UnsupportedOperationException("Not implemented")
                }
            }
        }

    /**
     * Picks one image location per slot, matching type, aspect ratio string and variant. For each
     * slot the first matching image is used, and a slot with no match gets "".
     */
    private fun mapMovieImages(images: List<MovieQuery.Image>): Images {

        // Aspect ratios are compared as exact strings such as "16_9", so any other spelling of the
        // same ratio will not match.
        val storyArt16by9: String =
            images.firstOrNull {
                (it.type == ImageTypeEnum.story_art && it.aspectRatio == "16_9" && it.variant == ImageVariantEnum.default_)
            }?.location ?: ""

        val storyArt4by3: String =
            images.firstOrNull {
                (it.type == ImageTypeEnum.story_art && it.aspectRatio == "4_3" && it.variant == ImageVariantEnum.default_)
            }?.location ?: ""

        // Blur slots match the same type and ratio as their default counterparts but use the blur
        // variant.
        val storyArtBlur16by9: String =
            images.firstOrNull {
                (it.type == ImageTypeEnum.story_art && it.aspectRatio == "16_9" && it.variant == ImageVariantEnum.blur)
            }?.location ?: ""

        val hero16by6: String =
            images.firstOrNull {
                (it.type == ImageTypeEnum.hero && it.aspectRatio == "16_6" && it.variant == ImageVariantEnum.default_)
            }?.location ?: ""

        val hero16by9: String =
            images.firstOrNull {
                (it.type == ImageTypeEnum.hero && it.aspectRatio == "16_9" && it.variant == ImageVariantEnum.default_)
            }?.location ?: ""

        val heroBlur16by6: String =
            images.firstOrNull {
                (it.type == ImageTypeEnum.hero && it.aspectRatio == "16_6" && it.variant == ImageVariantEnum.blur)
            }?.location ?: ""

        val heroBlur16by9: String =
            images.firstOrNull {
                (it.type == ImageTypeEnum.hero && it.aspectRatio == "16_9" && it.variant == ImageVariantEnum.blur)
            }?.location ?: ""

        // Title treatment is only looked up at 16_6 in the default variant.
        val titleTreatment =
            images.firstOrNull {
                (it.type == ImageTypeEnum.title_treatment && it.aspectRatio == "16_6" && it.variant == ImageVariantEnum.default_)
            }?.location ?: ""

        // Every Image wrapper gets "" as its first argument, and only the location comes from the
        // query. Title treatment is built with the location alone.
        return Images(
            storyArt = StoryArt(
                image16By9 = Image16By9(
                    "", storyArt16by9
                ),
                image4By3 = Image4By3("", storyArt4by3),
                blur = Blur(
                    image16By9 = Image16By9(
                        "", storyArtBlur16by9
                    )
                )
            ),
            hero = Hero(
                image16By9 = Image16By9(
                    "", hero16by9
                ),
                image16By6 = Image16By6(
                    "", hero16by6
                ),
                blur = Blur(
                    image16By9 = Image16By9(
                        "", heroBlur16by9
                    ),
                    image16By6 = Image16By6(
                        "", heroBlur16by6
                    )
                )
            ),
            titleTreatment = TitleTreatment(
                image16By6 = Image16By6(
                    titleTreatment
                )
            )
        )
    }

    private fun buildGenres(genres: List<MovieQuery.Genre>?): String {
        val genre1 = genres?.elementAtOrNull(0)?.name
        val genre2 = genres?.elementAtOrNull(1)?.name
        // The separator is added only when both names are non-empty. For example, Drama and Comedy
        // give Drama, separator, Comedy; a null first name with Comedy gives just Comedy; Drama
        // with an empty second name gives just Drama.
        return genre1.orEmpty() + if (genre2.isNullOrEmpty()) {
            ""
        } else {
            (if (genre1.isNullOrEmpty()) "" else " \u2022 ") + genre2
        }
    }

    /**
     * Asks the server what the player should do next for a playlist and maps the answer to one
     * PlayFlowAction subtype.
     */
    override suspend fun play(
        playlistId: String,
        continuationContext: String?,
        playBehaviour: PlayBehaviour?,
    ): ApiResult<PlayFlowAction> =
        epixApolloClient.executeQuery(
            PlayQuery(
                id = playlistId,
                context = Optional.present(continuationContext),
                behavior = Optional.present(playBehaviour?.toBehaviorEnum()),
                supportedActions = supportedPlayFlowActions
            )
        ).mapToDomainEntity {

            // A null playFlow or playFlowAction falls through every branch to the final
            // NoopPlayFlow.
            val playFlowAction = it.playFlow?.playFlowAction

            // Branches are tested in this order and the first non-null one wins. Reordering them
            // changes the result whenever the server fills more than one branch.
            when {
                playFlowAction?.onLogIn != null -> {
                    LoginPlayFlow()
                }
                playFlowAction?.onStartBilling != null -> {
                    StartBillingPlayFlow()
                }
                // buildPlayContent returns null only when the playContent fragment is missing.
                // That case throws instead of falling back to a no-op.
                playFlowAction?.onPlayContent != null -> {
                    buildPlayContent(playFlowAction, playlistId)
                        ?: throw UnsupportedOperationException(
                            "Something went wrong with the play content builder"
                        )
                }
                playFlowAction?.onNoop != null -> {
                    NoopPlayFlow()
                }
                playFlowAction?.onShowNotice != null -> {
                    // The requested playlistId becomes the notice's titleId, not an id read from
                    // the response.
                    buildShowNotice(playFlowAction.onShowNotice.showNotice, playlistId)
                }
                playFlowAction?.onOpenUrl != null -> {
                    OpenUrlPlayFlow(url = playFlowAction.onOpenUrl.openUrl.url)
                }
                playFlowAction?.onContinuePlay != null -> {
                    ContinuePlay()
                }
                playFlowAction?.onConfirmProvider != null -> {
                    // The provider name is taken from the mso field of the confirmProvider
                    // fragment.
                    ConfirmProviderPlayFlow(msoName = playFlowAction.onConfirmProvider.confirmProvider.mso)
                }
                playFlowAction?.onUnlinkedProvider != null -> {
                    UnlinkProviderPlayFlow()
                }
                playFlowAction?.onBrowse != null -> {
                    BrowsePlayFlow()
                }
                else -> {
                    // Unknown or unmapped actions become a no-op instead of an error.
                    NoopPlayFlow()
                }
            }

        }

    /**
     * Only the Widevine source is read. If it is absent, the token, license URL and location each
     * become "".
     */
    private fun buildDownloadContent(downloadContent: DownloadContent): OvxContent =
        OvxContent(
            playheadPosition = downloadContent.playheadPosition,
            licenseEndDate = downloadContent.licenseEndDate.toString(),
            authToken = downloadContent.sources.widevine?.authenticationToken ?: "",
            licenseServerUrl = downloadContent.sources.widevine?.licenseServerUrl ?: "",
            location = downloadContent.sources.widevine?.location ?: "",
            heartbeatToken = downloadContent.heartbeatToken ?: "",
            skipIntro = downloadContent.skipOpening.buildSkipIntroFromDownloadContent()
        )

    /**
     * This helper and the get* helpers below all branch the same way: episode first, then movie,
     * and otherwise a neutral value. A Content that is neither episode nor movie gives "" here.
     */
    private fun getId(content: Content?): String {
        return when {
            content?.onEpisode != null -> {
                content.onEpisode.underlyingId.toString()
            }
            content?.onMovie != null -> {
                content.onMovie.underlyingId.toString()
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Unlike getId, the content id is returned as the query gives it, with no toString conversion.
     */
    private fun getAmazonContentId(content: Content?): String {
        return when {
            content?.onEpisode != null -> {
                content.onEpisode.amazonContentId
            }
            content?.onMovie != null -> {
                content.onMovie.amazonContentId
            }
            else -> {
                ""
            }
        }
    }

    private fun getGoogleContentId(content: Content?): String {
        return when {
            content?.onEpisode != null -> {
                content.onEpisode.googleContentId
            }
            content?.onMovie != null -> {
                content.onMovie.googleContentId
            }
            else -> {
                ""
            }
        }
    }

    /**
     * For an episode this returns the underlying id of its series, not of the episode. For a movie
     * it returns the movie's own underlying id.
     */
    private fun getBelsarioContentId(content: Content?): String {
        return when {
            content?.onEpisode != null -> {
                content.onEpisode.series.underlyingId.toString()
            }
            content?.onMovie != null -> {
                content.onMovie.underlyingId.toString()
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Multiplies the duration by 1000. An episode with no duration gives 0, for example 1800
     * becomes 1800000 and null becomes 0. Non-episode, non-movie content also gives 0.
     */
    private fun getDuration(content: Content?): Long {
        return when {
            content?.onEpisode != null -> {
                (content.onEpisode.duration ?: 0) * 1000L
            }
            content?.onMovie != null -> {
                content.onMovie.movieDuration * 1000L
            }
            else -> {
                (0).toLong()
            }
        }
    }

    /**
     * Episodes are shown as series title plus season and episode. For example, series X in season
     * 2, episode 5 becomes "X (S2 E5)". Channels are handled only in this helper; every other
     * helper treats them as unknown.
     */
    private fun getTitle(content: Content?): String {
        return when {
            content?.onEpisode != null -> {
                val episodeNumber = content.onEpisode.number
                val seasonNumber = content.onEpisode.seasonNumber
                val seriesTitle = content.onEpisode.series.title
                "$seriesTitle (S$seasonNumber E$episodeNumber)"
            }
            content?.onMovie != null -> {
                content.onMovie.movieTitle
            }
            content?.onChannel != null -> {
                content.onChannel.channelTitle ?: ""
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Only episodes have a subtitle, taken from their short title. Movies and anything else get
     * "".
     */
    private fun getSubtitle(content: Content?): String {
        return when {
            content?.onEpisode != null -> {
                content.onEpisode.shortTitle ?: ""
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Returns the first image whose aspect ratio is 4_3, whatever its image type.
     */
    private fun getImageLocation(content: Content?): String {
        return when {
            content?.onEpisode != null -> {
                (content.onEpisode.images.firstOrNull { it.aspectRatio == "4_3" })?.location
                    ?: ""
            }
            content?.onMovie != null -> {
                (content.onMovie.images.firstOrNull { it.aspectRatio == "4_3" })?.location
                    ?: ""
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Episode and movie images come from different generated types (Image1 and Image), so each
     * needs its own mapper. Anything else gets a default Images().
     */
    private fun getPlayContentImages(content: Content?): Images {
        return when {
            content?.onEpisode != null -> {
                mapAsEpisodeImages(content.onEpisode.images)
            }
            content?.onMovie != null -> {
                mapAsMovieImages(content.onMovie.images)
            }
            else -> {
                Images()
            }

        }
    }

    /**
     * Fills only story art at 4_3, poster at 16_9 and hero at 16_9. Unlike mapMovieImages, it
     * ignores the variant, so a blur image listed first could be chosen.
     */
    private fun mapAsMovieImages(images: List<Content.Image>): Images {
        return Images(
            storyArt = StoryArt(
                image4By3 = Image4By3(
                    "",
                    images.firstOrNull {
                        it.aspectRatio == "4_3"
                                && it.type == ImageTypeEnum.story_art
                    }?.location ?: ""
                )
            ),
            poster = Poster(
                image16By9 = Image16By9(
                    "",
                    images.firstOrNull {
                        it.aspectRatio == "16_9"
                                && it.type == ImageTypeEnum.poster
                    }?.location ?: ""
                )
            ),
            hero = Hero(
                image16By9 = Image16By9(
                    "",
                    images.firstOrNull {
                        it.aspectRatio == "16_9"
                                && it.type == ImageTypeEnum.hero
                    }?.location ?: ""
                )
            )
        )
    }

    /**
     * Same slot rules as mapAsMovieImages, applied to the episode image type.
     */
    private fun mapAsEpisodeImages(images: List<Content.Image1>): Images {
        return Images(
            storyArt = StoryArt(
                image4By3 = Image4By3(
                    "",
                    images.firstOrNull {
                        it.aspectRatio == "4_3"
                                && it.type == ImageTypeEnum.story_art
                    }?.location ?: ""
                )
            ),
            poster = Poster(
                image16By9 = Image16By9(
                    "",
                    images.firstOrNull {
                        it.aspectRatio == "16_9"
                                && it.type == ImageTypeEnum.poster
                    }?.location ?: ""
                )
            ),
            hero = Hero(
                image16By9 = Image16By9(
                    "",
                    images.firstOrNull {
                        it.aspectRatio == "16_9"
                                && it.type == ImageTypeEnum.hero
                    }?.location ?: ""
                )
            )
        )
    }

    /**
     * Builds the domain PlayContent from the playContent fragment. Nearly every field is derived
     * from currentItem's content through the helpers above, and null text fields fall back to "".
     */
    private fun buildPlayContent(
        playFlowAction: com.norrivan.epix.now.fragment.PlayFlowAction,
        playListId: String
    ): PlayContent? {
        // let returns null when the fragment is absent, and the caller in play turns that null
        // into an exception.
        return playFlowAction.onPlayContent?.playContent?.let { playContent ->

            PlayContent(
                playListId = getPlaylistId(playContent.currentItem.content.content, playListId),
                title = getTitle(playContent.currentItem.content.content),
                subTitle = getSubtitle(playContent.currentItem.content.content),
                image = getImageLocation(playContent.currentItem.content.content),
                images = getPlayContentImages(playContent.currentItem.content.content),
                heartbeatToken = playContent.heartbeatToken ?: "",
                belsarioHeartbeatToken = playContent.belsarioStreamInfo.heartbeatToken ?: "",
                continuationContext = playContent.continuationContext,
                trackingId = playContent.hints.trackingId ?: "",
                playheadPosition = playContent.playheadPosition.toLong().secondsToMilliSeconds(),
                textStreamVtt = playContent.closedCaptions.vtt?.location ?: "",
                streams = buildStreams(playContent.streams),
                belsarioStreams = convertToJsonString(playContent.belsarioStreamInfo.customStreamInfo),
                type = playContent.currentItem.content.__typename.uppercase().toPlayContentType(),
                isLive = playContent.hints.isLive ?: false,
                bitmovinVideoId = playContent.hints.videoId ?: "",
                resourceId = playContent.hints.resourceId ?: "",
                shortName = playContent.hints.videoTitle ?: "",
                skipIntro = playContent.skipOpening.buildSkipIntro(),
                bingeData = if (playContent.nextItem != null && playContent.nextItem.bingeShowNotice != null) {
                    // Binge data is built only when a next item carries a binge notice. A missing
                    // showNoticeAt becomes -1 inside convertToBingeData.
                    playContent.nextItem.bingeShowNotice.convertToBingeData(playContent.nextItem.showNoticeAt?.toLong())
                } else {
                    null
                },
                overlayRecommendations = buildOverlayRecommendations(playContent.overlayRecommendations),
                id = getId(playContent.currentItem.content.content),
                amazonContentId = getAmazonContentId(playContent.currentItem.content.content),
                googleContentId = getGoogleContentId(playContent.currentItem.content.content),
                belsarioContentId = getBelsarioContentId(playContent.currentItem.content.content),
                duration = getDuration(playContent.currentItem.content.content),
                nextItem = buildNextItem(playContent.nextItem?.content?.content),
                googleDeeplink = getGoogleDeeplink(playContent.currentItem.content.content),
                episodeNumber = getEpisodeNumber(playContent.currentItem.content.content),
                seasonNumber = getSeasonNumber(playContent.currentItem.content.content)
            )
        }
    }

    /**
     * Prefers the id of the episode or movie being played. It falls back to the playlist id from
     * the request only when the content is neither.
     */
    private fun getPlaylistId(content: Content?, playlistId: String): String {
        return when {
            content?.onEpisode != null -> {
                content.onEpisode.id
            }
            content?.onMovie != null -> {
                content.onMovie.movieID
            }
            else -> {
                playlistId
            }
        }
    }

    /**
     * Serialises any value with Gson and returns "" if serialisation throws. Gson writes a null
     * value as the text null, not as "".
     */
    private fun convertToJsonString(value: Any?): String {
        try {
            return Gson().toJson(value).toString()
        } catch (exception: Exception) {
            return ""
        }
    }

    /**
     * Episode and season numbers exist only for episodes; every other content type yields null.
     */
    private fun getEpisodeNumber(content: Content?): Int? {
        return when {
            content?.onEpisode != null -> {
                content.onEpisode.number
            }
            else -> {
                null
            }
        }
    }

    private fun getSeasonNumber(content: Content?): Int? {
        return when {
            content?.onEpisode != null -> {
                content.onEpisode.seasonNumber
            }
            else -> {
                null
            }
        }
    }

    /**
     * Only the first link of an episode or movie is used. An empty link list gives "".
     */
    private fun getGoogleDeeplink(content: Content?): String {
        return when {
            content?.onEpisode != null -> {
                content.onEpisode.links.firstOrNull()?.url ?: ""
            }
            content?.onMovie != null -> {
                content.onMovie.links.firstOrNull()?.url ?: ""
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Builds a reduced view of the next item from the same helpers as the current item. It returns
     * null when there is no next content.
     */
    private fun buildNextItem(content: Content?): PlayContentNextItem? {
        return content?.let {
            PlayContentNextItem(
                googleContentId = getGoogleContentId(it),
                title = getTitle(it),
                images = getPlayContentImages(it),
                duration = getDuration(it),
                type = it.__typename.uppercase().toPlayContentType(),
                googleDeeplink = getGoogleDeeplink(it),
                episodeNumber = getEpisodeNumber(it),
                seasonNumber = getSeasonNumber(it),
            )
        }
    }

    /**
     * bingeShowAt of -1 marks that the server gave no showNoticeAt time.
     */
    private fun com.norrivan.epix.now.fragment.PlayContent.BingeShowNotice.convertToBingeData(showBingeAt: Long?): BingeData {
        return BingeData(
            actions = mapToBingeAction(this.actions),
            defaultActionId = this.defaultActionId,
            defaultActionTimer = this.defaultActionTimer,
            bingeShowAt = showBingeAt ?: -1
        )
    }

    /**
     * Copies each binge action one to one, keeping the server's order.
     */
    private fun mapToBingeAction(actions: List<com.norrivan.epix.now.fragment.PlayContent.Action>): List<BingeAction> {
        return actions.map {
            BingeAction(
                id = it.id,
                text = it.text,
                continuationContext = it.continuationContext
            )
        }
    }

    /**
     * A null recommendation gives null. showAt goes through toSeconds, so a non-Int value becomes
     * a default Second.
     */
    private fun buildOverlayRecommendations(overlayRecommendation: com.norrivan.epix.now.fragment.PlayContent.OverlayRecommendations?): OverlayRecommendations? {
        overlayRecommendation?.let {
            return OverlayRecommendations(
                showAt = overlayRecommendation.showAt?.toSeconds(),
                url = overlayRecommendation.targetCollection?.url,
                resourceId = overlayRecommendation.targetCollection?.resourceId,
                collectionUrl = overlayRecommendation.collectionUrl
            )
        }
        return null
    }

}

/**
 * The when covers every PlayBehaviour constant, so adding a new constant fails compilation until
 * it is mapped here.
 */
fun PlayBehaviour.toBehaviorEnum(): BehaviorEnum {
    return when (this) {
        PlayBehaviour.AUTO_PLAY -> BehaviorEnum.AUTO_PLAY
        PlayBehaviour.DEFAULT -> BehaviorEnum.DEFAULT
    }
}

/**
 * Returns null when there is no rating, so the logo is only kept when a rating is present.
 */
fun MovieQuery.ImdbData.toDomainImdbData(): ImdbData?{
    return rating?.let { ImdbData(it, imdbLogo) }
}

/**
 * Converts seconds to milliseconds by multiplying by 1000, so 42 becomes 42000. The multiplication
 * is not checked for overflow.
 */
fun Long.secondsToMilliSeconds() : Long {
    return  this * 1000
}

/**
 * A null skip opening gives a default SkipIntro instead of null, so callers always get an object.
 */
fun DownloadContent.SkipOpening?.buildSkipIntroFromDownloadContent():
        SkipIntro {
    val skipOpening = this
    return if (skipOpening != null
    ) {
        SkipIntro(
            showAt = skipOpening.showAt.toSeconds(),
            skipTo = skipOpening.skipTo.toSeconds(),
            showDuration = skipOpening.showDuration.toSeconds(),
            cta = skipOpening.cta
        )
    }else SkipIntro()
}

/**
 * Does the same as the download version, but reads the PlayContent fragment's generated
 * SkipOpening type.
 */
fun PlayContentFragment.SkipOpening?.buildSkipIntro(): SkipIntro {
    val skipOpening = this
    return if (skipOpening != null) {
        SkipIntro(
            showAt = skipOpening.showAt.toSeconds(),
            skipTo = skipOpening.skipTo.toSeconds(),
            showDuration = skipOpening.showDuration.toSeconds(),
            cta = skipOpening.cta
        )
    }else SkipIntro()
}

/**
 * Only an Int is wrapped in Second. Null, Long, Double or any other type gives a default Second().
 */
fun Any?.toSeconds() : Second {
    return if (this is Int){
        Second(this)
    }else Second()
}

/**
 * Returns exactly one EpixStream per input stream, in the same order. Unsupported combinations
 * become a default EpixStream() instead of being removed.
 */
fun buildStreams(streams: List<PlayContentFragment.Stream>): List<EpixStream> {
    return streams.map {
        // DASH streams need a known encryption scheme. HLS streams are mapped without any license
        // data.
        when(it.packagingSystem){
            PackagingSystemEnum.DASH ->{
                when(it.encryptionScheme){

                    // The CBCS and CENC branches differ only in the encryption scheme they record.
                    // Missing Widevine data gives "" for the license URL and the token.
                    EncryptionSchemeEnum.CBCS -> EpixStream(
                        id = it.id,
                        internalStreamId = it.internalStreamId,
                        playlistUrl = it.playlistUrl,
                        licenseServerUrl = it.widevine?.licenseServerUrl ?: "",
                        packagingSystem = PackagingSystem.DASH,
                        encryptionScheme = EncryptionScheme.CBCS,
                        authenticationToken = it.widevine?.authenticationToken ?: "",
                        videoQuality = it.videoQuality.width to it.videoQuality.height
                    )

                    // Any change to the CBCS branch above usually needs the same change here.
                    EncryptionSchemeEnum.CENC ->  EpixStream(
                    id = it.id,
                    internalStreamId = it.internalStreamId,
                    playlistUrl = it.playlistUrl,
                    licenseServerUrl = it.widevine?.licenseServerUrl ?: "",
                    packagingSystem = PackagingSystem.DASH,
                    encryptionScheme = EncryptionScheme.CENC,
                    authenticationToken = it.widevine?.authenticationToken ?: "",
                    videoQuality = it.videoQuality.width to it.videoQuality.height
                    )

                    else -> EpixStream()
                }

            }

            // HLS streams keep only id, URL, packaging and quality; license fields keep the
            // EpixStream defaults.
            PackagingSystemEnum.HLS -> EpixStream(
                id = it.id,
                internalStreamId = it.internalStreamId,
                playlistUrl = it.playlistUrl,
                packagingSystem = PackagingSystem.HLS,
                videoQuality = it.videoQuality.width to it.videoQuality.height
            )

            else -> EpixStream()
        }
    }
}

/**
 * Maps a notice fragment to a play-flow notice. The caller's playlist id becomes the titleId, and
 * each notice action is kept as its continuation context and text.
 */
fun buildShowNotice(showNotice: ShowNotice, playListId: String): ShowNoticePlayFlow {

    return ShowNoticePlayFlow(
        titleId = playListId,
        title = showNotice.title,
        description = showNotice.description,
        actions = showNotice.actions.map { Action(it.continuationContext, it.text) }
    )
}
