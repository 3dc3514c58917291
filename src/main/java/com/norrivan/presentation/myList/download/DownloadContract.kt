/*
 * Defines the two sides of the downloads screen. The view draws the list, the empty state and the
 * delete prompts. The view model exposes one-shot events for navigation and toasts, and it takes
 * user actions such as play, delete, renew license and opening details. The view is handed to the
 * view model through setViewCallback.
 */
package com.norrivan.presentation.myList.download

import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import com.norrivan.presentation.player.offline.DownloadTuple
import com.norrivan.presentationcommon.core.SingleLiveEvent
import io.reactivex.Observable

interface DownloadContract {
    interface View {
        fun setDownloads(items: MutableList<DownloadItemViewModel>)
        fun removeDownloadItem(item: DownloadItemViewModel)

        fun onDataSetChange()

        fun showEmptyState()
        /**
         * The prompt text depends on the delete type. The emitted Boolean carries the user's
         * answer.
         */
        fun askForConfirmation(deleteType: DeleteType): Observable<Boolean>
    }

    interface ViewModel {
        val navigateToPlay: SingleLiveEvent<DownloadTuple>
        val navigateToLanding: SingleLiveEvent<Boolean>
        val navigateToStartup: SingleLiveEvent<Boolean>
        /**
         * This is an ObservableField rather than a one-shot event, so bindings can read its
         * current value at any time.
         */
        val canNavigateToDetails: ObservableField<Boolean>
        val navigateToDetails: SingleLiveEvent<Int>
        val showToast: LiveData<Int>

        fun setViewCallback(viewCallback: DownloadContract.View)
        fun populate()
        fun refresh()


        fun sendScreenEvent()

        fun play(downloadItemViewModel: DownloadItemViewModel)
        fun deleteItem(downloadItemViewModel: DownloadItemViewModel)
        fun renewLicense(downloadItemViewModel: DownloadItemViewModel)

        fun deleteAll()

        fun showToast(stringId: Int)

        fun onDetailsPressed(id: String)

    }
}
