/*
 * Connects the app's playback flow to the Belsario smart-play SDK, which chooses between casting
 * to a screen and playing on this phone. Construction runs only when the market string is not
 * "auto". It initializes the SDK with this instance as its adapter, applies a layout config,
 * attaches an MD5 email hash as a custom event attribute, starts the shared Cast context and
 * registers for session state changes. invokeSmartPlay resolves a PlayContent through PlayFlow and
 * wraps it in a BelsarioRequest whose callback either records a cast or launches a local player.
 * The JSON guid keys written by invokeSmartPlay and getMetadataFromVideo are read back by
 * getVideoInfoByGUID, so they must stay in step. Streaming info downloads the DASH or HLS manifest
 * to list its audio tracks.
 */
package com.norrivan.presentation

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.media3.datasource.DataSourceInputStream
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.dash.manifest.DashManifestParser
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParser

import com.datadog.android.rum.GlobalRumMonitor
import com.datadog.android.rum.RumActionType
import com.norrivan.domain.analytics.events.WatchContentEvent
import com.norrivan.domain.extractData
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.playFlowActions.PackagingSystem
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayerTrack
import com.norrivan.domain.repository.PlayBehaviour
import com.norrivan.domain.useCase.GenerateBelsarioToken
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.PlayFlowParams
import com.norrivan.presentation.core.SmartPlayAdapter
import com.norrivan.presentation.core.datadogTracking.BelsarioTrackAction
import com.norrivan.presentation.player.LiveTVPlayerActivityArgs
import com.norrivan.presentation.player.MoviePlayerActivityArgs
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import com.google.android.gms.cast.framework.CastContext

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import tv.belsario.api.ISmartPlayAdapter
import tv.belsario.api.LayoutsConfig
import tv.belsario.api.RequestCallback
import tv.belsario.api.ScreenType
import tv.belsario.api.VideoMetadata
import tv.belsario.api.VideoStreamInfo
import tv.belsario.api.VideoTrackInfo
import tv.belsario.api.BelsarioContext
import tv.belsario.api.BelsarioRequest
import tv.belsario.api.BelsarioStatus
import tv.belsario.api.session.SessionStateListener
import tv.belsario.api.session.VideoStatus
import tv.belsario.api.session.BelsarioScreen
import tv.belsario.api.session.BelsarioSessionManager
import tv.belsario.utils.ICommandCallback

