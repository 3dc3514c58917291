/*
 * Backs an abstract, paged list of collection items that is cached in a local table and split by
 * selectionName(). When the session's user observable emits true, a new paged LiveData is posted
 * to collections. The BoundaryCallback fetches pages through the subclass's request(), writes them
 * into the table and then rechecks the empty state. Deletions go both to the subclass's
 * deleteFromList() and to the local rows. Playback is delegated to playViewModel, with playBouncer
 * deferring each play call.
 */
package com.norrivan.presentation.myList

import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import androidx.paging.toLiveData

import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.Media
import com.norrivan.domain.model.MediaBase
import com.norrivan.domain.model.MyListCollectionItem
import com.norrivan.domain.model.PhoneImage
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.SelectionType
import com.norrivan.domain.analytics.events.SelectContentEvent
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.HasTotalCount
import com.norrivan.domain.interactor.PlayFlowInteractor
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentation.core.Bouncer
import com.norrivan.presentation.core.CollectionFactoryTuple
import com.norrivan.presentation.core.EpixDb
import com.norrivan.presentation.core.PlayContract
import com.norrivan.presentation.core.PlayViewModel
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent
import com.norrivan.presentationcommon.entities.MyListCollectionItemEntity

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

/**
 * PlayContract.ViewModel members such as media and play come from playViewModel. By default it is
 * built from the same play flow, tracker, error handler and schedulers that this class receives.
 */
