/*
 * Presents one season episode as a list row, formatting its fields lazily and fixing the play icon
 * and progress visibility when the object is built. Download state lives in a BehaviorSubject that
 * starts at NOT_FOUND. One subscription turns each state into the string resource in downloadText.
 * Another pushes DOWNLOADED or IN_PROGRESS from the parent view model's download stream for this
 * movieId. download() reads the current state once, and its results feed back into the same
 * subject; all subscriptions collect in one CompositeDisposable.
 */
package com.norrivan.presentation.details.series

import androidx.databinding.ObservableField

import com.norrivan.domain.model.DownloadItem
import com.norrivan.domain.SeasonEpisode
import com.norrivan.presentation.R
import com.norrivan.presentation.downloads.DownloadStatusType
import com.norrivan.presentation.types.MediaArgs

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

/**
 * The third parameter is the series screen contract: it supplies entitlement and user state,
 * download streams, navigation and toasts.
 */
class EpisodeViewModel(private val episode : SeasonEpisode, private val playheadPosition : Int, private val viewModel : SeriesContract.ViewModel){
    private val subscriptions  = CompositeDisposable()

    val image by lazy { episode.image.portraitUrl }
    val seasonNumber by lazy { episode.seasonNumber.toString() }
    val episodeNumber by lazy { episode.episodeNumber.toString() }
    val title by lazy { episode.title }
    val rating by lazy { episode.rating }
    val releaseYear by lazy {  episode.releaseYear.toString() }
    /**
     * Divides duration by 60 and truncates, so a duration of 2700 gives 45.
     */
    val durationInMinutes by lazy {  (episode.duration/60).toInt()}
    val synopsis by lazy { episode.synopsis }
    /**
     * EpisodesAdapter's diff compares this value to decide whether a row's content changed.
     */
    val progress by lazy { (playheadPosition/episode.duration *100).toInt() }
    val freeToWatch : Boolean = viewModel.freeToWatch(episode)
    /**
     * Computed once at construction, so a later change in hasUser does not swap the icon on this
     * instance.
     */
    val playDrawable  = if (canWatch()) R.drawable.ic_icon_watch_selected else R.drawable.ic_locked
    /**
     * Any non-zero playhead shows the progress bar.
     */
    val showProgress = playheadPosition != 0
    /**
     * Observable so that bound views pick up text changes; the starting resource matches the
     * subject's initial NOT_FOUND.
     */
    val downloadText = ObservableField<Int>(R.string.details_download)

    /**
     * BehaviorSubject replays the latest state to each new subscriber, which lets download() read
     * the current state with take(1).
     */
    private val downloadStatusSubject = BehaviorSubject.createDefault(DownloadStatusType.NOT_FOUND)
    private val downloadStatus : Observable<DownloadStatusType> = downloadStatusSubject

    val showDownload = episode.entitlements.ovxEnabled

   /**
    * The state-to-text subscription is added first, so it receives the replayed NOT_FOUND before
    * any download events arrive.
    */
   init {
       subscriptions.addAll(
           downloadStatus.subscribe{
               when (it) {
                   DownloadStatusType.DOWNLOADED -> downloadText.set(R.string.details_downloaded)
                   DownloadStatusType.IN_PROGRESS -> downloadText.set(R.string.download_in_progress)
                   DownloadStatusType.STARTING ->  downloadText.set(R.string.details_download_starting)
                   else -> downloadText.set(R.string.details_download)
               }
           },

           viewModel.getDownload(episode.movieId).subscribe{
               // Every item emitted for this movieId sets the state, so a partly done item yields
               // IN_PROGRESS and a finished one yields DOWNLOADED.
               if (it.downloadComplete) downloadStatusSubject.onNext(DownloadStatusType.DOWNLOADED) else downloadStatusSubject.onNext(DownloadStatusType.IN_PROGRESS)
           }
       )
   }

    fun onPlayClicked() {
        viewModel.onPlayClicked(episode.playlistId)
    }

    /**
     * A null hasUser counts as false.
     */
    private fun canWatch() = episode.entitlements.playable || viewModel.hasUser.get() == true

    // Downloaded episodes open the downloads screen; episodes not yet downloaded start a download.
    fun download() {
        subscriptions.add(
                downloadStatusSubject.take(1).concatMap {
                    // STARTING and IN_PROGRESS fall to the empty branch, so repeated taps during a
                    // download do nothing.
                    when (it) {
                        DownloadStatusType.DOWNLOADED -> {
                            viewModel.navigateToDownloads.value = MediaArgs(episode.movieId)
                            Observable.empty<DownloadItem>()
                        }
                        DownloadStatusType.NOT_FOUND ->{
                            // Set before the download stream is returned, so the row shows the
                            // starting text while the request runs.
                            downloadStatusSubject.onNext(DownloadStatusType.STARTING)
                            viewModel.download(episode, episode.movieId)
                        }
                        else -> Observable.empty<DownloadItem>()
                    }
                }.subscribe(
                        {
                            // Runs for every item the download stream emits, so a stream that
                            // emits several items repeats the toast.
                            downloadStatusSubject.onNext(DownloadStatusType.IN_PROGRESS)
                            viewModel.showToast("Your download is starting...")
                        },
                        {
                            viewModel.showToast(it.message.toString())
                            // Resetting to NOT_FOUND lets a later tap try again.
                            downloadStatusSubject.onNext(DownloadStatusType.NOT_FOUND)
                        }
                )
        )
    }
}