@Suppress("COMPATIBILITY_WARNING")
class BelsarioAdapter(
    context: Context,
    private val playFlow: PlayFlow,
    private val errorHandler: ErrorHandler,
    private val getSession: GetSession,
    private val generateBelsarioToken: GenerateBelsarioToken,
    private val trackEvent: TrackEvent,
) : ISmartPlayAdapter, SmartPlayAdapter, SessionStateListener {
    /**
     * Used by invokeSmartPlay and getVideoInfoByGUID; network work inside those blocks is moved to
     * IO explicitly or happens in suspend use cases.
     */
    private val mainCoroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * Used only by getStreamingInfoFromVideo, whose manifest download blocks the calling thread
     * and so must stay off Main.
     */
    private val ioCoroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Stays null when the market is "auto"; doSignIn reaches it through safe calls, so in that
     * case no sign-in event is sent.
     */
    private var belsarioSessionManager: BelsarioSessionManager? = null

    init {
        val marketCode = context.getString(R.string.market)
        // With market "auto" none of the Belsario or Cast setup runs and belsarioSessionManager stays
        // null, so the session listener is never registered and doSignIn is never triggered.
        if (marketCode != "auto") {
            // Passing this registers the ISmartPlayAdapter overrides below with the SDK, and the
            // session manager is read only after this init.
            BelsarioContext.getInstance().init(
                context.applicationContext as Application,
                context.getString(R.string.belsario_app_id),
                this,
            )
            val layoutsConfig = LayoutsConfig.getDefaultLayoutForBelsarioFutura()
            // The repeat and local-play flags and the frequency value 3 go straight to the SDK UI
            // config without further logic here.
            layoutsConfig.setShouldRepeatSmartPlayUntilUserSelectsDevice(true)
            layoutsConfig.setShouldSmartPlayInvokePlayOnLocalDevice(true)
            layoutsConfig.setSmartPlayCardFrequency(3)
            BelsarioContext.getInstance().setUiConfig(layoutsConfig)
            // Launches its own coroutine, so construction does not wait for the session lookup.
            addSessionAttributes()
            try {
                // The returned value is discarded. Any exception, including the
                // NullPointerException from !!, is only logged, and setup continues to the session
                // manager.
                CastContext.getSharedInstance(
                    context.applicationContext,
                    Executors.newSingleThreadExecutor(),
                )!!
            } catch (e: Exception) {
                errorHandler.log(e)
            }

            belsarioSessionManager = BelsarioContext.getInstance().sessionManager
            belsarioSessionManager?.addSessionStateListener(this)
        }
    }

    /**
     * Fetches the device session on Main. If the result is not a DeviceSession, the cast throws
     * and goes to onError. A NetworkError is dropped without reporting. When email is null,
     * org.json's put with a null value removes the key, so an empty attribute object is sent.
     */
    private fun addSessionAttributes() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val session = getSession(Unit).extractData() as DeviceSession

                val encryptedEmailHash = session.email?.let { toMD5(it) }

                val sessionAttribute =
                    JSONObject().apply {
                        put("USER_EMAIL_HASH_MD5", encryptedEmailHash)
                    }
                BelsarioContext.getInstance().addCustomEventAttributes(sessionAttribute)
            } catch (t: Throwable) {
                if (t !is NetworkError) {
                    errorHandler.onError(t)
                }
            }
        }
    }

    /**
     * Hashes the string's bytes (Kotlin's toByteArray uses UTF-8) and writes each byte as two
     * lowercase hex digits. A negative byte such as -1 formats as "ff", so the result is always 32
     * characters. "UNKNOWN" is returned only when MD5 is unavailable.
     */
    private fun toMD5(value: String): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            val md5Bytes = digest.digest(value.toByteArray())
            return md5Bytes.joinToString("") { byte -> "%02x".format(byte) }
        } catch (e: NoSuchAlgorithmException) {
            Log.d("MD5 exception", e.toString())
        }
        return "UNKNOWN"
    }

    override fun invokeSmartPlay(
        context: Context,
        playContent: PlayContent,
    ) {
        // createPlayable runs on IO. If it yields null, nothing is requested and no callback
        // fires. Any thrown error goes to errorHandler.onError.
        runCoroutine(mainCoroutineScope, block = {
            val playable = withContext(Dispatchers.IO) { createPlayable(playContent.playListId, playContent.currentContext) }
            playable?.let {
                // These keys are the guid contract that getVideoInfoByGUID parses back, and
                // getMetadataFromVideo writes the same keys.
                val data =
                    JSONObject().apply {
                        put("currentContext", it.currentContext)
                        put("id", it.belsarioContentId)
                        put("playListId", it.playListId)
                        put("type", it.type)
                        put("heartbeat_token", it.belsarioHeartbeatToken)
                    }
                BelsarioRequest(it, data.toString(), it.playheadPosition).apply {
                    setCallback(
                        object : RequestCallback {
                            override fun didPlayOnTV(screen: BelsarioScreen) {
                                // handle success cast to tv
                                sendWatchContentEvent(playable.resourceId, true, playable.belsarioHeartbeatToken)
                                GlobalRumMonitor.get().addAction(
                                    RumActionType.CUSTOM,
                                    BelsarioTrackAction.START_CAST.value,
                                    mapOf(
                                        "item_details" to
                                            mapOf(
                                                "title" to playable.title,
                                                "playlist_id" to playable.playListId,
                                                "isLive" to playable.isLive,
                                            ),
                                    ),
                                )
                            }

                            // Launches the original playContent rather than the resolved playable,
                            // with its own playhead and a null status, so the movie player gets an
                            // empty audio track label and language. The event is sent with
                            // castViewing false and no heartbeat token.
                            override fun doPlayOnPhone(status: BelsarioStatus) {
                                // handle playback on this device
                                playOnLocalDevice(context, playContent, playContent.playheadPosition, true, null)
                                sendWatchContentEvent(playable.resourceId, false)
                            }
                        },
                    )
                }.run {
                    BelsarioContext.getInstance().smartPlay(context, this)
                }
            }
        }, onError = errorHandler::onError)
    }

    /**
     * Expects the JSON guid built in invokeSmartPlay. json.getString throws JSONException for a
     * missing key, and because that happens before runCoroutine, the exception reaches the caller
     * instead of errorHandler. A null playable is passed to onSuccess as is.
     */
    override fun getVideoInfoByGUID(
        guid: String,
        iCommandCallback: ICommandCallback<Any>,
    ) {
        val json = JSONObject(guid)
        val playContextId = json.getString("currentContext")
        val playListId = json.getString("playListId")
        runCoroutine(mainCoroutineScope, block = {
            val playable = createPlayable(playListId!!, playContextId!!)
            iCommandCallback.onSuccess(playable)
        }, onError = errorHandler::onError)
    }

    override fun getMetadataFromVideo(
        appVideoObject: Any,
        iCommandCallback: ICommandCallback<VideoMetadata>,
    ) {
        // Throws ClassCastException if the SDK hands back an object that is not a PlayContent.
        val playContent = appVideoObject as PlayContent
        val guid =
            JSONObject().apply {
                put("currentContext", playContent.currentContext)
                put("id", playContent.belsarioContentId)
                put("playListId", playContent.playListId)
                put("type", playContent.type)
                put("heartbeat_token", playContent.belsarioHeartbeatToken)
            }
        val belsarioVideoMetadata =
            VideoMetadata().apply {
                setGUID(guid.toString())
                setTitle(playContent.title)
                setSubtitle("")
                setDescription("")
                // Belsario receives the placeholder "image" instead of an empty URL.
                setImageURL(playContent.images.storyArt.image4By3.large.ifEmpty { "image" })
                setLive(playContent.isLive)
                // Subtitle and description are always empty, and authentication is never required.
                setAuthenticationRequired(false)
            }
        iCommandCallback.onSuccess(belsarioVideoMetadata)
    }

    /**
     * Builds the custom stream info from belsarioStreams and a single VTT subtitle track. It then
     * lists audio tracks from the first stream's manifest only. A missing stream or any other
     * packaging system gives no audio tracks. Manifest download or parse errors go to
     * errorHandler, and then onSuccess is never called.
     */
    override fun getStreamingInfoFromVideo(
        appVideoObject: Any,
        screenType: ScreenType,
        iCommandCallback: ICommandCallback<VideoStreamInfo>,
    ) {
        runCoroutine(ioCoroutineScope, block = {
            val playContent = appVideoObject as PlayContent
            val videoStreamInfo =
                VideoStreamInfo().apply {
                    setCustomStreamInfo(JSONObject(playContent.belsarioStreams))
                    setTracks(getSubtitleTrack(playContent.textStreamVtt))
                }
            val stream = playContent.streams.firstOrNull()
            val audioTracks =
                when (stream?.packagingSystem) {
                    PackagingSystem.DASH -> fetchDashManifestAudioTracks(stream.playlistUrl)
                    PackagingSystem.HLS -> fetchHlsAudioTracks(stream.playlistUrl)
                    else -> emptyList()
                }

            var trackId = 0L
            val currentTracks = mutableListOf<VideoTrackInfo>()

            for (track in audioTracks) {
                // track type 2 marks an audio track, subtype -1 means none
                currentTracks.add(
                    VideoTrackInfo
                        .Builder(trackId, 2)
                        .setContentId(null)
                        .setContentType(null)
                        .setLanguage(track.language)
                        .setName(track.name)
                        .setSubtype(-1)
                        .build(),
                )
                // Audio track ids start at 0 and count up in manifest order, so three tracks get
                // ids 0, 1 and 2.
                trackId++
            }
            videoStreamInfo.setCurrentTracks(currentTracks)
            iCommandCallback.onSuccess(videoStreamInfo)
        }, onError = errorHandler::onError)
    }

    override fun playOnLocalDevice(
        context: Context,
        appVideoObject: Any,
        position: Long,
        autoPlay: Boolean,
    ) {
        val playable = appVideoObject as PlayContent
        // Only a positive position overrides the stored playhead. For example, 0 or -1 falls back
        // to playable.playheadPosition. Live content ignores the position entirely.
        val playbackPosition = if (position > 0) position else playable.playheadPosition
        val args = if (playable.isLive) LiveTVPlayerActivityArgs(playable) else MoviePlayerActivityArgs(playable, playbackPosition)
        args.launch(context)
    }

    /**
     * Same position rule as the overload above. In addition, for non-live content it carries over
     * the audio track that was current on the remote session.
     */
    override fun playOnLocalDevice(
        context: Context,
        appVideoObject: Any,
        position: Long,
        autoPlay: Boolean,
        lastVideoStatus: VideoStatus?,
    ) {
        val playable = appVideoObject as PlayContent
        val playbackPosition = if (position > 0) position else playable.playheadPosition

        val activityArgs =
            if (playable.isLive) {
                LiveTVPlayerActivityArgs(playable)
            } else {
                // track type 2 is the audio track
                val audioTrack =
                    lastVideoStatus
                        ?.videoTracksStatus
                        ?.firstOrNull { it.currentTrack?.type == 2 }

                val audioTrackLabel = audioTrack?.currentTrack?.name ?: ""
                val audioTrackLanguage = audioTrack?.currentTrack?.language ?: ""

                MoviePlayerActivityArgs(
                    playContent = playable,
                    position = playbackPosition,
                    audioTrack =
                        PlayerTrack(
                            label = audioTrackLabel,
                            language = audioTrackLanguage,
                        ),
                )
            }

        activityArgs.launch(context)
    }

    /**
     * Only state value 4 triggers sign-in. Every other value is ignored.
     */
    override fun onSessionStateChanged(newState: Int) {
        when (newState) {
            4 -> {
                doSignIn()
            }
        }
    }

    private fun doSignIn() {
        // Uses a new IO scope on each call. The use case result must be a String, or the cast
        // throws into onError. The event is sent only if a current session and its event manager
        // exist.
        runCoroutine(CoroutineScope(Dispatchers.IO), block = {
            val token = (generateBelsarioToken.invoke(Unit)).extractData() as String
            belsarioSessionManager?.currentSession?.belsarioEventManager?.sendEventWithName(
                "tv.belsario.homesign.signin",
                JSONObject().apply {
                    put("authToken", token)
                },
            )
        }, onError = errorHandler::onError)
    }

    /**
     * Always returns exactly one track. The captions path serves as the content id, and the
     * language is fixed to en-US whatever the content is.
     */
    private fun getSubtitleTrack(captionsPath: String): List<VideoTrackInfo> {
        val lstTracks: MutableList<VideoTrackInfo> = ArrayList()
        // text track (type 1) with subtitles subtype (1)
        lstTracks.add(
            VideoTrackInfo
                .Builder(1, 1)
                .setContentId(captionsPath)
                .setContentType("text/vtt")
                .setLanguage("en-US")
                .setName("English")
                .setSubtype(1)
                .build(),
        )
        return lstTracks
    }

    private suspend fun createPlayable(
        playListId: String,
        currentContext: String,
    ): PlayContent? {
        // Always requests AUTO_PLAY behaviour. The result is copied with the caller's
        // currentContext so the guid round trip carries the same context. Any result that is not a
        // PlayContent becomes null.
        val result = playFlow(PlayFlowParams(playListId, currentContext, PlayBehaviour.AUTO_PLAY)).extractData()
        return when (result) {
            is PlayContent -> {
                result.copy(currentContext = currentContext)
            }

            else -> {
                null
            }
        }
    }

    private fun sendWatchContentEvent(
        itemId: String,
        castViewing: Boolean?,
        heartbeatToken: String? = null,
    ) {
        // stream4K is always false. The heartbeat token is set only when it is non-null and
        // non-empty, so the doPlayOnPhone path never sends one.
        WatchContentEvent
            .Builder()
            .castViewing(castViewing)
            .resourceId(itemId)
            .stream4K(false)
            .apply {
                if (!heartbeatToken.isNullOrEmpty()) {
                    this.heartbeatToken(heartbeatToken)
                }
            }.build()
            .run(trackEvent::enqueue)
    }

    /**
     * Blocking HTTP fetch and parse of a DASH manifest across all periods. An adaptation set
     * qualifies if any representation has an audio/ MIME type. Then every representation in it is
     * added, so one language offered at three bitrates yields three identical entries.
     */
    private fun fetchDashManifestAudioTracks(dashManifestUrl: String): List<BelsarioAudioTrack> {
        // 1. Prepare the URL and HTTP client
        val manifestUri = Uri.parse(dashManifestUrl)

        val dataSource = DefaultHttpDataSource.Factory().createDataSource()

        val inputStream = DataSourceInputStream(dataSource, DataSpec.Builder().setUri(manifestUri).build())
        inputStream.open()
        // Because apply is an inline lambda, the return inside it returns from
        // fetchDashManifestAudioTracks itself.
        DashManifestParser().apply {
            val manifest = parse(manifestUri, inputStream)
            // 3. Extract audio track metadata
            val audioTracks = mutableListOf<BelsarioAudioTrack>()

            (0 until manifest.periodCount).forEach { periodIndex ->
                val period = manifest.getPeriod(periodIndex)
                period.adaptationSets.forEach { track ->

                    if (track.representations.any { representation ->
                            representation.format.sampleMimeType
                                ?.startsWith("audio/") == true
                        }
                    ) {
                        track.representations.forEach { representation ->
                            val label = representation.format.label
                            val trackName =
                                if (!label.isNullOrEmpty()) {
                                    label
                                } else {
                                    // With no label, the name is the display language of the
                                    // language code in the default locale, e.g. "de" shows as
                                    // "German" on an English device. A null code becomes "", whose
                                    // display language is an empty string.
                                    val language = representation.format.language ?: ""
                                    val locale = Locale(language)
                                    locale.getDisplayLanguage()
                                }
                            // The language falls back to "Unknown" here, while the name fallback
                            // above uses an empty code.
                            val language = representation.format.language ?: "Unknown"

                            audioTracks.add(BelsarioAudioTrack(trackName, language))
                        }
                    }
                }
            }
            return audioTracks
        }
    }

    private fun fetchHlsAudioTracks(hlsMasterPlaylistUrl: String): List<BelsarioAudioTrack> {
        // 1. Prepare the URL and HTTP client
        val playlistUri = Uri.parse(hlsMasterPlaylistUrl)
        val dataSource = DefaultHttpDataSource.Factory().createDataSource()
        val inputStream = DataSourceInputStream(dataSource, DataSpec.Builder().setUri(playlistUri).build())
        inputStream.open()

        // 2. Parse the HLS playlist
        val playlistParser = HlsPlaylistParser()
        // A media playlist is not a multivariant playlist, so the safe cast gives null and the
        // method returns an empty list.
        val playlist = playlistParser.parse(playlistUri, inputStream) as? HlsMultivariantPlaylist

        val audioTracks = mutableListOf<BelsarioAudioTrack>()

        // 3. Extract audio track metadata from #EXT-X-MEDIA:TYPE=AUDIO
        playlist?.audios?.forEach { rendition ->
            val label = rendition.format.label
            val trackName =
                if (!label.isNullOrEmpty()) {
                    label
                } else {
                    val language = rendition.format.language ?: ""
                    val locale = Locale(language)
                    locale.getDisplayLanguage()
                }
            val language = rendition.format.language ?: "Unknown"
            audioTracks.add(BelsarioAudioTrack(trackName, language))
        }

        // 4. Fallback: Check for muxed audio tracks in variant streams if no #EXT-X-MEDIA:TYPE=AUDIO tracks are found
        if (audioTracks.isEmpty() && playlist != null) {
            playlist.variants.forEach { variant ->
                if (variant.format.sampleMimeType
                        ?.startsWith("audio/") == true
                ) {
                    val label = variant.format.label
                    val trackName =
                        if (!label.isNullOrEmpty()) {
                            label
                        } else {
                            val language = variant.format.language ?: ""
                            val locale = Locale(language)
                            locale.getDisplayLanguage()
                        }
                    val language = variant.format.language ?: "Unknown"
                    audioTracks.add(BelsarioAudioTrack(trackName, language))
                }
            }
        }
        return audioTracks
    }

    /**
     * Name and language for one audio entry, turned into a VideoTrackInfo in
     * getStreamingInfoFromVideo.
     */
    data class BelsarioAudioTrack(
        val name: String,
        val language: String,
    )
}