abstract class ListViewModel(private val getCollection: HasTotalCount,
                             private val playFlow: PlayFlowInteractor,
                             private val getSession: GetSessionInteractor,
                             internal val database: EpixDb,
                             private val trackEvent: TrackEvent,
                             private val schedulerProvider: SchedulerProvider,
                             private val errorHandler: ErrorHandler,
                             private val playViewModel: PlayContract.ViewModel = PlayViewModel(playFlow, trackEvent, errorHandler, schedulerProvider)
) : ViewModel(), MyListContract.ListViewModel, PlayContract.ViewModel by playViewModel {

    /**
     * This holds a LiveData of LiveData, so observers must switch to each new inner list that
     * userStatusObservable posts.
     */
    override val collections = MutableLiveData<LiveData<PagedList<MyListCollectionItemEntity>>>()
    override val listSize = MutableLiveData<Int>()
    override val askForConfirmationToRemoveAll = SingleLiveEvent<Unit>()
    /**
     * Starts true and then mirrors whatever BoundaryCallback pushes into loaderSubject.
     */
    override val isLoading = ObservableField(true)
    override val showEmptyState = ObservableField<Boolean>()
    override val navigateToMovie = SingleLiveEvent<String>()
    override val navigateToSeries = SingleLiveEvent<String>()
    override val navigateToEpisode = SingleLiveEvent<String>()
    /**
     * Stays false until BoundaryCallback calls onAllItemsFetched, and nothing here sets it back to
     * false.
     */
    override val showRemoveAllButton =  ObservableField(false)

    private val subscriptions = CompositeDisposable()
    /**
     * A BehaviorSubject replays its latest value, so the init subscription sees the current
     * loading state whenever it attaches.
     */
    private val loaderSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * The item's playlist id is passed to play.
     */
    private val playBouncer = Bouncer<MyListCollectionItem>(schedulerProvider, errorHandler, onDelivered = {
        play(it.playlistId, "")
    })

    /**
     * Lazy, so it is created on first access from buildLiveData() or refresh(). Its page size of
     * 16 matches the pageSize in buildLiveData(). For each fetched batch, listSize receives that
     * batch's size. Each entity is tagged with selectionName() so that several lists can share one
     * table. Its id is reused as deleteId and movieId, and a null duration is stored as "0".
     */
    private val boundaryCallback by lazy {
        BoundaryCallback(getCollection, 16, request = { page, pageSize -> request(page, pageSize) },
                onAllItemsFetched = {
                    showRemoveAllButton.set(true)
                },
                onItemsFetched = { myListViewModel ->
                    listSize.postValue(myListViewModel.size)
                    database.myListCollectionItemDao().insert(myListViewModel.map { MyListCollectionItemEntity(
                        id = it.id,
                        type = it.type.toString(),
                        title = it.title,
                        image = it.images.storyArt.image16By9.large,
                        releaseYear = it.releaseYear.toString(),
                        years = it.years,
                        rating = it.rating,
                        duration = (it.duration ?: 0).toString(),
                        deleteId = it.id,
                        selectionName = selectionName(),
                        playListId = it.playlistId,
                        movieId = it.id
                    ) }
                    )
                    checkEmptyState()
                },
                subscriptions = subscriptions,
                loaderSubject = loaderSubject,
                errorHandler = errorHandler
        )
    }

    //Need to implement these since each list needs to be handled differently on removal
    protected abstract fun deleteFromList(ids: List<String>) : Observable<Unit>

    /**
     * This string keys the DAO queries and is also uppercased for SelectionType.valueOf and
     * EventScreen.valueOf in navigate(). If no constant has that name, valueOf throws
     * IllegalArgumentException.
     */
    protected abstract fun selectionName(): String
    protected abstract fun request(page: Int, pageSize: Int): Observable<CollectionFactoryTuple<MyListCollectionItem>>

    /**
     * Both disposables go into subscriptions, so onCleared() stops the loader mirroring and the
     * session listening together.
     */
    init {
        subscriptions.addAll(
                loaderSubject.observeOn(schedulerProvider.postExecutionScheduler).subscribe {
                    isLoading.set(it)
                },
                userStatusObservable()
        )
    }

    /**
     * Only a true emission rebuilds the list. A false emission is ignored, so the previously
     * posted list remains.
     */
    private fun userStatusObservable() : Disposable {
        return getSession.userObservable
                .observeOn(schedulerProvider.postExecutionScheduler)
                .subscribe {
                    if (it) collections.postValue(buildLiveData())
                }
    }

    /**
     * Runs on the execution scheduler. Reading boundaryCallback here can be its first access,
     * which creates it on that thread. It is reset before this selection's cached rows are
     * deleted.
     */
    override fun refresh() {
        subscriptions.add(Observable.fromCallable {
            val callback = boundaryCallback
            callback.reset()
            database.myListCollectionItemDao().deleteAll(selectionName())
        }.subscribeOn(schedulerProvider.executionScheduler)
        .subscribe())
    }

    /**
     * clear() disposes every subscription added so far, but the container can still accept new
     * ones.
     */
    override fun onCleared() {
        super.onCleared()
        subscriptions.clear()
    }


    /**
     * The remote and local deletions run independently. A remote failure goes to errorHandler and
     * does not stop the local rows from being removed.
     */
    override fun delete(ids: List<String>) {
        subscriptions.addAll(
                deleteFromList(ids)
                        .observeOn(schedulerProvider.postExecutionScheduler)
                        .subscribe({

                        }, errorHandler::onError),
                Observable.fromCallable {
                    // Each id is matched against deleteId and limited to this selection, so rows
                    // that other lists share in the table are untouched.
                    for (id: String in ids) {
                        database.myListCollectionItemDao().deleteByDeleteId(id, selectionName())
                    }
                }.subscribeOn(schedulerProvider.executionScheduler)
                        .subscribe{
                            // The empty state is rechecked only after the local deletion callable
                            // completes.
                            checkEmptyState()
                        }
        )
    }

    /**
     * Only MOVIE, EPISODE and SERIES build and enqueue the analytics event and emit a navigation
     * id. Any other type does nothing, and no event is tracked.
     */
    override fun navigate(position: Int, myListCollectionItem: MyListCollectionItem) {
        val event = SelectContentEvent.Builder()
                .selectionName(selectionName())
                .selectionPosition(position)
                .selectionType(SelectionType.valueOf(selectionName().uppercase()))
                .screen(EventScreen.valueOf(selectionName().uppercase()))

        when (myListCollectionItem.type) {
            CollectionItemType.MOVIE -> {
                event.resourceId(myListCollectionItem.id)
                trackEvent.enqueue(event.build())
                navigateToMovie.value = myListCollectionItem.id
            }
            CollectionItemType.EPISODE -> {
                event.resourceId(myListCollectionItem.id)
                trackEvent.enqueue(event.build())
                navigateToEpisode.value = myListCollectionItem.id
            }
            CollectionItemType.SERIES -> {
                event.resourceId(myListCollectionItem.id)
                trackEvent.enqueue(event.build())
                navigateToSeries.value  = myListCollectionItem.id
            }
            else -> Unit
        }
    }

    /**
     * media is assigned before bouncing so that it is already set when the bouncer later delivers
     * the item and calls play with its playlistId and an empty string.
     */
    override fun onPlayClicked(myListCollectionItem: MyListCollectionItem) {
        media = toMedia(myListCollectionItem)
        playBouncer.bounce(myListCollectionItem)
    }

     /**
      * The empty state is set here, and cached rows for this selection are removed from the table.
      */
     override fun removeAll() {
         //optimistic approach, assume that the user is sure about his/her action
         showEmptyState.set(true)
         // An empty id list is passed to deleteFromList. The empty state was set beforehand and is
         // not reverted if this call fails.
         subscriptions.add(
                 deleteFromList(listOf()).observeOn(schedulerProvider.postExecutionScheduler).subscribe({}, errorHandler::onError)
         )
         // This clears only this selection's cached rows, on the execution scheduler.
         subscriptions.add(Observable.fromCallable {
             database.myListCollectionItemDao().deleteAll(selectionName())
         }.subscribeOn(schedulerProvider.executionScheduler)
         .subscribe())
    }

    override fun onLastItemDeleted() {
        showEmptyState.set(true)
    }

    override fun onRemoveAllClicked() {
        // This only emits the confirmation request; nothing in this class calls removeAll()
        // itself.
        askForConfirmationToRemoveAll.call()
    }

    /**
     * The rows come from the DAO filtered by selectionName() and are paged 16 at a time. The
     * shared lazy boundaryCallback is attached to every list that is built.
     */
    private fun buildLiveData(): LiveData<PagedList<MyListCollectionItemEntity>> {
        return database.myListCollectionItemDao().all(selectionName())
                .toLiveData(pageSize = 16, boundaryCallback = boundaryCallback)
    }

    /**
     * The count runs on the execution scheduler, and the result is applied on the post-execution
     * scheduler. For example, a count of 0 shows the empty state, while a count of 3 hides it.
     */
    internal fun checkEmptyState() {
        this.subscriptions.add(
                Observable.fromCallable {
                    database.myListCollectionItemDao().count(selectionName())
                }
         .subscribeOn(schedulerProvider.executionScheduler)
         .observeOn(schedulerProvider.postExecutionScheduler)
         .subscribe {
             showEmptyState.set(it != null && it == 0)
               }
        )
    }


    /**
     * Only the id, title, rating and one image are carried over. The remaining MediaBase fields
     * get empty strings, empty lists and 0.
     */
    private fun toMedia(myListCollectionItem: MyListCollectionItem): Media {
        // The same image fills both PhoneImage slots.
        val image = myListCollectionItem.images.storyArt.image16By9.large
        return MediaBase(myListCollectionItem.id,
                myListCollectionItem.title,
                "",
                myListCollectionItem.rating,
                PhoneImage(image, image),
                listOf(),
                listOf(),
                listOf(),
                "",
                0)
    }
}
