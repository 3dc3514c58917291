/*
 * Prepares one movie or episode for offline viewing. execute fetches the OVX assets for the
 * media's playlist, requests a license from their location, auth token and license server URL, and
 * merges both into a DownloadItemData through buildDownloadItem. After the video download is
 * initialized from the asset location, the story-art files go through DownloadsRepository.create,
 * and the stored item carries the created files plus the manifest file. Last, the viewer's
 * position for the playlist is written to the offline heartbeat store under the same item id.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.extractData
import com.norrivan.domain.mappers.calculateEndTimeInSeconds
import com.norrivan.domain.di.UrlService
import com.norrivan.domain.model.DownloadFile
import com.norrivan.domain.model.DownloadItemData
import com.norrivan.domain.model.DownloadableEpisode
import com.norrivan.domain.model.DownloadableMedia
import com.norrivan.domain.model.Track
import com.norrivan.domain.playFlowActions.SkipIntro
import com.norrivan.domain.repository.DownloadsRepository
import com.norrivan.domain.repository.OfflineHeartbeatDBRepository

class DownloadContentImpl(
    private val downloadRepository: DownloadsRepository,
    private val offlineHeartbeatDBRepository: OfflineHeartbeatDBRepository,
    private val getOVXAssets: GetOVXAssets,
    private val downloadOvxLicense: DownloadOVXLicense,
    private val getUserStatus: GetUserStatus,
    private val urlService: UrlService,
    getSession: GetSession,
) : UseCaseImpl<DownloadContentParams, Unit>(getSession), DownloadContent {

    /**
     * Puts every file of one download, the manifest included, in a folder named after params.id:
     * id "abc" with guessed name "n.jpg" gives the path "abc/n.jpg".
     */
    private fun toDownloadFile(
        url: String,
        params: DownloadContentParams
    ): DownloadFile {
        return DownloadFile(
            url,
            params.id + "/" + urlService.guessFileName(url)
        )
    }

    override suspend fun execute(params: DownloadContentParams) {
        val downloadableMedia = params.downloadableMedia
        val ovxAssets = extractData(getOVXAssets(downloadableMedia.playlistId))
        // Episodes get the series title as a prefix, so series "Show" and episode "Pilot" give
        // "Show: Pilot". This title only goes to initializeVideoDownload, while create receives
        // the bare title.
        val downloadTitle = when (downloadableMedia) {
            is DownloadableEpisode -> downloadableMedia.seriesTitle + ": " + downloadableMedia.title
            else -> downloadableMedia.title
        }
        val ovxLicense =
            DownloadOVXLicenseParams(
                ovxAssets.location,
                ovxAssets.authToken,
                ovxAssets.licenseServerUrl,
                downloadableMedia.playlistId
            ).let { downloadOvxLicense(it) }

        // The asset location serves as the manifest URL, the expiry is computed from the asset's
        // license end date, and params.id replaces the default playlist-id key.
        val downloadItem = buildDownloadItem(
            downloadableMedia,
            params.id,
            ovxAssets.location,
            downloadableMedia.image.storyArt16By9Url,
            downloadableMedia.image.storyArt4By3Url,
            ovxLicense.videoUrl,
            ovxLicense.audioTracks,
            ovxLicense.subtitleTracks,
            calculateEndTimeInSeconds(ovxAssets.licenseEndDate),
            ovxAssets.heartbeatToken,
            ovxAssets.skipIntro
        )

        // The media's two story-art images are always listed. Series art appears only for episodes
        // whose series URLs are non-null, because buildDownloadItem leaves those fields null for
        // other media.
        val files = listOfNotNull(
            toDownloadFile(downloadableMedia.image.storyArt16By9Url, params),
            toDownloadFile(downloadableMedia.image.storyArt4By3Url, params),
            downloadItem.series4By3StoryArtUrl?.let { toDownloadFile(it, params) },
            downloadItem.series16By9StoryArtUrl?.let { toDownloadFile(it, params) },
        )

        downloadRepository.initializeVideoDownload(
            downloadItem.mpdUrl,
            downloadItem.id,
            downloadTitle
        )
        val result = downloadRepository.create(
            files,
            downloadableMedia.title,
            params.isDownloadOnlyOnWifiOptionEnabled
        )
        // The manifest is not passed to create. It is only appended to the returned list that is
        // stored on the item.
        val mpdFile = toDownloadFile(downloadItem.mpdUrl, params).copy()

        val downloadItemWithFiles = downloadItem.copy(
            downloadFiles = result + mpdFile
        )
        // Uses the position from the first status entry for this playlist. An empty list or a null
        // position falls back to 0.
        val position = extractData(getUserStatus(listOf(downloadableMedia.playlistId)))
            .firstOrNull()
            ?.position
            ?: 0
        downloadRepository.add(downloadItemWithFiles)
        offlineHeartbeatDBRepository.updateLastPosition(
            downloadItemWithFiles.id,
            position
        )
    }

    /**
     * Episode-only fields stay null for other media. Genre titles are joined with commas, so Drama
     * and Comedy give "Drama,Comedy". A null video URL becomes an empty string, and timeAdded is
     * the wall-clock time in milliseconds at build time.
     */
    private fun buildDownloadItem(
        downloadableMedia: DownloadableMedia,
        id: String = downloadableMedia.playlistId,
        mpdUrl: String,
        storyArt16By9Url: String,
        storyArt4By3Url: String,
        videoUrl: String?,
        audioTracks: List<Track>,
        subtitleTracks: List<Track>,
        licenseDurationInSeconds: Long,
        heartbeatToken: String,
        skipIntro: SkipIntro
    ): DownloadItemData {
        val episode = downloadableMedia as? DownloadableEpisode

        return DownloadItemData(
            id = id,
            playlistId = downloadableMedia.playlistId,
            title = downloadableMedia.title,
            releaseYear = downloadableMedia.releaseYear.toString(),
            synopsis = downloadableMedia.synopsis,
            expiresDateInSeconds = licenseDurationInSeconds,
            rating = downloadableMedia.rating,
            durationInSeconds = downloadableMedia.duration,
            seasonNumber = episode?.seasonNumber,
            episodeNumber = episode?.episodeNumber,
            storyArt16By9Url = storyArt16By9Url,
            storyArt4By3Url = storyArt4By3Url,
            genres = downloadableMedia.genres.joinToString(",") { it.title },
            seriesId = episode?.seriesId,
            seriesPlaylistId = episode?.seriesPlaylistId,
            seriesTitle = episode?.seriesTitle,
            series16By9StoryArtUrl = episode?.seriesStoryArt16By9Url,
            series4By3StoryArtUrl = episode?.seriesStoryArt4By3Url,
            mpdUrl = mpdUrl,
            videoUrl = videoUrl.orEmpty(),
            audioTracks = audioTracks,
            subtitleTracks = subtitleTracks,
            timeAdded = System.currentTimeMillis(),
            heartbeatToken = heartbeatToken,
            skipIntro = skipIntro
        )
    }
}
