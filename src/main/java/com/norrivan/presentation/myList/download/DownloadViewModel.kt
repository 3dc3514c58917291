/*
 * Backs the downloads screen. It loads stored downloads into item view models, passes them to the
 * view callback, and lets the user play, renew licences and delete items. Connectivity updates
 * decide whether details navigation is allowed. The view callback must be set before any
 * view-facing work: until then, list results, confirmations and removals are dropped. Every Rx
 * subscription goes into one CompositeDisposable, which is cleared when the ViewModel is cleared.
 */
package com.norrivan.presentation.myList.download

import android.content.res.Resources
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrivan.domain.DownloadItem
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.di.UrlService
import com.norrivan.domain.interactor.DeleteDownloadInteractor
import com.norrivan.domain.interactor.DeleteDownloadParams
import com.norrivan.domain.interactor.GetDownloadsInteractor
import com.norrivan.domain.interactor.RenewLicenseInteractor
import com.norrivan.domain.interactor.TrackEventInteractor
import com.norrivan.presentation.R
import com.norrivan.presentation.core.NotificationService
import com.norrivan.presentation.player.offline.DownloadTuple
import com.norrivan.presentation.player.offline.toPlayContent
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.InternetObserver
import com.norrivan.presentationcommon.core.SingleLiveEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import java.io.File
import java.io.IOException

