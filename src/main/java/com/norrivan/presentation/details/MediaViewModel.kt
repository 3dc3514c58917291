/*
 * Contract for the media details view model, extending PlayContract.ViewModel. It exposes
 * data-binding ObservableFields, LiveData streams and SingleLiveEvents for the screen to observe,
 * plus commands for queueing, downloads, toasts and select-content events. MediaFragment reaches
 * it through its abstract viewModel property and calls setOrientation on configuration changes.
 */
package com.norrivan.presentation.details

import com.norrivan.presentationcommon.DetailsType
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.DownloadItem
import com.norrivan.domain.model.Media
import com.norrivan.domain.model.Person
import com.norrivan.domain.model.PlayableMedia
import com.norrivan.domain.model.TabType
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.QueueItemType
import com.norrivan.presentation.core.PlayContract
import com.norrivan.presentation.types.MediaArgs
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent
import io.reactivex.Observable

interface MediaViewModel : PlayContract.ViewModel {

    val getSession: GetSessionInteractor

    val hasUser: ObservableField<Boolean>

    val hasCast: ObservableField<Boolean>

    val hasCrew: ObservableField<Boolean>

    /**
     * Shares its name with the showToast function; Kotlin tells them apart because one is read and
     * the other is called.
     */
    val showToast: LiveData<String>

    val errorHandler: ErrorHandler

    val queued: ObservableField<Boolean>

    val canPlayTrailer: ObservableField<Boolean>

    val imageUrl: ObservableField<String>

    val playDrawable: ObservableField<Int>

    val availableTabs: LiveData<List<TabType>>

    val cast: LiveData<List<Person>>

    val crew: LiveData<List<Person>>

    /**
     * Fires with a DetailsViewModel.MoreLikeThisTuple when another title's details should open.
     */
    val navigateToDetails: SingleLiveEvent<DetailsViewModel.MoreLikeThisTuple>

    val recommendationItems: LiveData<List<MoreLikeThisItem>>

    val navigateToDownloads: SingleLiveEvent<MediaArgs>

    fun addToQueue(id: String, type: QueueItemType)

    /**
     * Adding takes a content id and its QueueItemType, while removal takes the queue entry's own
     * id, so the two ids are not interchangeable.
     */
    fun removeFromQueue(queueItemId: String)

    fun populateMedia(media: Media)

    fun setImage(media: Media)

    /**
     * MediaFragment.onConfigurationChanged supplies this value from Configuration.orientation.
     */
    fun setOrientation(orientation: Int)

    fun getDownload(movieId: String): Observable<DownloadItem>

    /**
     * Both download calls return an Observable of DownloadItem for the caller to subscribe to;
     * this one also needs the PlayableMedia, not just the movie id.
     */
    fun download(playable: PlayableMedia, movieId: String): Observable<DownloadItem>

    fun showToast(message: String)

    fun sendSelectContentEvent(itemId: String, position: Int, type: DetailsType, collectionItem: CollectionItem)
}