class DownloadViewModel(private val getDownloads: GetDownloadsInteractor,
                        private val deleteDownload: DeleteDownloadInteractor,
                        private val renewLicense: RenewLicenseInteractor,
                        private val trackEvent: TrackEventInteractor,
                        private val apiConnectivity: InternetObserver,
                        private val internalFolder: Observable<File>,
                        private val externalFolder: Observable<File>,
                        private val downloadService: DownloadService,
                        private val notificationService: NotificationService,
                        private val resources: Resources,
                        private val urlService: UrlService,
                        private val schedulerProvider: SchedulerProvider,
                        private val errorHandler: ErrorHandler
) : ViewModel(), DownloadContract.ViewModel {
  /**
   * Null until setViewCallback is called, and every use goes through a safe call, so earlier
   * results are silently skipped.
   */
  private var viewCallback: DownloadContract.View? = null
  override val navigateToPlay = SingleLiveEvent<DownloadTuple>()
  override val navigateToStartup = SingleLiveEvent<Boolean>()
  override val navigateToLanding = SingleLiveEvent<Boolean>()
  override val navigateToDetails = SingleLiveEvent<Int>()
  /**
   * Starts true and only changes once the connectivity observable emits.
   */
  override val canNavigateToDetails = ObservableField(true)
  override val showToast = MutableLiveData<Int>()
  private val subscriptions = CompositeDisposable()
  /**
   * Holds the last list delivered by populate; deleteAll iterates this snapshot.
   */
  private var downloadItems: List<DownloadItemViewModel> = emptyList()


  /**
   * Subscribes at construction so the details flag follows connectivity before populate is called.
   */
  init {
    subscriptions.add(observeConnectivity())
  }

  override fun populate() {
    // reduce concatenates every list emitted upstream, starting from an empty list, and emits a
    // single result only when the upstream completes. Errors go to errorHandler.
    subscriptions.add(getDownloads().reduce(
        listOf(),
        { downloadItemsViewModels: List<DownloadItemViewModel>, downloadItemViewModels: List<DownloadItemViewModel> ->
          downloadItemsViewModels + downloadItemViewModels
        })
        .observeOn(schedulerProvider.getPostExecutionScheduler())
        .subscribe({
          downloadItems = it
          sendScreenEvent()
          // An empty result shows the empty state instead of passing an empty list to
          // setDownloads.
          if (it.isEmpty()) {
            viewCallback?.showEmptyState()
          }else{
            viewCallback?.setDownloads(it)
          }
        }, errorHandler.onError))
  }

  override fun refresh() {
    // Adds another connectivity subscription next to the existing ones; all of them end together
    // in onCleared.
    subscriptions.add(observeConnectivity())
  }

  override fun sendScreenEvent() {
    trackEvent.enqueue(ViewInterfaceEvent(EventScreen.DOWNLOADS))
  }

  override fun setViewCallback(viewCallback: DownloadContract.View) {
    this.viewCallback = viewCallback
  }

  override fun onCleared() {
    super.onCleared()
    // clear disposes every pending load, renewal, delete and connectivity subscription, so no
    // callback reaches a view that is gone.
    subscriptions.clear()
  }

  override fun play(downloadItemViewModel: DownloadItemViewModel) {
    // Comparing with true treats a null isPlayable as not playable, so nothing is navigated.
    if (downloadItemViewModel.isPlayable.get() == true) {
      navigateToPlay.value = DownloadTuple(downloadItemViewModel.toPlayContent(), downloadItemViewModel.id)
    }
  }

  override fun renewLicense(downloadItemViewModel: DownloadItemViewModel) {
    // The label changes and the view is refreshed before the request starts, so progress shows
    // while the renewal runs.
    downloadItemViewModel.expiredStatus.set(resources.getString(R.string.download_renewing))
    viewCallback?.onDataSetChange()
    subscriptions.add(renewLicense.execute(downloadItemViewModel.downloadItem)
        .observeOn(schedulerProvider.getPostExecutionScheduler())
        .subscribe(
            {
              // After a successful renewal, the whole list is reloaded through a fresh populate
              // subscription instead of patching this item.
              populate()
            },
            {
              // On failure, the item goes back to the expired label, the view is refreshed, and
              // the error is still passed to errorHandler.
              showToast(R.string.download_renew_error)
              downloadItemViewModel.expiredStatus.set(resources.getString(R.string.download_expired))
              viewCallback?.onDataSetChange()
              errorHandler.onError(it)
            })
    )
  }

  override fun showToast(stringId: Int) {
    showToast.value = stringId
  }

  override fun onDetailsPressed(id: String) {
    // The id must be a decimal integer string; otherwise toInt throws NumberFormatException.
    navigateToDetails.value = id.toInt()
  }

  override fun deleteAll() {
    // The same confirmation Observable is handed to every item, and each delete subscribes to it
    // on its own.
    val confirmationSourceAction = askForConfirmation(DeleteType.ALL)
    downloadItems.forEach {
      delete(it, confirmationSourceAction)
    }
  }

  override fun deleteItem(downloadItemViewModel: DownloadItemViewModel) {
    delete(downloadItemViewModel, askForConfirmation(DeleteType.SINGLE))
  }

  /**
   * Connectivity errors are only recorded to Crashlytics, and the subscription ends, leaving
   * canNavigateToDetails at its last value.
   */
  private fun observeConnectivity(): Disposable {
    return apiConnectivity.getObservable()
        .observeOn(schedulerProvider.getPostExecutionScheduler())
        .subscribe({ connectivity ->
          canNavigateToDetails.set(connectivity)
        }, { FirebaseCrashlytics.getInstance().recordException(it) })
  }


  // Pairs the internal and external storage folders and wraps every stored download in a view model.
  private fun getDownloads(): Observable<List<DownloadItemViewModel>> {
    // One list per getDownloads call, shared by every emission of the zip function, so items are
    // appended to it, not replaced.
    val downloadItemViewModels = mutableListOf<DownloadItemViewModel>()

    // zipWith pairs the nth internal folder with the nth external folder. For each pair it runs
    // the downloads interactor and wraps each item with both folders. switchMap then follows only
    // the newest inner observable.
    return internalFolder.zipWith(externalFolder, BiFunction<File, File, Observable<List<DownloadItemViewModel>>> { internalDir, externalDir ->
      getDownloads.execute(Unit).map { downloadItems: List<DownloadItem> ->
        downloadItems.forEach {
          downloadItemViewModels.add(
              DownloadItemViewModel(it,
                  internalDir,
                  externalDir,
                  resources,
                  downloadService,
                  urlService,
                  schedulerProvider.getPostExecutionScheduler(),
                  this::removeItem))
        }

        downloadItemViewModels
      }
    })
        .switchMap { it }
  }

  private fun delete(downloadItemViewModel: DownloadItemViewModel, confirmationSourceAction: Observable<Boolean>) {
    subscriptions.add(confirmationSourceAction
        .filter { it }
        .switchMap {
          // A download still in progress is cancelled through downloadService. A finished one is
          // deleted through the interactor with its playlistId and fileNames. Both paths map back
          // to the item for removal.
          if (downloadItemViewModel.isDownloading.get() == true) {
            downloadService.remove(downloadItemViewModel.id).switchMap {
              Observable.just(downloadItemViewModel)
            }
          } else {
            deleteDownload.execute(DeleteDownloadParams(downloadItemViewModel.id, downloadItemViewModel.downloadItem.playlistId, downloadItemViewModel.downloadItem.fileNames)).switchMap {
              Observable.just(downloadItemViewModel)
            }
          }
        }
        .observeOn(schedulerProvider.getPostExecutionScheduler())
        .subscribe({
          // Runs on the post-execution scheduler, so the view update happens there.
          removeItem(downloadItemViewModel)
        }, { error ->
          when (error) {
            is IOException -> {
              // An IOException is reported to the user as a network problem; any other error is
              // only recorded to Crashlytics.
              notificationService.showToast(R.string.delete_download_no_network)
            }
            else -> {
              FirebaseCrashlytics.getInstance().recordException(error)
            }
          }
        }))
  }

  private fun askForConfirmation(deleteType: DeleteType): Observable<Boolean> {
    // Without a view callback, the empty Observable completes without emitting, so the delete
    // never runs.
    return viewCallback?.askForConfirmation(deleteType) ?: Observable.empty()
  }

  private fun removeItem(downloadItem: DownloadItemViewModel) {
    // Only the view is updated; downloadItems keeps the removed item until the next populate.
    viewCallback?.removeDownloadItem(downloadItem)
  }
}
